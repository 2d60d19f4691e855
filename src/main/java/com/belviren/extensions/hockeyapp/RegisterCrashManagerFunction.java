/*
 * Registers HockeyApp crash reporting for the context's activity, taking the app id from the
 * HOCKEY_APP_ID manifest meta-data. The listener uploads crashes automatically and reads
 * HockeyAppData whenever asked, so values set after registration still reach reports. Any failure,
 * such as absent meta-data, is printed and null is returned.
 */
package com.belviren.extensions.hockeyapp;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

public class RegisterCrashManagerFunction implements FREFunction {
	/**
	 * Replaced on every call with the latest listener.
	 */
	public static CrashManagerListener listener = null;
	@Override
	public FREObject call(FREContext ctx, FREObject[] args) {
		try {
			Activity activity = ctx.getActivity();
			ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			String HOCKEY_APP_ID = bundle.getString("HOCKEY_APP_ID");
			listener = new CrashManagerListener() {
				@Override
				public boolean shouldAutoUploadCrashes() {
					return true;
				}
				@Override
				public String getUserID() {
					// Id 42 and name player give 42 - player.
					return HockeyAppData.id + " - " + HockeyAppData.name;
				}
				@Override
				public String getContact() {
					return HockeyAppData.email;
				}
				@Override
				public String getDescription() {
					return HockeyAppData.log;
				}
			};
			CrashManager.register(activity, HOCKEY_APP_ID, listener);	
		} catch (Throwable tw) {
			tw.printStackTrace();
		}
		
		return null;
	}

}
