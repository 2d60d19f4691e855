/*
 * Registers as an application-wide observer of activity lifecycle transitions and forwards every
 * callback, including the pre and post variants around each step, to a matching native method on a
 * managed peer. Because each method only delegates, managed code sees events in the order Android
 * delivers them: for each transition the pre callback, then the main one, then the post callback.
 */
package torlarex;

public class AndroidApp_ActivityLifecycleCallbacks
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		android.app.Application.ActivityLifecycleCallbacks
{
	public AndroidApp_ActivityLifecycleCallbacks ()
	{
		super ();
		// Activation runs only for this exact class, not for subclasses.
		if (getClass () == AndroidApp_ActivityLifecycleCallbacks.class)
			mono.android.TypeManager.Activate ("BB.Platforms.Android.AndroidApp+ActivityLifecycleCallbacks, BB.XA", "", this, new java.lang.Object[] {  });
	}
	
	/**
	 * The bundle is the activity's saved state and is null on a fresh start with nothing to
	 * restore.
	 */
	public void onActivityCreated (android.app.Activity activity, android.os.Bundle bundle)
	{
		n_onActivityCreated (activity, bundle);
	}
	
	private native void n_onActivityCreated (android.app.Activity activity, android.os.Bundle bundle);
	
	public void onActivityDestroyed (android.app.Activity activity)
	{
		n_onActivityDestroyed (activity);
	}
	
	private native void n_onActivityDestroyed (android.app.Activity activity);
	
	public void onActivityPaused (android.app.Activity activity)
	{
		n_onActivityPaused (activity);
	}
	
	private native void n_onActivityPaused (android.app.Activity activity);
	
	public void onActivityResumed (android.app.Activity activity)
	{
		n_onActivityResumed (activity);
	}
	
	private native void n_onActivityResumed (android.app.Activity activity);
	
	/**
	 * Here the bundle is the out-state the activity is filling, so managed code can add entries to
	 * it before it is saved.
	 */
	public void onActivitySaveInstanceState (android.app.Activity activity, android.os.Bundle bundle)
	{
		n_onActivitySaveInstanceState (activity, bundle);
	}
	
	private native void n_onActivitySaveInstanceState (android.app.Activity activity, android.os.Bundle bundle);
	
	public void onActivityStarted (android.app.Activity activity)
	{
		n_onActivityStarted (activity);
	}
	
	private native void n_onActivityStarted (android.app.Activity activity);
	
	public void onActivityStopped (android.app.Activity activity)
	{
		n_onActivityStopped (activity);
	}
	
	private native void n_onActivityStopped (android.app.Activity activity);
	
	/**
	 * This and the following Post and Pre callbacks are the finer-grained hooks Android 10 added
	 * to this interface with empty default bodies; overriding them lets managed code receive them
	 * where the device delivers them, while older versions call only the main callbacks above.
	 */
	public void onActivityPostCreated (android.app.Activity activity, android.os.Bundle bundle)
	{
		n_onActivityPostCreated (activity, bundle);
	}
	
	private native void n_onActivityPostCreated (android.app.Activity activity, android.os.Bundle bundle);
	
	public void onActivityPostDestroyed (android.app.Activity activity)
	{
		n_onActivityPostDestroyed (activity);
	}
	
	private native void n_onActivityPostDestroyed (android.app.Activity activity);
	
	public void onActivityPostPaused (android.app.Activity activity)
	{
		n_onActivityPostPaused (activity);
	}
	
	private native void n_onActivityPostPaused (android.app.Activity activity);
	
	public void onActivityPostResumed (android.app.Activity activity)
	{
		n_onActivityPostResumed (activity);
	}
	
	private native void n_onActivityPostResumed (android.app.Activity activity);
	
	/**
	 * Runs after the activity's own onSaveInstanceState, so the bundle already holds what the
	 * activity wrote.
	 */
	public void onActivityPostSaveInstanceState (android.app.Activity activity, android.os.Bundle bundle)
	{
		n_onActivityPostSaveInstanceState (activity, bundle);
	}
	
	private native void n_onActivityPostSaveInstanceState (android.app.Activity activity, android.os.Bundle bundle);
	
	public void onActivityPostStarted (android.app.Activity activity)
	{
		n_onActivityPostStarted (activity);
	}
	
	private native void n_onActivityPostStarted (android.app.Activity activity);
	
	public void onActivityPostStopped (android.app.Activity activity)
	{
		n_onActivityPostStopped (activity);
	}
	
	private native void n_onActivityPostStopped (android.app.Activity activity);
	
	/**
	 * Runs before the activity's onCreate, when nothing the activity sets up in onCreate exists
	 * yet.
	 */
	public void onActivityPreCreated (android.app.Activity activity, android.os.Bundle bundle)
	{
		n_onActivityPreCreated (activity, bundle);
	}
	
	private native void n_onActivityPreCreated (android.app.Activity activity, android.os.Bundle bundle);
	
	public void onActivityPreDestroyed (android.app.Activity activity)
	{
		n_onActivityPreDestroyed (activity);
	}
	
	private native void n_onActivityPreDestroyed (android.app.Activity activity);
	
	public void onActivityPrePaused (android.app.Activity activity)
	{
		n_onActivityPrePaused (activity);
	}
	
	private native void n_onActivityPrePaused (android.app.Activity activity);
	
	public void onActivityPreResumed (android.app.Activity activity)
	{
		n_onActivityPreResumed (activity);
	}
	
	private native void n_onActivityPreResumed (android.app.Activity activity);
	
	/**
	 * Runs before the activity writes its own state into the bundle.
	 */
	public void onActivityPreSaveInstanceState (android.app.Activity activity, android.os.Bundle bundle)
	{
		n_onActivityPreSaveInstanceState (activity, bundle);
	}
	
	private native void n_onActivityPreSaveInstanceState (android.app.Activity activity, android.os.Bundle bundle);
	
	public void onActivityPreStarted (android.app.Activity activity)
	{
		n_onActivityPreStarted (activity);
	}
	
	private native void n_onActivityPreStarted (android.app.Activity activity);
	
	public void onActivityPreStopped (android.app.Activity activity)
	{
		n_onActivityPreStopped (activity);
	}
	
	private native void n_onActivityPreStopped (android.app.Activity activity);
	
	/**
	 * Objects added here stay reachable from Java while the managed peer needs them; the list
	 * appears on the first add, and clearing leaves it empty rather than null.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}
	
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
