/*
 * Passes the data string extra of each received broadcast to the callback set through the chained
 * setDataCallback, and drops broadcasts when none is set. The key matches the one OneRewardPopup
 * uses in its DATA_ACTION broadcasts.
 */
package com.melvaren.one.reward.popup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OneRewardPopupBroadcastReceiver extends BroadcastReceiver {

	private StringCallback onDataFromPopupCallback;

	public OneRewardPopupBroadcastReceiver setDataCallback(StringCallback onDataFromPopupCallback) {
		this.onDataFromPopupCallback = onDataFromPopupCallback;
		return this;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if(onDataFromPopupCallback!=null) {
			this.onDataFromPopupCallback.pass(intent.getStringExtra("data"));
		}
	}
}
