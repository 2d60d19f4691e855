/*
 * A one-method callback that receives a popup's result string through pass.
 */
package com.melvaren.one.reward.popup;

/**
 * Receives the result strings of the popup.
 */
public interface StringCallback {
	void pass(String data);
}
