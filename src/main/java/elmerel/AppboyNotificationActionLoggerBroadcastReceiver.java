/*
 * Receives broadcasts and hands each context and intent unchanged to a native onReceive on a
 * managed .NET peer. The no-argument constructor activates that peer when the platform
 * instantiates the receiver.
 */
package elmerel;

public class AppboyNotificationActionLoggerBroadcastReceiver
	extends android.content.BroadcastReceiver
	implements
		mono.android.IGCUserPeer
{

	public AppboyNotificationActionLoggerBroadcastReceiver ()
	{
		super ();
		if (getClass () == AppboyNotificationActionLoggerBroadcastReceiver.class) {
			mono.android.TypeManager.Activate ("BB.Platforms.Android.Appboy.AppboyNotificationActionLoggerBroadcastReceiver, BB.XA", "", this, new java.lang.Object[] {  });
		}
	}


	/**
	 * The platform calls this on the main thread, so the native handler's work holds that thread
	 * until it returns.
	 */
	public void onReceive (android.content.Context context, android.content.Intent intent)
	{
		n_onReceive (context, intent);
	}

	private native void n_onReceive (android.content.Context context, android.content.Intent intent);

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
