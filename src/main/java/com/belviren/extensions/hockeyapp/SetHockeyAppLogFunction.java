/*
 * Stores the first argument as the text the crash listener returns as the report description; a
 * missing or unreadable argument is printed and ignored.
 */
package com.belviren.extensions.hockeyapp;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class SetHockeyAppLogFunction implements FREFunction {

	@Override
	public FREObject call(FREContext ctx, FREObject[] args) {
		try {
			HockeyAppData.log = args[0].getAsString();
		} catch (Throwable tw) {
			tw.printStackTrace();
		}
		return null;
	}
}
