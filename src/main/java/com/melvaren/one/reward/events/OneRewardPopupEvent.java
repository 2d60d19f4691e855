/*
 * Event for reward popup results, whose payload is read back as a string. Both constructors pass
 * straight to Event, one with an error code. getData casts the stored data, so a non-string
 * payload throws ClassCastException.
 */
package com.melvaren.one.reward.events;

import com.melvaren.events.Event;

public class OneRewardPopupEvent extends Event {

	public OneRewardPopupEvent(String type, Object data) {
		super(type, data);
	}
	
	public OneRewardPopupEvent(String type, Object data, int errorCode) {
		super(type, data, errorCode);
	}
	
	public String getData() {
		return (String) _data;
	}

	public static final String CLOSE = "OneRewardPopupEvent.close";
	public static final String TIMEOUT = "OneRewardPopupEvent.timeout";
	public static final String DATA_RECEIVED = "OneRewardPopupEvent.dataReceived";
	public static final String COMPLETE = "OneRewardPopupEvent.complete";
	public static final String RC_CAPPED = "OneRewardPopupEvent.rcCapped";
	public static final String UPDATE_WIDGET_DATA = "OneRewardPopupEvent.updateWidgetData";
	
	
}
