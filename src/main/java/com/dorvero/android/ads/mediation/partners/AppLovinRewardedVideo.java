/*
 * Adapts an AppLovin incentivized interstitial to the VmaxCustomAd contract. loadAd stores the
 * context and listener, reads an optional RewardVideo and reward amount from localExtra, then
 * initializes the SDK and preloads an ad, reporting onAdLoaded or onAdFailed(0). showAd displays
 * the preloaded ad and forwards display, hide, click and playback events to the listener, paying
 * the reward only on a fully watched video. showAd relies on the interstitial that loadAd creates
 * and that onInvalidate clears.
 */
package com.dorvero.android.ads.mediation.partners;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.reward.RewardVideo;
import com.dorvero.android.ads.reward.RewardVideoDelegate;

import java.util.Map;

public class AppLovinRewardedVideo extends VmaxCustomAd {

    /**
     * showAd casts this to Activity, so the context given to loadAd must be one for display to
     * work.
     */
    private Context context;
    private RewardVideo rewardedVideoAd;
    private VmaxCustomAdListener vmaxCustomAdListener;
    private RewardVideoDelegate rewardedVideoDelegate;
    AppLovinIncentivizedInterstitial appLovinIncentivizedInterstitial;
    /**
     * Stays 0 when localExtra lacks "rewardAmount". The value must be a Long; an Integer there
     * throws ClassCastException, which the catch in loadAd turns into onAdFailed(0).
     */
    private long reward = 0;

