/*
 * Passes the GraphResponse of each completed Graph API request to a managed .NET peer: the
 * constructor activates the peer, and onCompleted hands the response to the native n_onCompleted
 * unchanged.
 */
package belsania;

public class GraphResponseCallback
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.facebook.GraphRequest.Callback
{
	/**
	 * Activate creates the managed instance and binds it to this Java object; no constructor
	 * arguments are passed.
	 */
	public GraphResponseCallback ()
	{
		super ();
		// Subclasses activate their own managed peer
		if (getClass () == GraphResponseCallback.class)
			mono.android.TypeManager.Activate ("BB.Platforms.Android.Facebook.Callbacks.GraphResponseCallback, BB.XA", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onCompleted (com.facebook.GraphResponse response)
	{
		n_onCompleted (response);
	}

	private native void n_onCompleted (com.facebook.GraphResponse response);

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
