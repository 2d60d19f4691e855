/*
 * Multidex-enabled application that registers itself with the Mono package manager during
 * construction and forwards onCreate to a natively bound managed method.
 */
package torlarex;

public abstract class MainApplication
	extends android.support.multidex.MultiDexApplication
	implements
		mono.android.IGCUserPeer
{
	public MainApplication ()
	{
		super ();
		// This runs in the constructor so the runtime has the context before onCreate reaches
		// managed code.
		mono.MonoPackageManager.setContext (this);
	}
	
	public void onCreate ()
	{
		n_onCreate ();
	}
	
	private native void n_onCreate ();
	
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
