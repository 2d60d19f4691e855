/*
 * Receives both outcomes of a Google Play services Task and passes them to a managed .NET peer:
 * onSuccess forwards the result object and onFailure the exception, each through its own native
 * method. Implementing both listener interfaces lets one instance be registered for success and
 * for failure.
 */
package obvevan;

public class AgeVerificationListener
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.google.android.gms.tasks.OnSuccessListener,
		com.google.android.gms.tasks.OnFailureListener
{
	public AgeVerificationListener ()
	{
		super ();
		// Subclasses activate their own managed peer
		if (getClass () == AgeVerificationListener.class)
			mono.android.TypeManager.Activate ("BB.Platforms.Android.GooglePlay.AgeVerification.AgeVerificationListener, BB.App.GooglePlay", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onSuccess (java.lang.Object result)
	{
		// The result arrives as a plain Object, with no Java-side cast.
		n_onSuccess (result);
	}

	private native void n_onSuccess (java.lang.Object result);


	@Override
	public void onFailure (java.lang.Exception exception)
	{
		n_onFailure (exception);
	}

	private native void n_onFailure (java.lang.Exception exception);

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
