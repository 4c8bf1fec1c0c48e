package com.dorvero.android.ads.common;

import com.dorvero.android.ads.api.VmaxAdView;

/**
 * The Interface AdListenerInterface.
 */
public interface AdListenerInterface {

	/**
	 * Did failed to load ad.
	 * 
	 * @param errorMsg
	 *            the error msg
	 * @return the vmax ad view
	 */
	public VmaxAdView didFailedToLoadAd(String errorMsg);

	/**
	 * Ad view did load ad.
	 * 
	 * @param adView
	 *            the ad view
	 */
	public void adViewDidLoadAd(VmaxAdView adView);

	/**
	 * Will present ad.
	 * 
	 * @param adView
	 *            the ad view
	 */
	public void willPresentAd(VmaxAdView adView);

	/**
	 * Will dismiss ad.
	 * 
	 * @param adView
	 *            the ad view
	 */
	public void willDismissAd(VmaxAdView adView);

	/**
	 * Will leave app.
	 * 
	 * @param view
	 *            the view
	 */
	public void willLeaveApp(VmaxAdView view);

	/**
	 * These callbacks receive no VmaxAdView, so an implementer listening to several ads cannot
	 * tell from the call alone which ad raised them.
	 */
	public void onVideoCompleted();

	public void adViewDidCacheAd(VmaxAdView adView);

	public void didInteractWithAd(VmaxAdView adView);

	public void onAdExpand();

	public void onAdCollapsed();

}
