package renvarex;

/**
 * Observer for an Editable's text and span changes: it implements TextWatcher and SpanWatcher and
 * forwards every callback, positions unchanged, to native code. Marking it NoCopySpan keeps it
 * from being carried along when text holding it as a span is copied. The editable constructor
 * passes its argument only to the managed peer; the Java side stores nothing.
 */
public class InputConnection_Watcher
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		android.text.TextWatcher,
		android.text.NoCopySpan,
		android.text.SpanWatcher
{

	public InputConnection_Watcher ()
	{
		super ();
		if (getClass () == InputConnection_Watcher.class) {
			mono.android.TypeManager.Activate ("Monosyne.Platform.Android.Input.InputConnection+Watcher, Monosyne", "", this, new java.lang.Object[] {  });
		}
	}


	public InputConnection_Watcher (android.text.Editable editable)
	{
		super ();
		if (getClass () == InputConnection_Watcher.class) {
			mono.android.TypeManager.Activate ("Monosyne.Platform.Android.Input.InputConnection+Watcher, Monosyne", "Android.Text.IEditable, Mono.Android", this, new java.lang.Object[] { editable });
		}
	}


	public void afterTextChanged (android.text.Editable editable)
	{
		n_afterTextChanged (editable);
	}

	private native void n_afterTextChanged (android.text.Editable editable);


	/**
	 * Example: typing c at the end of ab gives beforeTextChanged(ab, 2, 0, 1), meaning zero
	 * characters at offset 2 are about to be replaced by one.
	 */
	public void beforeTextChanged (java.lang.CharSequence text, int start, int count, int after)
	{
		n_beforeTextChanged (text, start, count, after);
	}

	private native void n_beforeTextChanged (java.lang.CharSequence text, int start, int count, int after);


	/**
	 * For the same keystroke this receives (abc, 2, 0, 1): one new character at offset 2 has
	 * replaced zero old ones.
	 */
	public void onTextChanged (java.lang.CharSequence text, int start, int before, int count)
	{
		n_onTextChanged (text, start, before, count);
	}

	private native void n_onTextChanged (java.lang.CharSequence text, int start, int before, int count);


	public void onSpanAdded (android.text.Spannable text, java.lang.Object what, int start, int end)
	{
		n_onSpanAdded (text, what, start, end);
	}

	private native void n_onSpanAdded (android.text.Spannable text, java.lang.Object what, int start, int end);


	/**
	 * Both old and new ranges are forwarded so the native side can tell a moved span from a
	 * resized one.
	 */
	public void onSpanChanged (android.text.Spannable text, java.lang.Object what, int oldStart, int oldEnd, int newStart, int newEnd)
	{
		n_onSpanChanged (text, what, oldStart, oldEnd, newStart, newEnd);
	}

	private native void n_onSpanChanged (android.text.Spannable text, java.lang.Object what, int oldStart, int oldEnd, int newStart, int newEnd);


	public void onSpanRemoved (android.text.Spannable text, java.lang.Object what, int start, int end)
	{
		n_onSpanRemoved (text, what, start, end);
	}

	private native void n_onSpanRemoved (android.text.Spannable text, java.lang.Object what, int start, int end);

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
