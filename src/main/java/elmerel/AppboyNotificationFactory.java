/*
 * Supplies notifications for the push library's factory interface by passing each payload to a
 * managed .NET peer and returning the Notification it builds. The constructor activates that peer,
 * and the reference list keeps objects it hands over reachable.
 */
package elmerel;

public class AppboyNotificationFactory
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.braze.IBrazeNotificationFactory
{

	public AppboyNotificationFactory ()
	{
		super ();
		if (getClass () == AppboyNotificationFactory.class) {
			mono.android.TypeManager.Activate ("BB.Platforms.Android.Appboy.AppboyNotificationFactory, BB.XA", "", this, new java.lang.Object[] {  });
		}
	}


	/**
	 * Whatever the native method returns is passed back to the caller unchanged.
	 */
	public android.app.Notification createNotification (com.braze.models.push.BrazeNotificationPayload payload)
	{
		return n_createNotification (payload);
	}

	private native android.app.Notification n_createNotification (com.braze.models.push.BrazeNotificationPayload payload);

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
