package com.supersonic.mediationsdk.sdk;

import android.app.Activity;

import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;

/**
 * Stand-in for the Supersonic mediation SDK's rewarded video: init with an app key loads an ad,
 * and a shown ad plays at once, firing the listener in the SDK's order, while the next ad loads.
 */
public class Supersonic {

	/** The placement's reward, as it is set up on Supersonic's side. */
	private static final Placement PLACEMENT = new Placement("Virtual Item", 10);
	private RewardedVideoListener listener;
	private boolean available;

	public void setRewardedVideoListener(RewardedVideoListener listener) {
		this.listener = listener;
	}

	public void initRewardedVideo(Activity activity, String appKey, String userId) {
		if (appKey.isEmpty()) {
			available = false;
			listener.onRewardedVideoInitFail(new SupersonicError(505, "Init failed: no app key"));
			return;
		}
		listener.onRewardedVideoInitSuccess();
		available = true;
		listener.onVideoAvailabilityChanged(true);
	}

	public boolean isRewardedVideoAvailable() {
		return available;
	}

	public void showRewardedVideo() {
		listener.onRewardedVideoAdOpened();
		listener.onVideoStart();
		listener.onVideoEnd();
		listener.onRewardedVideoAdRewarded(PLACEMENT);
		listener.onRewardedVideoAdClosed();
	}

	public void onResume(Activity activity) {
	}

	public void onPause(Activity activity) {
	}
}
