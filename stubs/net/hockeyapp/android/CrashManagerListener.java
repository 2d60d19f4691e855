/*
 * Stand-in for HockeyApp's crash-report SDK (net.hockeyapp.android), which no registry serves as a
 * jar. The app's answers to what a crash report carries.
 */
package net.hockeyapp.android;

public abstract class CrashManagerListener {
	public boolean shouldAutoUploadCrashes() {
		return false;
	}

	public String getUserID() {
		return null;
	}

	public String getContact() {
		return null;
	}

	public String getDescription() {
		return null;
	}
}
