/*
 * Finishes the currently tracked reward popup, if one exists; arguments are ignored, and an
 * exception is printed before null is returned.
 */
package com.melvaren.one.reward.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.melvaren.one.reward.popup.OneRewardPopup;

public class FREClosePopup implements FREFunction {
	private final static String TAG = "OneReward.FREClosePopup";
	@Override
	public FREObject call(final FREContext ctx, final FREObject[] passedArgs ) {
		try {
			OneRewardPopup.close();	
		} catch(Exception error) {
			error.printStackTrace();	
		}
		return null;
	}
}
