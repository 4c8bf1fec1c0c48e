/*
 * Connects the Supersonic rewarded-video SDK to the Tellalin delegate. initNetwork stores the
 * activity and network and reads the app key from custom data. It then takes the Supersonic
 * instance from the factory, installs the listener field and starts rewarded-video initialization
 * with the app key and the third-party user id. cacheVideo never loads anything; it reports
 * success or failure from the current availability. playVideo shows a video when one is available.
 * The anonymous listener forwards display, close, completion and reward events, and it undoes
 * initialization when init fails.
 */
package com.tellalin.thirdparty;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.app.pokktsdk.AdNetwork;
import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.delegates.PokktCustomNetworkVideoDelegate;
import com.app.pokktsdk.model.Network;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.RewardedVideoListener;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

/**
 * Adapter that feeds Supersonic rewarded-video events into the Tellalin delegate. Only resume and
 * pause are forwarded to Supersonic.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class SupersonicNetwork implements AdNetwork, Application.ActivityLifecycleCallbacks {
    private static final String TAG = "TELLALIN_SUPERSONIC";
    private String activityClassName = null;
    private Context context = null; //Activity Context
    private TellalinConfig tellalinConfig = null;
    /**
     * Assigned only in initNetwork. cacheVideo, playVideo and the resume and pause callbacks all
     * call it, so they depend on initNetwork having run first.
     */
    private Supersonic supersonic;
    private Network network;
    private static final String APP_KEY = "appKey";
    private String appKey = "";
    private String userId = "";
    /**
     * Flag showing that the init function is called once
     */
    private boolean isInitialized = false;

    @Override
    public void initNetwork(Context context, TellalinConfig tellalinConfig, Network network) throws Exception {
        this.tellalinConfig = tellalinConfig;

        // The lock is taken on the class object, so concurrent initNetwork calls on any instance
        // are serialized, while the initialized flag is kept per instance.
        synchronized (SupersonicNetwork.class) {
            if (isInitialized) {
                Log.d(TAG, "SupersonicNetwork init network already initialized!!");
                return;
            }
            this.context = context;
            activityClassName = ((Activity) context).getClass().getName();
            // The network is stored at init. The listener callbacks and playVideo report under
            // this network, not the one later passed to cacheVideo.
            this.network = network;
            ((Activity) context).getApplication().registerActivityLifecycleCallbacks(this);

            // The network's custom data must contain the "appKey" key, otherwise initialization
            // fails with an exception.
            if (network == null || network.getCustomData() == null || !network.getCustomData().containsKey(APP_KEY)) {
                ((Activity) context).getApplication().unregisterActivityLifecycleCallbacks(this);
                throw new Exception("SupersonicNetwork Init Configurations Error!");
            }
            appKey = network.getCustomData().get(APP_KEY);
            isInitialized = true;
        }

        userId = tellalinConfig.getThirdPartyUserId();
        supersonic = SupersonicFactory.getInstance();

        // The listener is installed before initRewardedVideo, so that init success or failure
        // callbacks can reach it.
        supersonic.setRewardedVideoListener(mRewardedVideoListener);
        supersonic.initRewardedVideo((Activity) context, appKey, userId);
    }

    @Override
    public void cacheVideo(Network network) throws Exception {
        Log.i(TAG, "Cache Video Called");

        // Example: if cacheVideo runs before Supersonic has a video ready, it reports failure at
        // once and does not retry. Only a later call that finds a video available reports
        // completion.
        if (supersonic.isRewardedVideoAvailable()) {
            PokktCustomNetworkVideoDelegate.onDownloadCompleted(context, tellalinConfig, network, 0, "0");
        } else {
            PokktCustomNetworkVideoDelegate.onDownloadFailed(context, tellalinConfig, "Supersonic download failed", network);
        }
    }

    @Override
    public void playVideo() {

        Log.i(TAG, "Play Video Called");

        try {
            // When no video is available, nothing is shown and the play is reported as failed.
            if (supersonic.isRewardedVideoAvailable()) {
                supersonic.showRewardedVideo();
            } else {
                PokktCustomNetworkVideoDelegate.onVideoClosed(context, tellalinConfig, true, network.getName());
            }
        } catch (Exception e) {
            Log.e(TAG, "Play Video Failed", e);
            PokktCustomNetworkVideoDelegate.onVideoClosed(context, tellalinConfig, true, network.getName());
        }
    }

    /**
     * Created with the adapter, so it already exists when initNetwork passes it to Supersonic.
     */
    RewardedVideoListener mRewardedVideoListener = new RewardedVideoListener() {

        @Override
        public void onRewardedVideoInitSuccess() {
            Log.d(TAG, "onRewardedVideoInitSuccess");
        }

        @Override
        public void onRewardedVideoInitFail(SupersonicError supersonicError) {

            Log.d(TAG, "onRewardedVideoInitFail : " + supersonicError.toString());

            // An init failure is reported through the download-failure path, and the next
            // initNetwork starts the SDK again.
            isInitialized = false;
            ((Activity) context).getApplication().unregisterActivityLifecycleCallbacks(SupersonicNetwork.this);
            PokktCustomNetworkVideoDelegate.onDownloadFailed(context, tellalinConfig, supersonicError.toString(), network);
        }

        @Override
        public void onRewardedVideoAdOpened() {
            Log.d(TAG, "onRewardedVideoAdOpened");
            PokktCustomNetworkVideoDelegate.onVideoDisplayed(context, tellalinConfig, network.getName());
        }

        @Override
        public void onRewardedVideoAdClosed() {
            Log.d(TAG, "onRewardedVideoAdClosed");
            PokktCustomNetworkVideoDelegate.onVideoClosed(context, tellalinConfig, false, network.getName());
        }

        // Availability changes are ignored, because cacheVideo and playVideo query availability
        // directly when they are called.
        @Override
        public void onVideoAvailabilityChanged(boolean available) {
        }

        // Only logged. The display is reported from onRewardedVideoAdOpened.
        @Override
        public void onVideoStart() {
            Log.d(TAG, "onVideoStart");
        }

        @Override
        public void onVideoEnd() {
            Log.d(TAG, "onVideoEnd");
            // The end of a video is reported as its completion; ad closed reports the close.
            PokktCustomNetworkVideoDelegate.onVideoCompleted(context, tellalinConfig, network.getName());
        }

        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {

            String rewardName = placement.getRewardName();
            // Only the amount is passed to the delegate; the reward name is logged.
            int rewardAmount = placement.getRewardAmount();
            Log.d(TAG, "onRewardedVideoAdRewarded: rewardName=" + rewardName + ", rewardAmount=" + rewardAmount);

            PokktCustomNetworkVideoDelegate.onVideoGratified(context, tellalinConfig, rewardAmount, network.getName());
        }

        @Override
        public void onRewardedVideoShowFail(SupersonicError supersonicError) {
            Log.e(TAG, supersonicError.getErrorMessage());
            // A show failure is reported as a download failure, not as a close, so the delegate
            // receives no onVideoClosed for this attempt.
            PokktCustomNetworkVideoDelegate.onDownloadFailed(context, tellalinConfig, supersonicError.getErrorMessage(), network);
        }
    };

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

        try {
            // Compares against the init activity's class, the same value as activityClassName, and
            // resumes using the activity that resumed.
            if (activity.getClass().getName().equals(this.context.getClass().getName())) {
                Log.d(TAG, "Resumed Supersonic");
                supersonic.onResume(activity);
            }
        } catch (Exception es) {
            Log.e(TAG, es.getMessage(), es);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

        try {
            // Pause matches by the stored class name. A match passes the paused activity itself to
            // Supersonic.
            if (activity.getClass().getName().equals(this.activityClassName)) {
                Log.d(TAG, "Paused Supersonic");
                supersonic.onPause(activity);
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
