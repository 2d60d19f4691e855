/*
 * Application entry that extends torlarex.MainApplication and forwards onCreate and the
 * WorkManager configuration lookup to native code.
 */
package renlador;

public class GooglePlayApplication
	extends torlarex.MainApplication
	implements
		mono.android.IGCUserPeer,
		androidx.work.Configuration.Provider
{

	public GooglePlayApplication ()
	{
		super ();
		// No exact-class check or Activate call here: the constructor only hands this instance to
		// the runtime as its context, before Android calls onCreate.
		mono.MonoPackageManager.setContext (this);
	}


	public void onCreate ()
	{
		n_onCreate ();
	}

	private native void n_onCreate ();


	public androidx.work.Configuration getWorkManagerConfiguration ()
	{
		return n_getWorkManagerConfiguration ();
	}

	private native androidx.work.Configuration n_getWorkManagerConfiguration ();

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
