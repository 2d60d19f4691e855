/*
 * Base service that relays Firebase Cloud Messaging events to a managed .NET peer: incoming
 * messages arrive through onMessageReceived and refreshed registration tokens through onNewToken,
 * and each is passed unchanged to its own native method. The class is abstract, so Android can
 * only instantiate a concrete subclass of it.
 */
package elretro;

public abstract class CompositeFirebaseMessagingService
	extends com.google.firebase.messaging.FirebaseMessagingService
	implements
		mono.android.IGCUserPeer
{
	public CompositeFirebaseMessagingService ()
	{
		super ();
		// Subclasses activate their own managed peer
		if (getClass () == CompositeFirebaseMessagingService.class)
			mono.android.TypeManager.Activate ("BB.Platforms.Android.Notifications.CompositeFirebaseMessagingService, BB.XA", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onMessageReceived (com.google.firebase.messaging.RemoteMessage message)
	{
		n_onMessageReceived (message);
	}

	private native void n_onMessageReceived (com.google.firebase.messaging.RemoteMessage message);


	/**
	 * No Java-side check is made on the token string before it crosses to managed code.
	 */
	@Override
	public void onNewToken (java.lang.String token)
	{
		n_onNewToken (token);
	}

	private native void n_onNewToken (java.lang.String token);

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
