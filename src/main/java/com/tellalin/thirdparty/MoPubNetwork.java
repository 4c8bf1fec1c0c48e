/*
 * Connects the MoPub rewarded-video SDK to the Tellalin delegate, which receives download,
 * display, close, completion and reward events. initNetwork must run first: it stores the
 * activity, registers lifecycle callbacks, reads the ad unit id from the network's custom data,
 * then initializes MoPub and installs this object as its listener. cacheVideo starts a load
 * together with a timeout timer. The load callbacks and the timer task race, and the isTimedOut
 * and isAdAvailableSinceLastCall fields decide which of them reports the download outcome.
 * playVideo shows the loaded video, and the listener callbacks forward playback events through the
 * network set by cacheVideo.
 */
package com.tellalin.thirdparty;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.app.pokktsdk.AdNetwork;
import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinManager;
import com.app.pokktsdk.delegates.PokktCustomNetworkVideoDelegate;
import com.app.pokktsdk.model.Network;
import com.mopub.common.MediationSettings;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Adapter that feeds MoPub rewarded-video events into the Tellalin delegate. It registers itself for
 * activity lifecycle callbacks and passes them to MoPub only for the activity class that called
 * initNetwork.
 */
public class MoPubNetwork implements AdNetwork, Application.ActivityLifecycleCallbacks, MoPubRewardedVideoListener {
    private static final String TAG = "TELLALIN_MOPUB";

    /**
     * Set once in initNetwork. While it is null, every lifecycle callback's equals check is false,
     * so nothing is forwarded to MoPub.
     */
    private String activityClassName = null;
    private Context context = null; //Activity Context
    private TellalinConfig tellalinConfig = null;
    private Network network;
    /**
     * Holds the timeout for the current load only. It is cancelled by a new load, by a load
     * exception, or by a load callback that arrives in time.
     */
    private Timer timer;
    private static final String AD_UNIT_IT = "AdUnitId";
    private String adUnitId = "";
    /**
     * Flag showing that the init function is called once
     */
    private boolean isInitialized = false;
    /**
     * Set by the timer task and cleared by startTimer. A load callback that sees true is treated
     * as late, because a failure has already been reported.
     */
    private boolean isTimedOut = false;
    /**
     * Set true only when a load succeeds after its timeout. The next cacheVideo then reports
     * success without loading again.
     */
    private boolean isAdAvailableSinceLastCall = false;


    @Override
    public void initNetwork(Context context, TellalinConfig tellalinConfig, Network network) throws Exception {

        this.tellalinConfig = tellalinConfig;
        // The lock is on the class object, so initNetwork calls on all instances run one at a
        // time. The initialized flag, however, belongs to each instance.
        synchronized (MoPubNetwork.class) {
            if (this.isInitialized) {
                Log.d(TAG, "MoPub Network init network already initialized!!");
                return;
            }
            this.context = context;
            // The context must be an Activity, or this cast throws. Callbacks are registered
            // before the config check, so a throw below unregisters them first, with isInitialized
            // still false.
            this.activityClassName = ((Activity) context).getClass().getName();
            ((Activity) context).getApplication().registerActivityLifecycleCallbacks(this);

            // The network's custom data must contain the "AdUnitId" key, otherwise initialization
            // fails with an exception.
            if(network == null || network.getCustomData() == null || !network.getCustomData().containsKey(AD_UNIT_IT)) {
                ((Activity) context).getApplication().unregisterActivityLifecycleCallbacks(this);
                throw new Exception("MoPub Network Init Configurations Error!");
            }
            adUnitId = network.getCustomData().get(AD_UNIT_IT);

            this.isInitialized = true;
        }

        // These calls run outside the lock, after the flag is set. A repeated initNetwork
        // therefore returns before it reaches them, and MoPub is initialized once per instance.
        MoPub.initializeRewardedVideo((Activity)context, new MediationSettings[0]);
        MoPub.onCreate((Activity) context);
        MoPub.setRewardedVideoListener(this);
    }

    @Override
    public void cacheVideo(Network network) throws Exception {

        // Stored before the branch because the timer task, the load callbacks and playVideo all
        // read this field to report through the delegate.
        this.network = network;

        // Example: a load times out and a failure is reported. Its success arrives later and sets
        // the flag. The next cacheVideo reports completion at once, with 0 and "0", and clears the
        // flag.
        if(isAdAvailableSinceLastCall) {
            isAdAvailableSinceLastCall = false;
            Log.i(TAG, "Video is cached since last call !!");
            PokktCustomNetworkVideoDelegate.onDownloadCompleted(context, tellalinConfig, network, 0, "0");
        } else {
            try {
                // The timer starts only after the load call returns, so a load that throws
                // schedules no timeout.
                MoPub.loadRewardedVideo(adUnitId, new MediationSettings[0]);
                startTimer();
            } catch (Exception e) {
                isAdAvailableSinceLastCall = false;
                Log.e(TAG, e.getMessage(), e);

                // Cancelling here stops any pending timeout from reporting a second failure after
                // this one.
                if (timer != null) {
                    timer.cancel();
                }
                PokktCustomNetworkVideoDelegate.onDownloadFailed(context, tellalinConfig, e.getMessage(), network);
            }
        }
    }

