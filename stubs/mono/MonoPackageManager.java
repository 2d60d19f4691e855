/*
 * Stand-in for the .NET for Android runtime's Java side (mono), which no registry serves and which
 * is not rebuilt here. The application hands its context over before onCreate, and the runtime
 * would start from it and load the managed assemblies. No runtime is here: this logs the hand-over
 * and starts nothing.
 */
package mono;

import android.content.Context;
import android.util.Log;

public class MonoPackageManager {
	public static void setContext(Context context) {
		Log.i("monodroid", "Context " + context.getClass().getName() + " set; no managed runtime to start");
	}
}
