/*
 * Exposes three functions to ActionScript: registerHockeyApp registers crash reporting, and
 * setHockeyAppUserData and setHockeyAppLog store report data. Each getFunctionsMap call builds new
 * function objects, and disposeImpl does nothing.
 */
package com.belviren.extensions.hockeyapp;

import com.adobe.fre.FREFunction;
import com.belviren.extensions.BuffaloFREContext;

import java.util.HashMap;
import java.util.Map;

public class HockeyAppContext extends BuffaloFREContext {

	@Override
	public void disposeImpl() {
		
	}

	@Override
	public Map<String, FREFunction> getFunctionsMap() {
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put("registerHockeyApp", new RegisterCrashManagerFunction());
		functionMap.put("setHockeyAppUserData", new SetHockeyAppUserDataFunction());
		functionMap.put("setHockeyAppLog", new SetHockeyAppLogFunction());
		return functionMap;
	}
}