    /**
     * Resets isTimedOut and cancels the previous load's timer before each load, so late callbacks
     * are judged against the current window.
     * The daemon timer does not keep the process alive.
     */
    private void startTimer() {


        isTimedOut = false;
        if (timer != null) {
            timer.cancel();
        }
        // Timer.schedule reads this value as a delay in milliseconds.
        long timeoutDuration = TellalinManager.getTimeOutDuration(this.context , this.network);
        // The daemon flag means a pending timeout does not keep the JVM alive.
        timer = new Timer(true);

        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {

                // Runs on the timer's own thread. It marks the load as late so that a success or
                // failure callback arriving afterwards does not report a second result.
                isAdAvailableSinceLastCall = false;
                isTimedOut = true;
                String probableReason = "Time Out In Fetching Video";
                Log.e(TAG, probableReason);

                PokktCustomNetworkVideoDelegate.onDownloadFailed(context , tellalinConfig , probableReason , network);
            }
        };

        timer.schedule(timerTask, timeoutDuration);
    }

    @Override
    public void playVideo() {

        try {
            // When no video is ready, nothing is shown and an error close is reported, as for an
            // exception.
            if(MoPub.hasRewardedVideo(adUnitId)) {
                MoPub.showRewardedVideo(adUnitId);
            } else {
                PokktCustomNetworkVideoDelegate.onVideoClosed(context, tellalinConfig, true, network.getName());
            }
        } catch (Exception e) {
            Log.e(TAG, "Play Video Failed", e);
            PokktCustomNetworkVideoDelegate.onVideoClosed(context, tellalinConfig, true, network.getName());
        }
    }

    /**
     * Creation is not forwarded here, because initNetwork calls MoPub.onCreate directly for the
     * activity that initialized it.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

        try {
            // Matching is by class name, so any instance of the init activity's class is
            // forwarded, including one recreated after rotation. Exceptions are printed so they
            // cannot escape into the application's lifecycle dispatch.
            if (activity.getClass().getName().equals(this.activityClassName)) {
                Log.d(TAG, "Started MoPub");
                MoPub.onStart(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

        try {
            if (activity.getClass().getName().equals(this.activityClassName)) {
                Log.d(TAG, "Resumed MoPub");
                MoPub.onResume(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

        try {
            if (activity.getClass().getName().equals(this.activityClassName)) {
                Log.d(TAG, "Paused MoPub");
                MoPub.onPause(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

        try {
            if (activity.getClass().getName().equals(this.activityClassName)) {
                Log.d(TAG, "Stopped MoPub");
                MoPub.onStop(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        try {
            if (activity.getClass().getName().equals(this.activityClassName)) {
                Log.d(TAG, "Destroyed MoPub");
                MoPub.onDestroy(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    * From MoPubRewardedVideoListener Interface
    * */

    @Override
    public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
        Log.d(TAG, "onRewardedVideoLoadSuccess");
        // An on-time success reports completion and cancels the timer. A late success is only
        // remembered for the next cacheVideo.
        if (!isTimedOut) {
            isAdAvailableSinceLastCall = false;
            PokktCustomNetworkVideoDelegate.onDownloadCompleted(context, tellalinConfig, network, 0, "0");
            if (timer != null) {
                timer.cancel();
            }
        } else {
            isAdAvailableSinceLastCall = true;

        }
    }

    @Override
    public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
        Log.d(TAG, "onRewardedVideoLoadFailure: " + errorCode.name());

        // A late failure only clears the flag, because the timeout has already reported a failure
        // for this load.
        if (!isTimedOut) {
            isAdAvailableSinceLastCall = false;
            PokktCustomNetworkVideoDelegate.onDownloadFailed(context, tellalinConfig, errorCode.toString(), network);
            if (timer != null) {
                timer.cancel();
            }
        } else {
            isAdAvailableSinceLastCall = false;
        }
    }

    @Override
    public void onRewardedVideoStarted(@NonNull String adUnitId) {
        Log.d(TAG, "onRewardedVideoStarted");
        PokktCustomNetworkVideoDelegate.onVideoDisplayed(context, tellalinConfig, network.getName());
    }

    @Override
    public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
        Log.d(TAG, "onRewardedVideoPlaybackError");
        // A playback error is reported as a close with the error flag set to true, the same path
        // playVideo uses.
        PokktCustomNetworkVideoDelegate.onVideoClosed(context, tellalinConfig, true, network.getName());
    }

    @Override
    public void onRewardedVideoClosed(@NonNull String adUnitId) {
        Log.d(TAG, "onRewardedVideoClosed");
        PokktCustomNetworkVideoDelegate.onVideoClosed(context, tellalinConfig, false, network.getName());
    }

    @Override
    public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward moPubReward) {

        Log.d(TAG, "onRewardedVideoCompleted. Rewarded amount: " + moPubReward.getAmount());

        // Completion is reported before gratification. The reward amount comes from MoPub's reward
        // object.
        PokktCustomNetworkVideoDelegate.onVideoCompleted(context, tellalinConfig, network.getName());
        PokktCustomNetworkVideoDelegate.onVideoGratified(context, tellalinConfig, moPubReward.getAmount(), network.getName());
    }
}
