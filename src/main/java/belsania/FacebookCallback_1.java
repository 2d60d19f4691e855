/*
 * Connects the Facebook SDK's FacebookCallback to a managed .NET peer: construction activates the
 * peer, and onCancel, onError and onSuccess each pass their arguments unchanged to a native method
 * that runs on the managed side. The `1 in the managed type name marks a generic type, and
 * onSuccess receives the result as a plain Object.
 */
package belsania;

public class FacebookCallback_1
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.facebook.FacebookCallback
{
	/**
	 * An empty signature string selects the managed parameterless constructor.
	 */
	public FacebookCallback_1 ()
	{
		super ();
		// Subclasses activate their own managed peer
		if (getClass () == FacebookCallback_1.class)
			mono.android.TypeManager.Activate ("BB.Platforms.Android.Facebook.Callbacks.FacebookCallback`1, BB.XA", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onCancel ()
	{
		n_onCancel ();
	}

	private native void n_onCancel ();


	@Override
	public void onError (com.facebook.FacebookException exception)
	{
		n_onError (exception);
	}

	private native void n_onError (com.facebook.FacebookException exception);


	@Override
	public void onSuccess (java.lang.Object result)
	{
		n_onSuccess (result);
	}

	private native void n_onSuccess (java.lang.Object result);

	// Java objects kept alive on behalf of the managed peer
	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created on the first added reference, so clearing a fresh instance does
		// nothing.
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
