/*
 * Adapts a managed callback to Kotlin's zero-argument function type, so it can be passed to Kotlin
 * code expecting a () -> R lambda; invoke hands control to native code and returns its result
 * unchanged, while the reference-list methods pin objects for the runtime.
 */
package norsaria;

public class AndroidUsercentrics_Function0Wrapper
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		kotlin.jvm.functions.Function0,
		kotlin.Function
{

	public AndroidUsercentrics_Function0Wrapper ()
	{
		super ();
		if (getClass () == AndroidUsercentrics_Function0Wrapper.class) {
			mono.android.TypeManager.Activate ("Melravo.Usercentrics.Android.AndroidUsercentrics+Function0Wrapper, Melravo.Usercentrics.Android", "", this, new java.lang.Object[] {  });
		}
	}


	public java.lang.Object invoke ()
	{
		return n_invoke ();
	}

	private native java.lang.Object n_invoke ();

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
