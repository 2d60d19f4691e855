/*
 * Broadcast receiver for connectivity changes that passes each received context and intent to a
 * native method backed by the managed peer, holding no state beyond refList.
 */
package nornetro;

public class NetworkStatusMonitorLegacy_ConnectivityChangeBroadcastReceiver
	extends android.content.BroadcastReceiver
	implements
		mono.android.IGCUserPeer
{

	public NetworkStatusMonitorLegacy_ConnectivityChangeBroadcastReceiver ()
	{
		super ();
		// Only the exact type creates its managed peer; subclasses activate their own.
		if (getClass () == NetworkStatusMonitorLegacy_ConnectivityChangeBroadcastReceiver.class) {
			mono.android.TypeManager.Activate ("BB.Platforms.Android.Network.NetworkStatusMonitorLegacy+ConnectivityChangeBroadcastReceiver, BB.XA", "", this, new java.lang.Object[] {  });
		}
	}


	@Override
	public void onReceive (android.content.Context context, android.content.Intent intent)
	{
		// The call runs on the thread that delivers the broadcast and blocks it until the peer
		// returns, so long work there delays later broadcasts on that thread.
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
