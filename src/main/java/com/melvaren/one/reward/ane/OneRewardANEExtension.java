/*
 * AIR extension entry point that returns a new OneRewardANEContext for every requested type,
 * ignoring the type string. initialize and dispose do nothing.
 */
package com.melvaren.one.reward.ane;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class OneRewardANEExtension implements FREExtension { 

	private static final String TAG = "OneRewardANEExtension";
	
	public void initialize() { }

	public FREContext createContext(String type) {
		Log.d(TAG, "Creating Context!");
		return new OneRewardANEContext(); 
	}

	public void dispose() { }

}
