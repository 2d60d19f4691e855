/*
 * Broadcast receiver for proxy changes that passes each received context and intent, unread, to a
 * native method backed by the managed peer.
 */
package nornetro;

public class ProxyStatusMonitor_ProxyChangeBroadcastReceiver
	extends android.content.BroadcastReceiver
	implements
		mono.android.IGCUserPeer
{

	public ProxyStatusMonitor_ProxyChangeBroadcastReceiver ()
	{
		super ();
		// Only the exact type creates its managed peer; subclasses activate their own.
		if (getClass () == ProxyStatusMonitor_ProxyChangeBroadcastReceiver.class) {
			mono.android.TypeManager.Activate ("BB.Platforms.Android.Network.ProxyStatusMonitor+ProxyChangeBroadcastReceiver, BB.XA", "", this, new java.lang.Object[] {  });
		}
	}


	@Override
	public void onReceive (android.content.Context context, android.content.Intent intent)
	{
		// No intent action is checked here, so every broadcast this receiver is registered for
		// reaches the peer, which is left to tell them apart.
		n_onReceive (context, intent);
	}

	private native void n_onReceive (android.content.Context context, android.content.Intent intent);

	// Keeps Java objects referenced by the managed peer alive.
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
