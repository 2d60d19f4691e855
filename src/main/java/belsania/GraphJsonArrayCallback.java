/*
 * Forwards a Graph API request's JSON array result and its GraphResponse to a managed .NET peer
 * through the native n_onCompleted, once the constructor has activated that peer. The Java object
 * holds no state of its own except refList, which monodroidAddReference fills and
 * monodroidClearReferences empties.
 */
package belsania;

public class GraphJsonArrayCallback
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.facebook.GraphRequest.GraphJSONArrayCallback
{
	public GraphJsonArrayCallback ()
	{
		super ();
		// Subclasses activate their own managed peer
		if (getClass () == GraphJsonArrayCallback.class)
			mono.android.TypeManager.Activate ("BB.Platforms.Android.Facebook.Callbacks.GraphJsonArrayCallback, BB.XA", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onCompleted (org.json.JSONArray array, com.facebook.GraphResponse response)
	{
		// Both arguments cross over as received, including a null array.
		n_onCompleted (array, response);
	}

	private native void n_onCompleted (org.json.JSONArray array, com.facebook.GraphResponse response);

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
