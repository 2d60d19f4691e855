/*
 * Stores id, name and email from the first three arguments for the crash listener. They are
 * assigned in order, so a failure on a later argument leaves the earlier fields already updated.
 */
package com.belviren.extensions.hockeyapp;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class SetHockeyAppUserDataFunction implements FREFunction {

	@Override
	public FREObject call(FREContext ctx, FREObject[] args) {
		try {
			HockeyAppData.id = args[0].getAsString();
			HockeyAppData.name = args[1].getAsString();
			HockeyAppData.email = args[2].getAsString();
		} catch (Throwable tw) {
			tw.printStackTrace();
		}
		
		return null;
	}
}
