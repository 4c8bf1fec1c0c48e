/*
 * Adapts the Seventynine video SDK to the Vmax custom-ad contract. loadAd reads the publisher and
 * zone ids from server extras and copies optional targeting and reward settings from local extras
 * into the static fields of SeventynineConstants. It then creates and initialises the SDK and
 * reports loaded or failed once, based on a single readiness check. showAd plays the ad only while
 * that check still holds. The SDK calls back into this object, which forwards to the Vmax listener
 * and pays the reward; isAdFinished and the static VmaxAdView.isVideoComplete flag decide whether
 * a close counts as completion.
 */
package com.dorvero.android.ads.mediation.partners;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.reward.RewardVideo;
import com.dorvero.android.ads.reward.RewardVideoDelegate;

import java.util.Date;
import java.util.Map;

import seventynine.sdk.SeventynineAdSDK;
import seventynine.sdk.SeventynineConstants;

public class SeventynineVideo extends VmaxCustomAd implements SeventynineAdSDK.SeventynineCallbackListener {

    /*Parameter names required for the custom event:*/
    private static final String PUBLISER_ID_KEY = "publisherid";
    /**
     * Both keys must be present in serverExtras for loadAd to go past its validity check.
     */
    private static final String ZONE_ID_KEY = "zoneid";
    
    /*Objects required for Network SDK:*/
    private SeventynineAdSDK seventynineAdSDK;

    private String publisherId;
    private String zoneid;
    private Context context;
    private VmaxCustomAdListener vmaxCustomAdListener;

    private RewardVideo rewardedVideoAd; 
    private RewardVideoDelegate rewardedVideoDelegate;
    /**
     * Stays 0 unless localExtras carries "rewardAmount", so a completed video then awards 0.
     */
    private long reward = 0;
    /**
     * Set by onAdFinished, so the close callback that follows it reports nothing a second time.
     */
    private boolean isAdFinished = false;

    @Override
    public void loadAd(Context context, VmaxCustomAdListener customAdListener, Map<String, Object> localExtras, Map<String, Object> serverExtras) {
        try{

            Log.d("vmax", "Seventynine loadAd.");
            this.context = context;
            this.vmaxCustomAdListener = customAdListener;

            /*Load the key(s) from the serverExtras Map to global private variables:*/
            if(extrasAreValid(serverExtras)){
                // toString accepts any value type, but a key mapped to null throws here; the catch
                // at the end of loadAd turns that into onAdFailed(0).
                publisherId = serverExtras.get(PUBLISER_ID_KEY).toString();
                zoneid = serverExtras.get(ZONE_ID_KEY).toString();

                if(localExtras!=null){
                    if(localExtras.containsKey("location")){
                        Log.i("vmax","location set");
                        // These are static SDK fields, so a value set by one load stays in force
                        // for later loads whose extras omit that key.
                        SeventynineConstants.isLocationON = true;
                        // A value under "location" that is not a Location throws
                        // ClassCastException, which fails the whole load.
                        SeventynineConstants.latitude = String.valueOf(((Location)localExtras.get("location")).getLatitude());
                        SeventynineConstants.longitude = String.valueOf(((Location)localExtras.get("location")).getLongitude());
                    }
                    if(localExtras.containsKey("birthday")){
                        Log.i("vmax","setBirthday");
                        // Passed as Date.toString() text, not as a formatted birth date.
                        SeventynineConstants.dob = ((Date)localExtras.get("birthday")).toString();
                    }
                    if(localExtras.containsKey("age")){
                        Log.i("vmax","age set");
                        SeventynineConstants.age = localExtras.get("age").toString();
                    }
                    if(localExtras.containsKey("gender")){
                        Log.i("vmax","gender set");
                        SeventynineConstants.gender = localExtras.get("gender").toString();
                    }
                    if(localExtras.containsKey("email")){
                        Log.i("vmax","email set");
                        SeventynineConstants.email = localExtras.get("email").toString();
                    }
                    if(localExtras.containsKey("language")){
                        Log.i("vmax","language : "+localExtras.get("language").toString());
                        SeventynineConstants.language = localExtras.get("language").toString();
                    }

                    if(localExtras.containsKey("city")){
                        Log.i("vmax","city set");
                        SeventynineConstants.strCity = localExtras.get("city").toString();
                    }

                    if(localExtras.containsKey("country")){
                        Log.i("vmax","country set");
                        SeventynineConstants.strCountry = localExtras.get("country").toString();
                    }

                    if(localExtras.containsKey("rewardVideoAd")){
                        rewardedVideoAd = (RewardVideo) localExtras.get("rewardVideoAd");
                    }
                    // The delegate is read only from a supplied RewardVideo; without one, both
                    // stay null and completion pays no reward.
                    if(rewardedVideoAd!=null)
                        rewardedVideoDelegate = rewardedVideoAd.getDelegate();

                    if(localExtras.containsKey("rewardAmount")){
                        // The cast needs a Long; an Integer value throws and the load is reported
                        // as failed.
                        reward = (Long)localExtras.get("rewardAmount");
                    }

                }
            }else{
                vmaxCustomAdListener.onAdFailed(0);
                return;
            }
            // The SDK is configured only through these static fields, and they are written before
            // the SDK object is created and initialised.
            SeventynineConstants.strPublisherId=publisherId;
            SeventynineConstants.strVideoZoneId=zoneid;

            // Storing the application context keeps the static field from holding on to the
            // caller's context.
            SeventynineConstants.appContext=context.getApplicationContext();

            seventynineAdSDK = new SeventynineAdSDK();
            // The listener is registered before init, so callbacks the SDK raises from init onward
            // reach this object.
            seventynineAdSDK.setCallbackListener(this);
            seventynineAdSDK.init(context);

            // The log line makes its own isAdReady call, separate from the one that decides the
            // outcome.
            Log.d("vmax", "Seventynine isADready. "+seventynineAdSDK.isAdReady("", context, "", "mid"));
            // Readiness is checked once, right after init. For example, false here reports
            // onAdFailed(0) immediately, with no later retry or load callback.
            if(seventynineAdSDK.isAdReady("", context, "", "mid")){
                if (vmaxCustomAdListener!=null)
                    vmaxCustomAdListener.onAdLoaded();
            }else{
                if (vmaxCustomAdListener!=null)
                    vmaxCustomAdListener.onAdFailed(0);
            }

        }catch (Exception e){
            // Any exception on the load path, including bad casts in the extras, ends up as
            // failure code 0.
            vmaxCustomAdListener.onAdFailed(0);
        }

    }

