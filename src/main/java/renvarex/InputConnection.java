/*
 * Input-method connection for a view, built on BaseInputConnection: five callbacks an input method
 * uses to read text, send keys and group edits go to native code, while every other
 * InputConnection operation keeps BaseInputConnection's behaviour, which works on the Editable
 * that getEditable returns.
 */
package renvarex;

public class InputConnection
	extends android.view.inputmethod.BaseInputConnection
	implements
		mono.android.IGCUserPeer
{

	public InputConnection (android.view.View targetView, boolean fullEditor)
	{
		super (targetView, fullEditor);
		// fullEditor goes both to BaseInputConnection and to the managed peer, whose signature
		// pairs it with System.Boolean.
		if (getClass () == InputConnection.class) {
			mono.android.TypeManager.Activate ("Monosyne.Platform.Android.Input.InputConnection, Monosyne", "Android.Views.View, Mono.Android:System.Boolean, System.Private.CoreLib", this, new java.lang.Object[] { targetView, fullEditor });
		}
	}


	public android.text.Editable getEditable ()
	{
		return n_getEditable ();
	}

	private native android.text.Editable n_getEditable ();


	public boolean sendKeyEvent (android.view.KeyEvent event)
	{
		return n_sendKeyEvent (event);
	}

	private native boolean n_sendKeyEvent (android.view.KeyEvent event);


	/**
	 * beginBatchEdit and endBatchEdit bracket a group of edits; both go to native code, so the
	 * Java side keeps no batch state and correct pairing depends on the native handlers.
	 */
	public boolean beginBatchEdit ()
	{
		return n_beginBatchEdit ();
	}

	private native boolean n_beginBatchEdit ();


	public android.view.inputmethod.ExtractedText getExtractedText (android.view.inputmethod.ExtractedTextRequest request, int flags)
	{
		return n_getExtractedText (request, flags);
	}

	private native android.view.inputmethod.ExtractedText n_getExtractedText (android.view.inputmethod.ExtractedTextRequest request, int flags);


	public boolean endBatchEdit ()
	{
		return n_endBatchEdit ();
	}

	private native boolean n_endBatchEdit ();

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
