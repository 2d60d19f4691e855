/*
 * Stand-in for the .NET for Android runtime's Java side (mono.android), which no registry serves
 * and which is not rebuilt here. The runtime would create the managed peer of a new callable
 * wrapper, through the managed constructor that the signature names, and bind the wrapper's
 * natives. No runtime and no managed assemblies are here: this logs the activation and creates
 * nothing, so the wrapper's natives stay unbound.
 */
package mono.android;

import android.util.Log;

public class TypeManager {
	public static void Activate(String typeName, String signature, Object instance, Object[] parameterList) {
		Log.i("monodroid", "Not activated (no managed runtime): " + typeName + " (" + signature + ") for "
				+ instance.getClass().getName() + " with " + parameterList.length + " argument(s)");
	}
}
