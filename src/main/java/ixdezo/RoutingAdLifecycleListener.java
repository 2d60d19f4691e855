/*
 * Serves as one listener for all five ad mediation listener interfaces, passing every callback's
 * arguments unchanged to a same-named native method on a managed .NET peer. The constructor
 * activates the peer, and the reference list keeps objects it hands over reachable from Java until
 * cleared.
 */
package ixdezo;

public class RoutingAdLifecycleListener
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.applovin.mediation.MaxRewardedAdListener,
		com.applovin.mediation.MaxAdListener,
		com.applovin.mediation.MaxAdExpirationListener,
		com.applovin.mediation.MaxAdRevenueListener,
		com.applovin.mediation.MaxAdRequestListener
{

	public RoutingAdLifecycleListener ()
	{
		super ();
		if (getClass () == RoutingAdLifecycleListener.class) {
			// Activation happens only for this exact class, so a Java subclass instance does not
			// create this peer.
			mono.android.TypeManager.Activate ("Melravo.Applovin.Android.Ads.RoutingAdLifecycleListener, Melravo.Applovin.Android", "", this, new java.lang.Object[] {  });
		}
	}


	/**
	 * Comes from the rewarded listener interface, and the reward arrives together with the ad it
	 * belongs to.
	 */
	public void onUserRewarded (com.applovin.mediation.MaxAd ad, com.applovin.mediation.MaxReward reward)
	{
		n_onUserRewarded (ad, reward);
	}

	private native void n_onUserRewarded (com.applovin.mediation.MaxAd ad, com.applovin.mediation.MaxReward reward);


	public void onAdClicked (com.applovin.mediation.MaxAd ad)
	{
		n_onAdClicked (ad);
	}

	private native void n_onAdClicked (com.applovin.mediation.MaxAd ad);


	public void onAdDisplayFailed (com.applovin.mediation.MaxAd ad, com.applovin.mediation.MaxError error)
	{
		n_onAdDisplayFailed (ad, error);
	}

	private native void n_onAdDisplayFailed (com.applovin.mediation.MaxAd ad, com.applovin.mediation.MaxError error);


	public void onAdDisplayed (com.applovin.mediation.MaxAd ad)
	{
		n_onAdDisplayed (ad);
	}

	private native void n_onAdDisplayed (com.applovin.mediation.MaxAd ad);


	public void onAdHidden (com.applovin.mediation.MaxAd ad)
	{
		n_onAdHidden (ad);
	}

	private native void n_onAdHidden (com.applovin.mediation.MaxAd ad);


	/**
	 * Load failures and request starts carry only the ad unit id, since no ad object is passed to
	 * these callbacks.
	 */
	public void onAdLoadFailed (java.lang.String adUnitId, com.applovin.mediation.MaxError error)
	{
		n_onAdLoadFailed (adUnitId, error);
	}

	private native void n_onAdLoadFailed (java.lang.String adUnitId, com.applovin.mediation.MaxError error);


	public void onAdLoaded (com.applovin.mediation.MaxAd ad)
	{
		n_onAdLoaded (ad);
	}

	private native void n_onAdLoaded (com.applovin.mediation.MaxAd ad);


	/**
	 * Both the expired ad and the newly loaded one are passed through, in that order.
	 */
	public void onExpiredAdReloaded (com.applovin.mediation.MaxAd expiredAd, com.applovin.mediation.MaxAd newAd)
	{
		n_onExpiredAdReloaded (expiredAd, newAd);
	}

	private native void n_onExpiredAdReloaded (com.applovin.mediation.MaxAd expiredAd, com.applovin.mediation.MaxAd newAd);


	/**
	 * Comes from the revenue listener interface and carries only the ad.
	 */
	public void onAdRevenuePaid (com.applovin.mediation.MaxAd ad)
	{
		n_onAdRevenuePaid (ad);
	}

	private native void n_onAdRevenuePaid (com.applovin.mediation.MaxAd ad);


	public void onAdRequestStarted (java.lang.String adUnitId)
	{
		n_onAdRequestStarted (adUnitId);
	}

	private native void n_onAdRequestStarted (java.lang.String adUnitId);

	/**
	 * Created on the first add and kept when cleared. Entries stay until monodroidClearReferences
	 * empties the list.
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
