/*
 * Forwards the lifecycle events of this activity to one handler object registered through start(),
 * which opts into each event by implementing the matching callback interface. start() stores the
 * handler in a static field before launching the activity, so the handler is in place by the time
 * onCreate and the later callbacks run. Each event method checks the handler's type and skips the
 * forwarding when the handler lacks that interface or is null.
 */
package com.fenbebex.androidbilling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Activity used by the AndroidBilling extension to purchase items from the 
 * Google Play store.
 */
public class AndroidBillingActivity extends Activity {

	/**
	 * Marker interface for callback interfaces that can be implemented by the handlers passed to the
	 * AndroidBillingActivity.start() method.
	 */
	public interface Callback {}
	
	public interface OnActivityResultCallback extends Callback {

		public abstract boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

	}
	
	public interface OnCreateCallback extends Callback {
		
		public abstract void onCreate(Activity activity, Bundle savedInstanceState);
		
	}
	
	public interface OnDestroyCallback extends Callback { 
		
		public abstract void onDestroy(Activity activity);
		
	}
	
	public interface OnNewIntentCallback extends Callback {
		
		public abstract void onNewIntent(Activity activity, Intent intent);
		
	}
	
	public interface OnPauseCallback extends Callback {
		
		public abstract void onPause(Activity activity);
		
	}
	
	public interface OnRestartCallback extends Callback { 
		
		public abstract void onRestart(Activity activity);
		
	}
	
	public interface OnResumeCallback extends Callback {
		
		public abstract void onResume(Activity activity);
		
	}
	
	public interface OnSaveInstanceStateCallback extends Callback {
		
		public abstract void onSaveInstanceState(Activity activity, Bundle outState);
		
	}
	
	public interface OnStartCallback extends Callback {
		
		public abstract void onStart(Activity activity);
		
	}
	
	public interface OnStopCallback extends Callback {
		
		public abstract void onStop(Activity activity);
		
	}
	
	// Callback passed to the most recent start() call.
	private static Callback _callback;

	/**
	 * The handler is kept in a static field shared by every instance, so a later call to start()
	 * replaces it for any instance of this activity that is already running, not only for the new
	 * launch.
	 */
	public static void start(Context appContext, Callback callback) {

		_callback = callback;

		startFromAppContext(appContext);

	}

	private static void startFromAppContext(Context appContext) {

		Intent intent = new Intent(appContext, AndroidBillingActivity.class);
		// FLAG_ACTIVITY_NEW_TASK lets the activity start from an application context, which has no
		// task of its own; FLAG_ACTIVITY_SINGLE_TOP makes a launch while this activity is already
		// on top reuse it and deliver onNewIntent rather than create a second instance.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		appContext.startActivity(intent);

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		boolean resultHandled = false;
		
	    // instanceof is false for a null handler, so before any start() call the result goes
	    // straight to the superclass.
	    if (_callback instanceof OnActivityResultCallback) {
	    	resultHandled = ((OnActivityResultCallback)_callback).onActivityResult(this, requestCode, resultCode, data);
	    }

	    // The handler's return value decides whether the result was consumed; false, or a handler
	    // without this interface, hands the result on to the default Activity handling.
	    if (resultHandled == false) {
		    super.onActivityResult(requestCode, resultCode, data);
	    }
	    
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
	    super.onCreate(savedInstanceState);
	    
		if (_callback instanceof OnCreateCallback) {
			((OnCreateCallback)_callback).onCreate(this, savedInstanceState);
		}
		
	}
	
	@Override
	public void onDestroy() {
		
		// The superclass runs first here, so the handler is called only after the activity's own
		// onDestroy work has finished.
		super.onDestroy();
		
		if (_callback instanceof OnDestroyCallback) {
			((OnDestroyCallback)_callback).onDestroy(this);
		}

	}
	
	@Override
	public void onNewIntent(Intent intent) {
		
		if (_callback instanceof OnNewIntentCallback) {
			((OnNewIntentCallback)_callback).onNewIntent(this, intent);
		}

	}
	
	@Override
	public void onPause() {
		
		super.onPause();
		
		if (_callback instanceof OnPauseCallback) {
			((OnPauseCallback)_callback).onPause(this);
		}

	}

	@Override
	public void onRestart() {
		
		super.onRestart();
		
		if (_callback instanceof OnRestartCallback) {
			((OnRestartCallback)_callback).onRestart(this);
		}

	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		
		if (_callback instanceof OnResumeCallback) {
			((OnResumeCallback)_callback).onResume(this);
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);
		
		if (_callback instanceof OnSaveInstanceStateCallback) {
			((OnSaveInstanceStateCallback)_callback).onSaveInstanceState(this, outState);
		}

	}
	
	@Override
	public void onStart() {
		
		super.onStart();
		
		if (_callback instanceof OnStartCallback) {
			((OnStartCallback)_callback).onStart(this);
		}

	}
	
	@Override
	public void onStop() {
		
		super.onStop();
		
		if (_callback instanceof OnStopCallback) {
			((OnStopCallback)_callback).onStop(this);
		}

	}

}
