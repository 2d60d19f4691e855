/*
 * Shared static report values read by the crash listener; the defaults stand until the set
 * functions overwrite them.
 */
package com.belviren.extensions.hockeyapp;

public class HockeyAppData {
	public static String id = "undefined_id";
	public static String name = "undefined_name";
	public static String email = "undefined_email";
	public static String log = "undefined_log";
}