    @Override
    public void showAd() {

        try {
            Log.d("vmax", "Seventynine showAd.");
            // If the ad is no longer ready, nothing is shown and the listener hears nothing;
            // exceptions are dropped without any report.
            if(seventynineAdSDK.isAdReady("", context, "", "mid")){
                seventynineAdSDK.showAd(context);
            }
        }catch (Exception e){

        }

    }

    /*Helper method to check the validity of the extras object:*/
    private boolean extrasAreValid(Map<String, Object> serverExtras) {
        // A null serverExtras throws NullPointerException here, which loadAd catches and reports
        // as a failure.
        return serverExtras.containsKey(PUBLISER_ID_KEY) && serverExtras.containsKey(ZONE_ID_KEY) ;
    }

    @Override
    public void onInvalidate() {

                try{
                    Log.d("vmax", "Seventynine onInvalidate.");
                    // After this, showAd hits a null SDK inside its try block and returns without
                    // showing anything, and the null-checked listener calls in the callbacks are
                    // skipped.
                    this.seventynineAdSDK=null;
                    this.vmaxCustomAdListener=null;

                }catch (Exception e){
                    e.printStackTrace();
                }

    }


    /**
     * The pause, resume and destroy hooks pass nothing to the SDK.
     */
    public void onPause() {

    }

    public void onResume() {

    }

    /**
     * The start and quartile progress callbacks only log.
     */
    public void onAdStarted() {
        Log.d("vmax", "Seventynine onAdStarted.");
    }

    public void onVideoView25() {
        Log.d("vmax", "Seventynine onVideoView25.");
    }

    public void onVideoView50() {
        Log.d("vmax", "Seventynine onVideoView50.");
    }

    public void onVideoView75() {
        Log.d("vmax", "Seventynine onVideoView75.");
    }

    public void onAdFinished() {
        Log.d("vmax", "Seventynine onAdFinished.");
        // Set before any reporting, so the onClose that follows returns at once.
        isAdFinished = true;
        VmaxAdView.isVideoComplete = true;
        if(rewardedVideoAd!=null){
            Log.d("vmax", "onAdFinished award: "+reward);
            // For example, with reward 50 the wallet is credited 50, then the delegate gets
            // onRewardVideoCompleted(50).
            rewardedVideoAd.getWalletElement().awardVirtualCurrency(reward);

        }
        if(rewardedVideoDelegate!=null){
            Log.d("vmax", "onAdFinished delegate: ");
            rewardedVideoDelegate.onRewardVideoCompleted(reward);
        }

        // Completion is reported before dismissal, and both go to the listener only if it is still
        // set.
        if (vmaxCustomAdListener != null)
            vmaxCustomAdListener.onVideoComplete();
        if (vmaxCustomAdListener!=null)
            vmaxCustomAdListener.onAdDismissed();
    }

    public void onClose() {
        Log.d("vmax", "Seventynine onClose.");
        // onAdFinished has already awarded and dismissed, so a close after it reports nothing.
        if(isAdFinished)
            return;
        // Otherwise the reward and completion are reported only when the shared flag is set,
        // which onAdClick does.
        if(VmaxAdView.isVideoComplete){
            if(rewardedVideoAd!=null){
                Log.d("vmax", "onAdFinished award: "+reward);
                rewardedVideoAd.getWalletElement().awardVirtualCurrency(reward);
            }
            if(rewardedVideoDelegate!=null){
                Log.d("vmax", "onAdFinished delegate: ");
                rewardedVideoDelegate.onRewardVideoCompleted(reward);
            }

            if (vmaxCustomAdListener != null)
                vmaxCustomAdListener.onVideoComplete();
        }

        // Dismissal is reported on every close not preceded by onAdFinished, whether or not
        // completion was reported.
        if (vmaxCustomAdListener!=null)
            vmaxCustomAdListener.onAdDismissed();
    }

    public void onAdClick() {
        Log.d("vmax", "Seventynine onAdClick.");
        // A click counts as a completed view, so a close after a click pays the reward even if
        // onAdFinished never came.
        VmaxAdView.isVideoComplete = true;
        if (vmaxCustomAdListener!=null)
            vmaxCustomAdListener.onAdClicked();
    }

    public void onSkipEnable() {
        Log.d("vmax", "Seventynine onSkipEnable.");
    }

    public void onErrorReceived() {
        Log.d("vmax", "Seventynine onErrorReceived.");
        // SDK errors are reported with the same failure code 0 that loadAd uses.
        if (vmaxCustomAdListener!=null)
            vmaxCustomAdListener.onAdFailed(0);
    }

    public void onDestroy() {

    }
}
