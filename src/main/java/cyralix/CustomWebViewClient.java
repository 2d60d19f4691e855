/*
 * Forwards WebView page and navigation callbacks to a managed .NET peer. The constructor activates
 * the peer, and every override passes its arguments unchanged to a native method the peer
 * implements, returning its result where the platform expects one. monodroidAddReference and
 * monodroidClearReferences keep objects the peer hands over reachable from Java until cleared.
 */
package cyralix;

public class CustomWebViewClient
	extends android.webkit.WebViewClient
	implements
		mono.android.IGCUserPeer
{

	public CustomWebViewClient ()
	{
		super ();
		// Only an instance of exactly this class activates the peer here. A Java subclass instance
		// skips this step.
		if (getClass () == CustomWebViewClient.class) {
			mono.android.TypeManager.Activate ("Browser.Ng.Android.WebClient.CustomWebViewClient, Browser.Android.Net", "", this, new java.lang.Object[] {  });
		}
	}


	public void onPageStarted (android.webkit.WebView view, java.lang.String url, android.graphics.Bitmap favicon)
	{
		n_onPageStarted (view, url, favicon);
	}

	private native void n_onPageStarted (android.webkit.WebView view, java.lang.String url, android.graphics.Bitmap favicon);


	public void onPageFinished (android.webkit.WebView view, java.lang.String url)
	{
		n_onPageFinished (view, url);
	}

	private native void n_onPageFinished (android.webkit.WebView view, java.lang.String url);


	public void onPageCommitVisible (android.webkit.WebView view, java.lang.String url)
	{
		n_onPageCommitVisible (view, url);
	}

	private native void n_onPageCommitVisible (android.webkit.WebView view, java.lang.String url);


	/**
	 * Called for HTTP error status responses, while onReceivedError covers failures such as
	 * network errors where no response arrived.
	 */
	public void onReceivedHttpError (android.webkit.WebView view, android.webkit.WebResourceRequest request, android.webkit.WebResourceResponse errorResponse)
	{
		n_onReceivedHttpError (view, request, errorResponse);
	}

	private native void n_onReceivedHttpError (android.webkit.WebView view, android.webkit.WebResourceRequest request, android.webkit.WebResourceResponse errorResponse);


	public void onReceivedError (android.webkit.WebView view, android.webkit.WebResourceRequest request, android.webkit.WebResourceError error)
	{
		n_onReceivedError (view, request, error);
	}

	private native void n_onReceivedError (android.webkit.WebView view, android.webkit.WebResourceRequest request, android.webkit.WebResourceError error);


	/**
	 * Returning true tells the WebView that the host handled the URL and it should not load it.
	 * Returning false lets loading go on.
	 */
	public boolean shouldOverrideUrlLoading (android.webkit.WebView view, java.lang.String url)
	{
		return n_shouldOverrideUrlLoading (view, url);
	}

	private native boolean n_shouldOverrideUrlLoading (android.webkit.WebView view, java.lang.String url);


	/**
	 * The request-based overload routes to its own native overload, so the peer must implement
	 * both signatures.
	 */
	public boolean shouldOverrideUrlLoading (android.webkit.WebView view, android.webkit.WebResourceRequest request)
	{
		return n_shouldOverrideUrlLoading (view, request);
	}

	private native boolean n_shouldOverrideUrlLoading (android.webkit.WebView view, android.webkit.WebResourceRequest request);

	/**
	 * Created on the first add and kept when cleared. It holds each added object until
	 * monodroidClearReferences empties it.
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
