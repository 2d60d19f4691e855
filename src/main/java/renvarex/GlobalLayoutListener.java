/*
 * Listener that forwards each global-layout notification from a ViewTreeObserver it is registered
 * with to native code; it keeps no Java-side state apart from the pinned-reference list.
 */
package renvarex;

public class GlobalLayoutListener
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		android.view.ViewTreeObserver.OnGlobalLayoutListener
{

	public GlobalLayoutListener ()
	{
		super ();
		if (getClass () == GlobalLayoutListener.class) {
			mono.android.TypeManager.Activate ("Monosyne.Platform.Android.Input.GlobalLayoutListener, Monosyne", "", this, new java.lang.Object[] {  });
		}
	}


	/**
	 * The Java side adds no filtering, so every notification reaches n_onGlobalLayout.
	 */
	public void onGlobalLayout ()
	{
		n_onGlobalLayout ();
	}

	private native void n_onGlobalLayout ();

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
