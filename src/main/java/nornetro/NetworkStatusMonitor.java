/*
 * Network callback whose onCapabilitiesChanged and onLost are forwarded to native methods backed
 * by the managed peer; other NetworkCallback methods keep the base class's behavior. Either
 * constructor sets up the framework callback first and only then activates the peer.
 */
package nornetro;

public class NetworkStatusMonitor
	extends android.net.ConnectivityManager.NetworkCallback
	implements
		mono.android.IGCUserPeer
{

	public NetworkStatusMonitor ()
	{
		super ();
		// Only the exact type creates its managed peer; subclasses activate their own.
		if (getClass () == NetworkStatusMonitor.class) {
			mono.android.TypeManager.Activate ("BB.Platforms.Android.Network.NetworkStatusMonitor, BB.XA", "", this, new java.lang.Object[] {  });
		}
	}


	public NetworkStatusMonitor (int flags)
	{
		super (flags);
		if (getClass () == NetworkStatusMonitor.class) {
			// Here flags is boxed into an Integer in the argument array and matched to the managed
			// constructor by the System.Int32 entry in the signature string; the peer receives the
			// same value passed to super.
			mono.android.TypeManager.Activate ("BB.Platforms.Android.Network.NetworkStatusMonitor, BB.XA", "System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { flags });
		}
	}


	@Override
	public void onCapabilitiesChanged (android.net.Network network, android.net.NetworkCapabilities networkCapabilities)
	{
		n_onCapabilitiesChanged (network, networkCapabilities);
	}

	private native void n_onCapabilitiesChanged (android.net.Network network, android.net.NetworkCapabilities networkCapabilities);


	@Override
	public void onLost (android.net.Network network)
	{
		n_onLost (network);
	}

	private native void n_onLost (android.net.Network network);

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
