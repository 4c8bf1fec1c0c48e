package com.mopub.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the MoPub SDK's rewarded video: a load answers later on the main thread, as from
 * the network, with an ad for any ad unit id that is not empty; a shown ad plays at once, firing
 * the listener in the SDK's order, and is used up.
 */
public class MoPub {

	/** What an ad unit's ad pays, as the unit is set up on MoPub's side. */
	private static final int REWARD_AMOUNT = 10;
	private static MoPubRewardedVideoListener listener;
	private static final Set<String> loaded = new HashSet<String>();

	public static void initializeRewardedVideo(Activity activity, MediationSettings... settings) {
	}

	public static void setRewardedVideoListener(MoPubRewardedVideoListener listener) {
		MoPub.listener = listener;
	}

	public static void loadRewardedVideo(final String adUnitId, MediationSettings... settings) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (adUnitId.isEmpty()) {
					listener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NETWORK_NO_FILL);
				} else {
					loaded.add(adUnitId);
					listener.onRewardedVideoLoadSuccess(adUnitId);
				}
			}
		});
	}

	public static boolean hasRewardedVideo(String adUnitId) {
		return loaded.contains(adUnitId);
	}

	public static void showRewardedVideo(String adUnitId) {
		loaded.remove(adUnitId);
		listener.onRewardedVideoStarted(adUnitId);
		listener.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward(REWARD_AMOUNT));
		listener.onRewardedVideoClosed(adUnitId);
	}

	// The activity's lifecycle: an ad plays through within showRewardedVideo, so nothing follows it.
	public static void onCreate(Activity activity) {
	}

	public static void onStart(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}
}
