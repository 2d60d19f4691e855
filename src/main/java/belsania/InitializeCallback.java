/*
 * Relays the Facebook SDK's initialization-finished notification to a managed .NET peer;
 * onInitialized carries no data and only calls the native n_onInitialized.
 */
package belsania;

public class InitializeCallback
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.facebook.FacebookSdk.InitializeCallback
{
	public InitializeCallback ()
	{
		super ();
		// Subclasses activate their own managed peer
		if (getClass () == InitializeCallback.class)
			mono.android.TypeManager.Activate ("BB.Platforms.Android.Facebook.Callbacks.InitializeCallback, BB.XA", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onInitialized ()
	{
		n_onInitialized ();
	}

	private native void n_onInitialized ();

	// Java objects kept alive on behalf of the managed peer
	private java.util.ArrayList refList;
	/**
	 * Objects added here stay strongly reachable from this Java object until
	 * monodroidClearReferences runs; an object added twice is held twice, since ArrayList keeps
	 * duplicates.
	 */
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