    @Override
    public void loadAd(Context context, VmaxCustomAdListener vmaxCustomAdListener,Map<String,Object> localExtra, Map<String,Object> serverExtra) {
        try {
            this.context = context;
            this.vmaxCustomAdListener = vmaxCustomAdListener;
            Log.i("vmax", "Applovin loadAd");


            if (localExtra!=null) {
                if (localExtra.containsKey("rewardVideoAd")) {
                    rewardedVideoAd = (RewardVideo) localExtra.get("rewardVideoAd");
                }
                // The delegate is taken only when a RewardVideo was supplied, so a missing
                // RewardVideo also leaves the delegate unset.
                if (rewardedVideoAd!= null) {
                    rewardedVideoDelegate = rewardedVideoAd.getDelegate();
                }
                if (localExtra.containsKey("rewardAmount")) {
                    reward = (Long) localExtra.get("rewardAmount");
                }
            }


            // The SDK is initialized before the interstitial is created, and both happen on every
            // loadAd call, replacing any earlier interstitial.
            AppLovinSdk.initializeSdk(context);
            appLovinIncentivizedInterstitial = AppLovinIncentivizedInterstitial.create(context);

            appLovinIncentivizedInterstitial.preload(new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd appLovinAd) {
                    Log.i("vmax", "Applovin adReceived");


                    // The null check matters because onInvalidate may clear the listener before
                    // the asynchronous preload reports back.
                    if (AppLovinRewardedVideo.this.vmaxCustomAdListener!=null){
                        AppLovinRewardedVideo.this.vmaxCustomAdListener.onAdLoaded();
                    }

                }

                @Override
                public void failedToReceiveAd(int errorCode) {
                    Log.i("vmax", "Applovin failedToReceiveAd");


                    if (AppLovinRewardedVideo.this.vmaxCustomAdListener!=null){
                        // The AppLovin error code is dropped; every load failure reaches the
                        // listener as 0.
                        AppLovinRewardedVideo.this.vmaxCustomAdListener.onAdFailed(0);
                    }


                }
            });

        } catch (Exception e) {
            // Any exception during setup, such as a failed cast of an extra, is reported the same
            // way as a network load failure.
            if (AppLovinRewardedVideo.this.vmaxCustomAdListener!=null){
                AppLovinRewardedVideo.this.vmaxCustomAdListener.onAdFailed(0);
            }
        }

    }

    @Override
    public void showAd() {

        Log.i("vmax", "Applovin showAd");

        // When no ad is ready, nothing is shown and the listener receives no callback at all.
        if (appLovinIncentivizedInterstitial.isAdReadyToDisplay()){

            // The null argument passes no reward listener; rewarding is driven by the playback
            // listener below instead.
            appLovinIncentivizedInterstitial.show((Activity) context,null,
                    new AppLovinAdVideoPlaybackListener(){


                        @Override
                        public void videoPlaybackBegan(AppLovinAd appLovinAd) {

                            Log.i("vmax", "Applovin videoPlaybackBegan");

                        }

                        @Override
                        public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentWatched, boolean fullyWatched) {

                            Log.i("vmax", "Applovin videoPlaybackEnded: " + fullyWatched);

                            // percentWatched is ignored, so a video stopped at 99 percent grants
                            // nothing.
                            if (fullyWatched == true) {
                                // Sets a static flag on VmaxAdView, shared across all ad
                                // instances.
                                VmaxAdView.isVideoComplete = true;

                                if (rewardedVideoAd!= null){
                                    Log.d("vmax", "onVideoGratified award: "+ AppLovinRewardedVideo.this.reward);
                                    // The wallet, the delegate and the listener are notified in
                                    // that order, each guarded separately, so any subset may be
                                    // absent.
                                    rewardedVideoAd.getWalletElement().awardVirtualCurrency(AppLovinRewardedVideo.this.reward);
                                }

                                if (rewardedVideoDelegate!= null){
                                    Log.d("vmax", "onVideoGratified delegate: ");
                                    rewardedVideoDelegate.onRewardVideoCompleted(AppLovinRewardedVideo.this.reward);
                                }

                                if (AppLovinRewardedVideo.this.vmaxCustomAdListener!=null){
                                    AppLovinRewardedVideo.this.vmaxCustomAdListener.onVideoComplete();

                                }
                            }
                        }
                    },
                    new AppLovinAdDisplayListener() {
                        @Override
                        public void adDisplayed(AppLovinAd appLovinAd) {
                            Log.i("vmax", "Applovin adDisplayed");
                            if (AppLovinRewardedVideo.this.vmaxCustomAdListener!=null){
                                AppLovinRewardedVideo.this.vmaxCustomAdListener.onAdShown();
                            }
                        }

                        @Override
                        public void adHidden(AppLovinAd appLovinAd) {
                            // Closing the ad maps to onAdDismissed whether or not the video was
                            // completed.
                            Log.i("vmax", "Applovin adHidden");
                            if (AppLovinRewardedVideo.this.vmaxCustomAdListener!=null){
                                AppLovinRewardedVideo.this.vmaxCustomAdListener.onAdDismissed();
                            }
                        }
                    },
                    new AppLovinAdClickListener() {
                        @Override
                        public void adClicked(AppLovinAd appLovinAd) {
                            Log.i("vmax", "Applovin adClicked");
                            if (AppLovinRewardedVideo.this.vmaxCustomAdListener!=null){
                                AppLovinRewardedVideo.this.vmaxCustomAdListener.onAdClicked();
                            }
                        }
                    });

        }

    }

    /**
     * The lifecycle hooks onPause, onResume and onDestroy do nothing for this adapter.
     */
    public void onPause() {

    }

    public void onResume() {

    }

    public void onDestroy() {

    }

    @Override
    public void onInvalidate() {
        try {
            Log.i("vmax", "Applovin onInvalidate");


            if (appLovinIncentivizedInterstitial!= null){
                appLovinIncentivizedInterstitial.dismiss();
            }


            // Clearing the listener silences any later AppLovin callbacks, since each one checks
            // it for null first.
            vmaxCustomAdListener = null;
            // After this, showAd has no interstitial to use until loadAd runs again.
            appLovinIncentivizedInterstitial = null;



        } catch (Exception e) {
        }
    }
}
