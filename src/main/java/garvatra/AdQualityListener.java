/*
 * Forwards the ad quality SDK's per-ad display and close events, each carrying the ad's name and
 * type, to native methods bound to a managed peer, with no filtering or state on the Java side.
 */
package garvatra;

public class AdQualityListener
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.ironsource.adqualitysdk.sdk.ISAdQualityAdListener
{
	public AdQualityListener ()
	{
		super ();
		if (getClass () == AdQualityListener.class)
			mono.android.TypeManager.Activate ("Melravo.IronSource.AdQuality.Android.AdQualityListener, Melravo.IronSource.AdQuality.Android", "", this, new java.lang.Object[] {  });
	}
	
	/**
	 * Both callbacks pass their arguments through unchanged, so any null the SDK supplies reaches
	 * managed code as it is.
	 */
	public void adClosed (java.lang.String name, com.ironsource.adqualitysdk.sdk.ISAdQualityAdType adType)
	{
		n_adClosed (name, adType);
	}
	
	private native void n_adClosed (java.lang.String name, com.ironsource.adqualitysdk.sdk.ISAdQualityAdType adType);
	
	public void adDisplayed (java.lang.String name, com.ironsource.adqualitysdk.sdk.ISAdQualityAdType adType)
	{
		n_adDisplayed (name, adType);
	}
	
	private native void n_adDisplayed (java.lang.String name, com.ironsource.adqualitysdk.sdk.ISAdQualityAdType adType);
	
	/**
	 * Lazily allocated holder for objects that must stay reachable from Java until
	 * monodroidClearReferences runs.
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
