/*
 * AIR extension entry point: createContext returns a new HockeyAppContext for the type
 * hockey_app_context and null otherwise. initialize and dispose do nothing.
 */
package com.belviren.extensions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.belviren.extensions.hockeyapp.HockeyAppContext;

public class HockeyAppExtension implements FREExtension {

	static final String CONTEXT_HOCKEY_APP = "hockey_app_context";

	@Override
	public void initialize() {
		
	}

	@Override
	public FREContext createContext(final String type) {
		BuffaloFREContext ctx = null;

		if (type.equals(CONTEXT_HOCKEY_APP)) {
			ctx = new HockeyAppContext();
		}

		return ctx;
	}

	@Override
	public void dispose() {
		
	}
}
