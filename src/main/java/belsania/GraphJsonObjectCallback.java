/*
 * Forwards a Graph API request's JSON object result together with its GraphResponse to a managed
 * .NET peer, which the constructor activates by its assembly-qualified type name. Each onCompleted
 * call goes straight to the native n_onCompleted with no Java-side processing.
 */
package belsania;

public class GraphJsonObjectCallback
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.facebook.GraphRequest.GraphJSONObjectCallback
{
	public GraphJsonObjectCallback ()
	{
		super ();
		// Subclasses activate their own managed peer
		if (getClass () == GraphJsonObjectCallback.class)
			mono.android.TypeManager.Activate ("BB.Platforms.Android.Facebook.Callbacks.GraphJsonObjectCallback, BB.XA", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onCompleted (org.json.JSONObject object, com.facebook.GraphResponse response)
	{
		n_onCompleted (object, response);
	}

	private native void n_onCompleted (org.json.JSONObject object, com.facebook.GraphResponse response);

	// Java objects kept alive on behalf of the managed peer
	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Until the first reference is added refList stays null, which is why clearing checks for
		// null.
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
