/*
 * Receives install-state updates from the Google Play in-app update API and forwards each
 * InstallState unchanged to a managed .NET peer via the native n_onStateUpdate. The constructor
 * activates that peer with no arguments, and the object keeps only refList, for references the
 * peer needs held on the Java side.
 */
package veldano;

public class GooglePlayInstallStateUpdatedListener
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.google.android.play.core.install.InstallStateUpdatedListener
{
	public GooglePlayInstallStateUpdatedListener ()
	{
		super ();
		// Subclasses activate their own managed peer
		if (getClass () == GooglePlayInstallStateUpdatedListener.class)
			mono.android.TypeManager.Activate ("BB.Platforms.Android.GooglePlay.ApplicationUpdate.GooglePlayInstallStateUpdatedListener, BB.App.GooglePlay", "", this, new java.lang.Object[] {  });
	}


	/**
	 * No filtering happens here; every state the listener receives reaches the managed code.
	 */
	@Override
	public void onStateUpdate (com.google.android.play.core.install.InstallState state)
	{
		n_onStateUpdate (state);
	}

	private native void n_onStateUpdate (com.google.android.play.core.install.InstallState state);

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
