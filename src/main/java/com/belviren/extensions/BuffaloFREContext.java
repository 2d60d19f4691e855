/*
 * Base for AIR extension contexts: subclasses supply the function map and the cleanup. dispose()
 * is synchronized and runs disposeImpl only while alive is true, and it clears the flag in finally
 * even if cleanup throws. finalize calls it too. getFunctions returns a fresh copy of the subclass
 * map on each call.
 */
package com.belviren.extensions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public abstract class BuffaloFREContext extends FREContext {
	protected boolean alive;

	protected BuffaloFREContext() {
		synchronized (this) {
			alive = true;
		}
	}

	protected abstract void disposeImpl();

	@Override
	public final Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

		functionMap.putAll(getFunctionsMap());

		return functionMap;
	}

	@Override
	public final synchronized void dispose() {
		if (alive) {
			try {
				disposeImpl();
			} finally {
				alive = false;
			}
		}
	}

	@Override
	protected void finalize() {
		dispose();
	}

	protected abstract Map<String, FREFunction> getFunctionsMap();
}
