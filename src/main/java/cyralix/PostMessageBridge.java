/*
 * Exposes a postMessage method to page JavaScript and passes each message string unchanged to a
 * native method on a managed .NET peer. That peer is registered in the static block and activated
 * by the constructor.
 */
package cyralix;

public class PostMessageBridge
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_PostMessage:(Ljava/lang/String;)V:__export__\n" +
			"";
		mono.android.Runtime.register ("Browser.Ng.Android.WebClient.PostMessageBridge, Browser.Android.Net", PostMessageBridge.class, __md_methods);
	}


	public PostMessageBridge ()
	{
		super ();
		if (getClass () == PostMessageBridge.class) {
			mono.android.TypeManager.Activate ("Browser.Ng.Android.WebClient.PostMessageBridge, Browser.Android.Net", "", this, new java.lang.Object[] {  });
		}
	}


	/**
	 * The annotation makes this method callable from JavaScript once the object is added to a
	 * WebView. Such calls arrive on a WebView background thread, not the UI thread.
	 */
	@android.webkit.JavascriptInterface

	public void postMessage (java.lang.String message)
	{
		n_PostMessage (message);
	}

	private native void n_PostMessage (java.lang.String message);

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
