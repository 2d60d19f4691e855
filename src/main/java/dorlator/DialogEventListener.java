/*
 * Relays dialog button clicks and cancellations from Android to native methods that the Mono
 * runtime binds to a managed peer, so the Java side holds no handling logic of its own.
 */
package dorlator;

public class DialogEventListener
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		android.content.DialogInterface.OnClickListener,
		android.content.DialogInterface.OnCancelListener
{
	public DialogEventListener ()
	{
		super ();
		// Only an instance of exactly this class activates the managed peer here; subclass
		// instances skip this call.
		if (getClass () == DialogEventListener.class)
			mono.android.TypeManager.Activate ("BB.Platforms.Android.Callbacks.DialogEventListener, BB.XA", "", this, new java.lang.Object[] {  });
	}
	
	public void onClick (android.content.DialogInterface dialog, int which)
	{
		n_onClick (dialog, which);
	}
	
	private native void n_onClick (android.content.DialogInterface dialog, int which);
	
	public void onCancel (android.content.DialogInterface dialog)
	{
		n_onCancel (dialog);
	}
	
	private native void n_onCancel (android.content.DialogInterface dialog);
	
	/**
	 * Strong references kept reachable from Java on behalf of the managed side until
	 * monodroidClearReferences runs; the list is created on the first add.
	 */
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
