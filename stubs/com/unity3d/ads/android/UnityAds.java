package com.unity3d.ads.android;

import android.app.Activity;

import java.util.Map;

/**
 * Stand-in for the Unity Ads SDK: init with a game id fetches an ad, and a shown ad plays at once,
 * watched to its end, firing the listener in the SDK's order.
 */
public class UnityAds {

	/** The reward item of the zone, as it is set up on Unity Ads' side. */
	private static final String REWARD_ITEM_KEY = "default";
	private static IUnityAdsListener listener;
	private static boolean fetched;

	/** The stand-in logs nothing either way. */
	public static void setDebugMode(boolean debugMode) {
	}

	public static void init(Activity activity, String gameId, IUnityAdsListener listener) {
		UnityAds.listener = listener;
		fetched = !gameId.isEmpty();
		if (fetched) {
			listener.onFetchCompleted();
		} else {
			listener.onFetchFailed();
		}
	}

	public static void setListener(IUnityAdsListener listener) {
		UnityAds.listener = listener;
	}

	public static void changeActivity(Activity activity) {
	}

	public static boolean canShow() {
		return fetched;
	}

	public static void setZone(String zoneId) {
	}

	public static boolean show(Map<String, Object> options) {
		listener.onShow();
		listener.onVideoStarted();
		listener.onVideoCompleted(REWARD_ITEM_KEY, false);
		listener.onHide();
		return true;
	}
}
