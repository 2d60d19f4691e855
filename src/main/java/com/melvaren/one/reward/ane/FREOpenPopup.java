/*
 * Opens the reward popup from positional ActionScript arguments and passes each string the popup
 * reports back as a status event, with code OneRewardPopupEvent and the string as level. Each call
 * stores its context, so the callback dispatches on the latest call's context.
 */
package com.melvaren.one.reward.ane;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.melvaren.one.reward.popup.OneRewardPopup;
import com.melvaren.one.reward.popup.StringCallback;

public class FREOpenPopup implements FREFunction {
	private final static String TAG = "OneReward.FREOpenPopup";
	private FREContext _ctx;
	
	@Override
	public FREObject call(final FREContext ctx, final FREObject[] passedArgs ) {
		_ctx = ctx;
		
		Log.d(TAG, "INIT");
		
		try {
			// A missing or wrongly typed argument throws before open() runs, so no popup opens and
			// the error is only printed.
			float margins = (float) passedArgs[0].getAsDouble();
			float aspectRatio = (float) passedArgs[1].getAsDouble();
			String cdnWebsiteUrl = passedArgs[2].getAsString();
			String oneRewardUrl = passedArgs[3].getAsString();
			String appKey = passedArgs[4].getAsString();
			String userId = passedArgs[5].getAsString();
			String sessionId = passedArgs[6].getAsString();
			String currency = passedArgs[7].getAsString();
			String platform = passedArgs[8].getAsString();
			String deeplink = passedArgs[9].getAsString();
			
			OneRewardPopup.open(ctx.getActivity(), margins, aspectRatio, cdnWebsiteUrl, oneRewardUrl, appKey, userId, sessionId, currency, platform, deeplink, _onDataFromPopup);
		} catch(Exception error) {
			error.printStackTrace();	
		}
		return null;
	}
	
	/**
	 * One callback per function object, reused across calls.
	 */
	private StringCallback _onDataFromPopup = new StringCallback() {
		@Override
		public void pass(String data) {
			_ctx.dispatchStatusEventAsync("OneRewardPopupEvent", data);
		}
	};
}
