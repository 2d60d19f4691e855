/*
 * Stand-in for HockeyApp's crash-report service (net.hockeyapp.android), which no registry serves
 * as a jar and which is not rebuilt here. It keeps the registration and logs what a crash report
 * would carry; it sends nothing.
 */
package net.hockeyapp.android;

import android.content.Context;
import android.util.Log;

public class CrashManager {
	private static final String TAG = "HockeyApp";

	private static String appIdentifier;
	private static CrashManagerListener listener;

	public static void register(Context context, String appIdentifier, CrashManagerListener listener) {
		CrashManager.appIdentifier = appIdentifier;
		CrashManager.listener = listener;
		Log.i(TAG, "Registered app " + CrashManager.appIdentifier + ": reports carry user "
				+ CrashManager.listener.getUserID() + ", contact " + CrashManager.listener.getContact()
				+ ", description " + CrashManager.listener.getDescription() + ", auto upload "
				+ CrashManager.listener.shouldAutoUploadCrashes());
	}
}
