/*
 * Stand-in for AndroidX AppCompat's AppCompatActivity, which Maven Central serves only as an AAR:
 * a plain Activity.
 */
package androidx.appcompat.app;

import android.app.Activity;

/**
 * Extends Activity, not FragmentActivity as AppCompat's class does.
 */
public class AppCompatActivity extends Activity {
}
