/*
 * Stand-in for the Adobe AIR runtime's Java API (com.adobe.fre), which no registry serves.
 * A context gives ActionScript its functions by name and sends status events back to it. What
 * plays the AIR side registers itself as the Host: it supplies the activity and gets the events.
 */
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

public abstract class FREContext {

	/** The AIR side of every context: its activity, and where status events go. */
	public interface Host {
		Activity getActivity();

		void onStatusEvent(FREContext context, String code, String level);
	}

	private static volatile Host host;

	public static void setHost(Host airSide) {
		host = airSide;
	}

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity() {
		Host airSide = host;
		return airSide == null ? null : airSide.getActivity();
	}

	public void dispatchStatusEventAsync(String code, String level) {
		Host airSide = host;
		if (airSide != null) {
			// Runs the host at once on the calling thread, whereas AIR queues the event for
			// ActionScript.
			airSide.onStatusEvent(this, code, level);
		}
	}
}
