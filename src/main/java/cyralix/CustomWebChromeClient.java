/*
 * Connects a WebView chrome client to a managed .NET peer. The static block registers the managed
 * type and its exported method, and each constructor activates the peer. Each callback passes its
 * arguments unchanged to a native method that the peer implements. The reference list keeps
 * objects the peer hands over reachable from Java until they are cleared.
 */
package cyralix;

public class CustomWebChromeClient
	extends android.webkit.WebChromeClient
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each entry is a native method name, its JNI signature and a tag, ended by a newline.
		// Only openFileChooser is listed here.
		__md_methods = 
			"n_openFileChooser:(Landroid/webkit/ValueCallback;Ljava/lang/String;Ljava/lang/String;)V:__export__\n" +
			"";
		mono.android.Runtime.register ("Browser.Ng.Android.WebClient.CustomWebChromeClient, Browser.Android.Net", CustomWebChromeClient.class, __md_methods);
	}


	public CustomWebChromeClient ()
	{
		super ();
		// Activation runs only when this exact class is constructed, so a Java subclass instance
		// does not create a peer of this managed type.
		if (getClass () == CustomWebChromeClient.class) {
			mono.android.TypeManager.Activate ("Browser.Ng.Android.WebClient.CustomWebChromeClient, Browser.Android.Net", "", this, new java.lang.Object[] {  });
		}
	}

	public CustomWebChromeClient (android.app.Activity activity)
	{
		super ();
		if (getClass () == CustomWebChromeClient.class) {
			// The second string names the managed parameter type, so the peer constructor taking
			// an Activity is chosen. The activity goes to the peer, not to super.
			mono.android.TypeManager.Activate ("Browser.Ng.Android.WebClient.CustomWebChromeClient, Browser.Android.Net", "Android.App.Activity, Mono.Android", this, new java.lang.Object[] {  activity });
		}
	}

	public boolean onShowFileChooser (android.webkit.WebView webView, android.webkit.ValueCallback filePathCallback, android.webkit.WebChromeClient.FileChooserParams fileChooserParams)
	{
		return n_onShowFileChooser (webView, filePathCallback, fileChooserParams);
	}

	private native boolean n_onShowFileChooser (android.webkit.WebView webView, android.webkit.ValueCallback filePathCallback, android.webkit.WebChromeClient.FileChooserParams fileChooserParams);


	public void openFileChooser (android.webkit.ValueCallback uploadCallback, java.lang.String acceptType, java.lang.String capture)
	{
		n_openFileChooser (uploadCallback, acceptType, capture);
	}

	private native void n_openFileChooser (android.webkit.ValueCallback uploadCallback, java.lang.String acceptType, java.lang.String capture);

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
