/*
 * Plays a Google IMA video ad through VMAXVideoPlayerController. loadAd first settles the player
 * and its ad container: either both come from the local extras, or, when neither is given, the
 * activity's content is replaced by the "vmax_fragment_video" layout and the views are looked up
 * by resource name; supplying only one fails. It then requires "ad_tag_url" in the server extras,
 * adds a progress bar if none exists, configures the controller and starts playback. showAd,
 * pause, resume and teardown just forward to the controller.
 */
package com.dorvero.android.ads.mediation.partners;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.Map;

/**
 * Video ad integration for Google IMA
 */

public class GoogleIMA extends VmaxCustomAd {

	/**
	 * The context passed to loadAd must be an Activity; any other context fails the cast and the
	 * load.
	 */
	Activity activity;
	private VMAXVideoPlayer mVMAXVideoPlayer = null;
	private ViewGroup mAdUIContainer = null;
	/**
	 * True only when loadAd built its own layout; handed to the controller.
	 */
	private boolean isCustomPlayer;
	private LayoutInflater inflater;
	private ProgressBar progressBar1 = null;
	private VMAXVideoPlayerController mVMAXVideoPlayerController;
	public boolean LOGS_ENABLED = true;
	private static final String AD_TAG_URL_KEY = "ad_tag_url";

	String ad_tagurl = null;
	/**
	 * Stays null when the local extras lack "videocontenturl" and is passed to the controller as
	 * is.
	 */
	private String contenturl = null;

	@Override
	public void loadAd(Context context, VmaxCustomAdListener customListener,Map<String, Object> localExtras, Map<String, Object> serverExtras) {
		try {
			Log.i("vmax", "loadAd Google IMA");
			activity = (Activity) context;
			if (localExtras != null) {
				Log.i("vmax", "localExtras != null");

				if (localExtras.containsKey("videoContainer"))
					mAdUIContainer = (ViewGroup) localExtras.get("videoContainer");
				if (localExtras.containsKey("videoPlayer"))
					mVMAXVideoPlayer = (VMAXVideoPlayer) localExtras.get("videoPlayer");
				if (localExtras.containsKey("videocontenturl"))
					contenturl = localExtras.get("videocontenturl").toString();
				// Player and container must be given together: a player without a container, or
				// the reverse, fails the load.
				if (mAdUIContainer == null && mVMAXVideoPlayer != null) {
					customListener.onAdFailed(0);
					return;
				}
				if (mAdUIContainer != null && mVMAXVideoPlayer == null) {
					customListener.onAdFailed(0);
					return;
				}
			}
			// Also reached when localExtras is null, so the built-in layout is used.
			if (mAdUIContainer == null && mVMAXVideoPlayer == null) {
				isCustomPlayer = true;
				// Resources are resolved by name in the host app's package, so the layout and ids
				// must exist there.
				int layoutId = context.getResources().getIdentifier("vmax_fragment_video", "layout",context.getPackageName());
				activity.setContentView(layoutId);

				int mVMAXVideoPlayer_id = context.getResources().getIdentifier("vmax_sampleVideoPlayer", "id",context.getPackageName());
				int mAdUIContainer_id = context.getResources().getIdentifier("vmax_videoPlayerWithAdPlayback", "id",context.getPackageName());
				int progressBarId = context.getResources().getIdentifier("vmax_progressBar", "id", context.getPackageName());

				mVMAXVideoPlayer = (VMAXVideoPlayer) activity.findViewById(mVMAXVideoPlayer_id);
				mAdUIContainer = (ViewGroup) activity.findViewById(mAdUIContainer_id);
				progressBar1 = (ProgressBar) activity.findViewById(progressBarId);
			}
			if (serverExtras != null) {
				if (extrasAreValid(serverExtras)) {
					// The ad tag URL is trimmed of surrounding whitespace.
					ad_tagurl = serverExtras.get(AD_TAG_URL_KEY).toString().trim();
					// Only when the layout gave no progress bar: a hidden, indeterminate 100x100
					// pixel bar is centred in the ad container.
					if (progressBar1 == null) {
						progressBar1 = new ProgressBar(context,null, android.R.attr.progressBarStyleLarge);
						progressBar1.setIndeterminate(true);
						progressBar1.setVisibility(View.GONE);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
						params.addRule(RelativeLayout.CENTER_IN_PARENT);
						mAdUIContainer.addView(progressBar1,params);
					}

					// Content URL, flags and ad tag are set before play(), which starts the ad
					// flow.
					mVMAXVideoPlayerController = new VMAXVideoPlayerController(context,mVMAXVideoPlayer,mAdUIContainer,customListener, progressBar1);
					mVMAXVideoPlayerController.setContentVideo(contenturl);
					mVMAXVideoPlayerController.isVmaxVastAD = false;
					Log.i("vmax", "loadAd Google IMA 1");
					mVMAXVideoPlayerController.mDefaultAdTagUrl = ad_tagurl;
					mVMAXVideoPlayerController.isCustomPlayer = isCustomPlayer;
					mVMAXVideoPlayerController.play();
				} else {
					customListener.onAdFailed(0);
				}
			} else {
				customListener.onAdFailed(0);
			}
		} catch (Exception e) {
			// Any exception, including a failed cast, is reported as code 0.
			customListener.onAdFailed(0);
		}
	}

	/**
	 * Does nothing until a load has created the controller.
	 */
	@Override
	public void showAd() {
		if (mVMAXVideoPlayerController != null)
			mVMAXVideoPlayerController.showAds();

	}

	@Override
	public void onInvalidate() {
		// Nulling the controller turns later calls to showAd, onPause, onResume and onInvalidate
		// into no-ops.
		if (mVMAXVideoPlayerController != null) {
			mVMAXVideoPlayerController.destroy();
			mVMAXVideoPlayerController = null;
		}

	}

	private boolean extrasAreValid(Map<String, Object> serverExtras) {
		    return serverExtras.containsKey(AD_TAG_URL_KEY);
	}

	public void onPause() {
		if (mVMAXVideoPlayerController != null)
			mVMAXVideoPlayerController.pause();
	}

	public void onResume() {
		if (mVMAXVideoPlayerController != null)
			mVMAXVideoPlayerController.resume();

	}

	public void onBackPressed() {

	}

	public void onDestroy() {
		if (mVMAXVideoPlayerController != null)
			mVMAXVideoPlayerController.destroy();
	}

}
