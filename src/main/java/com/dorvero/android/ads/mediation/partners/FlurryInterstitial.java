/*
 * Adapts Flurry's interstitial SDK to the VmaxCustomAd contract. loadAd reads the app id and ad
 * space from the server extras, starts a Flurry session and fetches an ad, with this object
 * registered as the Flurry listener. Flurry callbacks are then relayed to the stored
 * VmaxCustomAdListener: fetched becomes loaded, rendered becomes shown, close becomes dismissed,
 * and so on. showAd depends on the interstitial created by a successful loadAd, and onInvalidate
 * destroys it, ends the session and drops the listener, so later callbacks are ignored. Failures
 * are reported as onAdFailed(0).
 */
package com.dorvero.android.ads.mediation.partners;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryAgent;
import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdInterstitial;
import com.flurry.android.ads.FlurryAdInterstitialListener;

import java.util.Map;

/**
 * Interstitial Integration for Flurry
 */

public class FlurryInterstitial extends VmaxCustomAd implements FlurryAdInterstitialListener {
	
	/**
	 * Gates most of this class's log output; onError logs regardless, and Flurry's own logging is
	 * switched on unconditionally in loadAd.
	 */
	public boolean LOGS_ENABLED = true;
	private static final String APP_ID = "appid";
	private static final String ADSPACE_NAME = "adspace";
	private static final String DEFAULT_ADSPACE_NAME = "Interstitial";
	
	/**
	 * Set in loadAd and cleared in onInvalidate; every callback checks it for null, so Flurry
	 * events arriving after invalidation are dropped.
	 */
	private VmaxCustomAdListener mInterstitialListener;
	
	private Context mcontext;
	private String appid;
	private String adSpace;
	
	private FrameLayout adLayout;
	
	private FlurryAdInterstitial mFlurryAdInterstitial = null;
	
	@Override
	public void loadAd(Context context, VmaxCustomAdListener customEventListener, Map<String, Object> localExtras, Map<String, Object> serverExtras) {
		try {
			mcontext = context;
			mInterstitialListener = customEventListener;
			adLayout = new FrameLayout(mcontext);
			// Missing extras or a missing app id fail the load before any Flurry call is made.
			if (serverExtras != null) {
				if (extrasAreValid(serverExtras)) {
					
					appid = serverExtras.get(APP_ID).toString();
					
					// The ad space is optional: extras holding only "appid" fetch from the ad
					// space "Interstitial".
					adSpace = (serverExtras.containsKey(ADSPACE_NAME)) ? serverExtras.get(ADSPACE_NAME).toString() : DEFAULT_ADSPACE_NAME;
					
					FlurryAgent.setLogEnabled(true);
					
					// The agent is initialised and a session opened before the fetch; onInvalidate
					// ends that session with the same context.
					FlurryAgent.init(mcontext, appid);
					
					FlurryAgent.onStartSession(mcontext, appid);
					
					mFlurryAdInterstitial = new FlurryAdInterstitial(context, adSpace);
					// The listener is set before fetchAd so that onFetched or onError reach this
					// object.
					mFlurryAdInterstitial.setListener(this);
					mFlurryAdInterstitial.fetchAd();
				} else {
					mInterstitialListener.onAdFailed(0);
				}

			}
			else {
				mInterstitialListener.onAdFailed(0);
			}
		} catch (Exception e) {
			if (mInterstitialListener != null)
				mInterstitialListener.onAdFailed(0);
			if (LOGS_ENABLED)
				Log.i("vmax","load Flurry Interstitial Exception:: "+e);
			e.printStackTrace();
		}
		
	}

	@Override
	public void showAd() {
		try {
			if (LOGS_ENABLED)
				Log.i("vmax","show Flurry Interstitial:: ");
			// If loadAd never created the interstitial, this throws and the catch reports
			// onAdFailed(0).
			mFlurryAdInterstitial.displayAd();
			
		} catch (Exception e) {
			e.printStackTrace();
			mInterstitialListener.onAdFailed(0);
		}
		
	}

	@Override
	public void onInvalidate() {
		try {
			if (LOGS_ENABLED)
				Log.i("vmax","onInvalidate Interstitial:: ");
			if(mFlurryAdInterstitial != null)
				mFlurryAdInterstitial.destroy();
			FlurryAds.setAdListener(null);
			FlurryAgent.onEndSession(mcontext);
			mInterstitialListener = null;
			mFlurryAdInterstitial = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Only the app id is required; the ad space has a default.
	 */
	private boolean extrasAreValid(Map<String, Object> serverExtras) {
		    return serverExtras.containsKey(APP_ID);
	}

	/**
	 * Activity lifecycle hooks need no work for this network.
	 */
	public void onPause() {

	}

	public void onResume() {

	}

	public void onDestroy() {
		
	}

	/**
	 * A fetched ad counts as loaded, after which showAd may display it.
	 */
	@Override
	public void onFetched(FlurryAdInterstitial flurryAdInterstitial) {
		if (LOGS_ENABLED)
			Log.d("vmax", "Flurry interstitial ad onFetched.");
		if (mInterstitialListener != null)
			mInterstitialListener.onAdLoaded();
	}

	@Override
	public void onRendered(FlurryAdInterstitial flurryAdInterstitial) {
		if (LOGS_ENABLED)
			Log.d("vmax", "Flurry interstitial onRendered.");
		if (mInterstitialListener != null)
			mInterstitialListener.onAdShown();
	}

	/**
	 * Only logged; the shown event is reported from onRendered instead.
	 */
	@Override
	public void onDisplay(FlurryAdInterstitial flurryAdInterstitial) {
		if (LOGS_ENABLED)
			Log.d("vmax", "Flurry interstitial onDisplay.");
	}

	@Override
	public void onClose(FlurryAdInterstitial flurryAdInterstitial) {
		if (LOGS_ENABLED)
			Log.d("vmax", "Flurry interstitial onClose.");
		if (mInterstitialListener != null)
			mInterstitialListener.onAdDismissed();
	}

	@Override
	public void onAppExit(FlurryAdInterstitial flurryAdInterstitial) {
		if (LOGS_ENABLED)
			Log.d("vmax", "Flurry interstitial onAppExit.");
		if (mInterstitialListener != null)
			mInterstitialListener.onLeaveApplication();
	}

	@Override
	public void onClicked(FlurryAdInterstitial flurryAdInterstitial) {
		if (LOGS_ENABLED)
			Log.d("vmax", "Flurry interstitial ad onClicked.");
		if (mInterstitialListener != null)
			mInterstitialListener.onAdClicked();
	}

	@Override
	public void onVideoCompleted(FlurryAdInterstitial flurryAdInterstitial) {
		if (LOGS_ENABLED)
			Log.d("vmax", "Flurry interstitial onVideoCompleted.");
		if (mInterstitialListener != null)
			mInterstitialListener.onVideoComplete();
	}

	/**
	 * The Flurry error type and code are discarded; the ad is destroyed and the generic code 0 is
	 * reported.
	 */
	@Override
	public void onError(FlurryAdInterstitial flurryAdInterstitial, FlurryAdErrorType flurryAdErrorType, int errorCode) {
		Log.d("vmax", "Flurry interstitial spaceDidFailToReceiveAd.");
		if(mFlurryAdInterstitial != null)
			mFlurryAdInterstitial.destroy();
			
		if (mInterstitialListener != null)
			mInterstitialListener.onAdFailed(0);
	}


}
