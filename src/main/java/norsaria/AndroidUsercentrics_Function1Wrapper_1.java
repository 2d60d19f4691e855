/*
 * Bridges Kotlin's one-argument function type to managed code: invoke passes its single argument
 * to native code and returns what that produces. The interface is used raw, so argument and result
 * are plain Object and no type check happens on the Java side.
 */
package norsaria;

public class AndroidUsercentrics_Function1Wrapper_1
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		kotlin.jvm.functions.Function1,
		kotlin.Function
{

	public AndroidUsercentrics_Function1Wrapper_1 ()
	{
		super ();
		if (getClass () == AndroidUsercentrics_Function1Wrapper_1.class) {
			mono.android.TypeManager.Activate ("Melravo.Usercentrics.Android.AndroidUsercentrics+Function1Wrapper`1, Melravo.Usercentrics.Android", "", this, new java.lang.Object[] {  });
		}
	}


	public java.lang.Object invoke (java.lang.Object argument)
	{
		return n_invoke (argument);
	}

	private native java.lang.Object n_invoke (java.lang.Object argument);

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
