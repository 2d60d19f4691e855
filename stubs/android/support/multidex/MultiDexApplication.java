/*
 * Stand-in for the support library's MultiDexApplication (multidex), which no registry here
 * serves as a jar: an application that loads its secondary dex files. From Android 5.0 (the
 * manifest's minimum) the platform loads them itself, so this is a plain Application.
 */
package android.support.multidex;

import android.app.Application;

/**
 * No attachBaseContext override, unlike multidex's class, which calls MultiDex.install there.
 */
public class MultiDexApplication extends Application {
}
