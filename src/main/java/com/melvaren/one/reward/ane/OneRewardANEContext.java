/*
 * Registers the popup's two native functions under the names callers invoke; each getFunctions
 * call creates a fresh map and fresh function objects.
 */
package com.melvaren.one.reward.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * The popup's context: openPopup and closePopup.
 */
public class OneRewardANEContext extends FREContext {

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put("openPopup", new FREOpenPopup());
		functions.put("closePopup", new FREClosePopup());
		return functions;
	}

	@Override
	public void dispose() { }
}
