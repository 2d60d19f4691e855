/*
 * Bridges an Android activity to a managed Mono peer. Constructing exactly this class activates
 * the peer by its managed type name, and the add and clear methods let the runtime hold and
 * release Java objects for that peer. refList is created on the first add, so clearing before any
 * add does nothing.
 */
package crc64b02072ca67704022;

/**
 * The engine's activity, which MainActivity extends. It overrides no lifecycle method, so
 * MainActivity's overrides are the ones Android calls.
 */
public class AndroidActivity
	extends android.app.Activity
	implements
		mono.android.IGCUserPeer
{
	public AndroidActivity ()
	{
		super ();
		// Subclasses activate their own managed peer
		if (getClass () == AndroidActivity.class)
			mono.android.TypeManager.Activate ("Monosyne.Platform.Android.AndroidActivity, Monosyne", "", this, new java.lang.Object[] {  });
	}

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
