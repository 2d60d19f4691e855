/*
 * Android Service whose lifecycle callbacks, onCreate, onBind, onTaskRemoved and onDestroy, are
 * each handled by a managed .NET peer through a matching native method. The constructor activates
 * the peer with no arguments, and onBind hands the managed result back to Android as the binder
 * for a connecting client.
 */
package pelnelix;

public class GooglePlayDtcForegroundService
	extends android.app.Service
	implements
		mono.android.IGCUserPeer
{
	public GooglePlayDtcForegroundService ()
	{
		super ();
		// Subclasses activate their own managed peer
		if (getClass () == GooglePlayDtcForegroundService.class)
			mono.android.TypeManager.Activate ("BB.Platforms.Android.GooglePlay.Payments.GooglePlayDtcForegroundService, BB.App.GooglePlay", "", this, new java.lang.Object[] {  });
	}


	/**
	 * A null result from the managed side tells Android that clients cannot bind to the service.
	 */
	@Override
	public android.os.IBinder onBind (android.content.Intent intent)
	{
		return n_onBind (intent);
	}

	private native android.os.IBinder n_onBind (android.content.Intent intent);


	@Override
	public void onCreate ()
	{
		n_onCreate ();
	}

	private native void n_onCreate ();


	/**
	 * Android calls this when the user removes the app's task while the service is running.
	 */
	@Override
	public void onTaskRemoved (android.content.Intent intent)
	{
		n_onTaskRemoved (intent);
	}

	private native void n_onTaskRemoved (android.content.Intent intent);


	@Override
	public void onDestroy ()
	{
		n_onDestroy ();
	}

	private native void n_onDestroy ();

	// Java objects kept alive on behalf of the managed peer
	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
