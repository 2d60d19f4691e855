/*
 * Receives the ironSource ad quality SDK's initialization outcome and passes success, or failure
 * with the SDK's error value and message, straight to natively bound methods on a managed peer.
 */
package garvatra;

public class AdQualityInitializationListener
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.ironsource.adqualitysdk.sdk.ISAdQualityInitListener
{
	public AdQualityInitializationListener ()
	{
		super ();
		// The exact-class check keeps subclass instances from activating this managed type.
		if (getClass () == AdQualityInitializationListener.class)
			mono.android.TypeManager.Activate ("Melravo.IronSource.AdQuality.Android.AdQualityInitializationListener, Melravo.IronSource.AdQuality.Android", "", this, new java.lang.Object[] {  });
	}
	
	public void adQualitySdkInitFailed (com.ironsource.adqualitysdk.sdk.ISAdQualityInitError error, java.lang.String message)
	{
		n_adQualitySdkInitFailed (error, message);
	}
	
	private native void n_adQualitySdkInitFailed (com.ironsource.adqualitysdk.sdk.ISAdQualityInitError error, java.lang.String message);
	
	public void adQualitySdkInitSuccess ()
	{
		n_adQualitySdkInitSuccess ();
	}
	
	private native void n_adQualitySdkInitSuccess ();
	
	/**
	 * Created on the first monodroidAddReference call; clearing empties it but keeps the list, and
	 * clearing before any add does nothing.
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
