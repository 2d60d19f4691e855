/*
 * Writes log lines to Android logcat under one fixed tag, putting an optional source name before
 * the message. The static log methods print nothing until the runtime first calls call(), which
 * switches logging on for all callers. forceLog skips that switch.
 */
package com.belviren.extensions.tools;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ToolsLog implements FREFunction {

	private static final String TOOLS_TAG = "TOOLS";
	private static volatile boolean loggerEnabled = false;
	private static final String TAG = "Buffalo";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		// Switched on before logging, so this call's own message prints.
		loggerEnabled = true;

		if (args == null) {
			log(TOOLS_TAG, "Log entry is invalid.");
		} else {

			String message = null;
			String src = null;
			int level = Log.DEBUG;

			// Each argument is read on its own; a missing or unreadable one leaves a null message,
			// a null source or the debug level.
			try {
				message = args[0].getAsString();
			} catch (Exception e) {

			}
			try {
				src = args[1].getAsString();
			} catch (Exception e) {

			}
			try {
				level = args[2].getAsInt();
			} catch (Exception e) {

			}
			try {
				log(level, src, message);
			} catch (Exception t) {
				Log.e(TOOLS_TAG, "Error: " + t.getMessage(), t);
			}

		}

		return null;
	}

	public static void log(String message) {
		log(null, message);
	}

	public static void log(String tag, String message) {
		log(Log.DEBUG, tag, message);
	}

	public static void log(int level, String tag, String message) {
		if (isEnabled(level))
			forceLog(level, tag, message);
	}

	public static void forceLog(int level, String tag, String message) {
		// Null or empty messages become <no message>; source net with message ok gives net: ok.
		String normalisedMessage = (message != null && message.length() != 0) ? message
				: "<no message>";
		if (tag != null && !tag.equals("")) {
			StringBuilder buf = new StringBuilder();
			buf.append(tag).append(": ").append(normalisedMessage);

			normalisedMessage = buf.toString();
		}

		// Levels use android.util.Log priorities. ASSERT is logged as an error, and unknown values fall
		// back to debug.
		switch (level) {
		case Log.VERBOSE:
			Log.v(TAG, normalisedMessage);
			break;
		case Log.INFO:
			Log.i(TAG, normalisedMessage);
			break;
		case Log.WARN:
			Log.w(TAG, normalisedMessage);
			break;
		case Log.ERROR:
		case Log.ASSERT:
			Log.e(TAG, normalisedMessage);
			break;
		default:
			Log.d(TAG, normalisedMessage);
		}
	}

	/**
	 * The level is not checked; once switched on, every level is enabled.
	 */
	public static boolean isEnabled(int level) {
		return loggerEnabled;
	}

}
