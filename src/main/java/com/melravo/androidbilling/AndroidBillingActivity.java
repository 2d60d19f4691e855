/*
 * Hosts an Android activity that forwards its lifecycle events to one statically held callback
 * object, passing itself as the first argument. start stores the callback and then launches the
 * activity. Each override tests the stored object against the matching sub-interface, so one
 * object can implement any subset of them and receive only those events. Most events reach the
 * callback after super has run. onActivityResult offers the result to the callback first and
 * passes it to super only when the callback returns false.
 */
package com.melravo.androidbilling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class AndroidBillingActivity extends Activity 
{
	private static final String TAG = "AndroidBillingActivity";
	
	/**
	 * Marker type with no methods; each lifecycle override tests the stored object against one of
	 * its sub-interfaces with instanceof.
	 */
	public interface Callback
	{
		
	}		
	
	public interface OnActivityResultCallback extends Callback
	{		
		public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
	}
	
	public interface OnCreateCallback extends Callback
	{
		public void onCreate(Activity activity, Bundle bundle);
	}	
	
	public interface OnDestroyCallback extends Callback
	{
		public void onDestroy(Activity activity);
	}
	
	public interface OnNewIntentCallback extends Callback
	{
		public void onNewIntent(Activity activity, Intent intent);
	}
	
	public interface OnPauseCallback extends Callback
	{
		public void onPause(Activity activity);
	}
	
	public interface OnRestartCallback extends Callback
	{
		public void onRestart(Activity activity);
	}
	
	public interface OnResumeCallback extends Callback
	{
		public void onResume(Activity activity);
	}
	
	public interface OnSaveInstanceStateCallback extends Callback
	{
		public void onSaveInstanceState(Activity activity, Bundle bundle);
	}
	
	public interface OnStartCallback extends Callback
	{
		public void onStart(Activity activity);
	}	
	
	public interface OnStopCallback extends Callback
	{
		public void onStop(Activity activity);
	}
	
	/**
	 * Shared by every instance and every lifecycle method, and replaced by each start call; while
	 * it is null, instanceof is false, so no events are forwarded.
	 */
	private static Callback _callback;
	
	public static void start(Context appContext, Callback callback)
	{		
		AndroidBillingLogger.logVerbose(TAG, "start: Entered method.");
		
		// Stored before the launch because the new activity's onCreate reads it.
		_callback = callback;
		startFromAppContext(appContext);
	}
	
	private static void startFromAppContext(Context appContext) 
	{   
		AndroidBillingLogger.logVerbose(TAG, "startFromAppContext: Entered method.");
		
		Intent intent = new Intent(appContext, AndroidBillingActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-activity
        // context; SINGLE_TOP makes a repeat launch, while this activity is on top, arrive through
        // onNewIntent instead of creating a second instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        appContext.startActivity(intent);
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		AndroidBillingLogger.logVerbose(TAG, "onActivityResult: Entered method.");
		
		// Stays false when the callback does not implement OnActivityResultCallback, so the
		// framework's handling then applies.
		boolean processed	= false;
		
		if(_callback instanceof OnActivityResultCallback) 
		{
			OnActivityResultCallback cb = (OnActivityResultCallback)_callback;
			processed = cb.onActivityResult(this, requestCode, resultCode, data);
		}
		
		// A callback that returns true has claimed the result, and super is skipped.
		if(!processed) 
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		AndroidBillingLogger.logVerbose(TAG, "onCreate: Entered method.");
		
		// super.onCreate runs first so the activity is initialised before the callback uses it.
		super.onCreate(savedInstanceState);
		
		if(_callback instanceof OnCreateCallback) 
		{
			OnCreateCallback cb	= (OnCreateCallback)_callback;
			cb.onCreate(this, savedInstanceState);
		}	
	}
	
	@Override
	public void onDestroy()
	{
		AndroidBillingLogger.logVerbose(TAG, "onDestroy: Entered method.");
		
		// The callback runs after super.onDestroy, so the framework has already torn the activity
		// down when it is called.
		super.onDestroy();
		
		if(_callback instanceof OnDestroyCallback) 
		{
			OnDestroyCallback cb = (OnDestroyCallback)_callback;
			cb.onDestroy(this);
		}			
	}
	
	@Override
	public void onNewIntent(Intent intent) 
	{
		AndroidBillingLogger.logVerbose(TAG, "onNewIntent: Entered method.");
		
		if(_callback instanceof OnNewIntentCallback) 
		{
			OnNewIntentCallback cb = (OnNewIntentCallback)_callback;
			cb.onNewIntent(this, intent);
		}				
	}
	
	@Override
	public void onPause() 
	{
		AndroidBillingLogger.logVerbose(TAG, "onPause: Entered method.");
		
		super.onPause();
		
		if(_callback instanceof OnPauseCallback) 
		{
			OnPauseCallback cb = (OnPauseCallback)_callback;
			cb.onPause(this);
		}	
	}

	@Override
	public void onRestart() 
	{
		AndroidBillingLogger.logVerbose(TAG, "onRestart: Entered method.");
		
		super.onRestart();
		
		if(_callback instanceof OnRestartCallback) 
		{
			OnRestartCallback cb = (OnRestartCallback)_callback;
			cb.onRestart(this);
		}
	}
	
	@Override
	public void onResume() 
	{
		AndroidBillingLogger.logVerbose(TAG, "onResume: Entered method.");
		
		super.onResume();
		
		if(_callback instanceof OnResumeCallback) 
		{
			OnResumeCallback cb = (OnResumeCallback)_callback;
			cb.onResume(this);
		}			
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		AndroidBillingLogger.logVerbose(TAG, "onSaveInstanceState: Entered method.");
		
		// Saving super's state first lets the callback add its own entries to the same bundle
		// without them being overwritten.
		super.onSaveInstanceState(outState);
		
		if(_callback instanceof OnSaveInstanceStateCallback) 
		{
			OnSaveInstanceStateCallback cb = (OnSaveInstanceStateCallback)_callback;
			cb.onSaveInstanceState(this, outState);
		}					
	}
	
	@Override
	public void onStart() 
	{
		AndroidBillingLogger.logVerbose(TAG, "onStart: Entered method.");
		
		super.onStart();
		
		if(_callback instanceof OnStartCallback) 
		{
			OnStartCallback cb = (OnStartCallback)_callback;
			cb.onStart(this);
		}	
	}
	
	@Override
	public void onStop() 
	{
		AndroidBillingLogger.logVerbose(TAG, "onStop: Entered method.");
		
		super.onStop();
		
		if(_callback instanceof OnStopCallback) 
		{
			OnStopCallback cb = (OnStopCallback)_callback;
			cb.onStop(this);
		}	
	}	
}
