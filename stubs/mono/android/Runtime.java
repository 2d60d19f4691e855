/*
 * Stand-in for the .NET for Android runtime's Java side (mono.android), which no registry serves
 * and which is not rebuilt here. The runtime would bind the natives that a wrapper lists
 * (name:JNI signature:connector, one a line) to its managed type. No runtime is here: this logs
 * the registration and binds nothing.
 */
package mono.android;

import android.util.Log;

public class Runtime {
	public static void register(String managedType, Class<?> javaType, String methods) {
		Log.i("monodroid", "Not registered (no managed runtime): " + managedType + " for " + javaType.getName()
				+ ", methods [" + methods.trim() + "]");
	}
}
