/*
 * Adapts the Vungle publisher SDK to the AdNetwork interface. initNetwork requires an appId,
 * initializes the shared VunglePub object and adds this class as its event listener. Ad
 * availability is tracked only through onAdPlayableChanged into isAdAvailable, and cacheVideo
 * reports whatever that flag holds. For activities of the init activity's class, lifecycle
 * callbacks add the listener on create, forward resume and pause, and remove the listener on
 * destroy. Ad start, end, unavailability and view results are passed on to
 * PokktCustomNetworkVideoDelegate.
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
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
public class VungleNetwork implements AdNetwork, EventListener, Application.ActivityLifecycleCallbacks {

	private static final String TAG = VungleNetwork.class.getName();
	private Context context = null;
	/**
	 * Activities are matched by this class name, so a recreated instance of the same class is
	 * still handled.
	 */
	private String targetClassname = null;
	private TellalinConfig tellalinConfig = null;
	private boolean isInitialized = false;
	private Network network = null;
	/**
	 * Obtained once, when this object is constructed.
	 */
	final VunglePub vunglePub = VunglePub.getInstance();
	/**
	 * Starts false and changes only in SDK callbacks, so cacheVideo fails until
	 * onAdPlayableChanged(true) arrives.
	 */
	private boolean isAdAvailable = false;

	@Override
	public void initNetwork(Context context, TellalinConfig tellalinConfig, Network network) throws Exception {
		Log.i(TAG, "Vungle init network called!!");
		this.tellalinConfig = tellalinConfig;
		synchronized (VungleNetwork.class) {
			// The check and set of isInitialized runs under a lock on the class object; a repeat
			// call after success still replaces tellalinConfig.
			if (isInitialized) {
				Log.i(TAG, "Vungle init network already initialized!!");
			} else {
				this.context = context;
				targetClassname = ((Activity) context).getClass().getName();
				this.network = network;
				((Activity) context).getApplication().registerActivityLifecycleCallbacks(this);
				// Without an appId, the callbacks registered just above are removed before the
				// throw.
				if (network != null && network.getCustomData() != null && network.getCustomData().containsKey("appId")) {
					String appId = network.getCustomData().get("appId");
					vunglePub.init(context, appId);
					vunglePub.addEventListeners(this);
					Log.i(TAG, "Vungle init network initialized !!");
					isInitialized = true;
				} else {
					((Activity) context).getApplication().unregisterActivityLifecycleCallbacks(this);
					throw new Exception("Vungle Init Configurations Error!");
				}
			}
		}
	}

	@Override
	public void cacheVideo(Network network) {
		Log.i(TAG, "Cache video called!!");
		// Nothing is requested here; the result depends only on the last playability event.
		if(isAdAvailable) {
			PokktCustomNetworkVideoDelegate.onDownloadCompleted(context, tellalinConfig, network, 0f, "0");
		} else {
			PokktCustomNetworkVideoDelegate.onDownloadFailed(context, tellalinConfig, "Cache Video Failed", network);
		}		
	}

	@Override
	public void playVideo() {
		Log.i(TAG, "Vungle play video called!!");
		try {
			// A fresh incentivized config is built for each play, carrying the user id and the
			// early-close dialog text.
			final AdConfig overrideConfig = new AdConfig();
			overrideConfig.setIncentivized(true) ;
			overrideConfig.setIncentivizedUserId(tellalinConfig.getThirdPartyUserId());
			overrideConfig.setIncentivizedCancelDialogTitle("Careful!");
			overrideConfig.setIncentivizedCancelDialogBodyText("If the video isn't completed you won't get your reward! Are you sure you want to close early?");
			overrideConfig.setIncentivizedCancelDialogCloseButtonText("Close");
			overrideConfig.setIncentivizedCancelDialogKeepWatchingButtonText("Keep Watching");
			vunglePub.playAd(overrideConfig);	
		} catch (Exception e) {
			Log.e(TAG, "Play Video Failed", e);
			// Only an exception thrown by playAd is reported as an error close; ad results
			// otherwise arrive through the listener methods.
			PokktCustomNetworkVideoDelegate.onVideoClosed(context, tellalinConfig, true, network.getName());
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle bundle) {
		try {
			if (activity.getClass().getName().equals(targetClassname)) {
				Log.d(TAG, "Created Vungle");
				// Re-adds the listener for a new instance of the launcher class;
				// onActivityDestroyed removes it with the same class-name test.
				vunglePub.addEventListeners(this);
			}
		} catch(Exception e) {
			Log.e(TAG, "Create failed");
		}	
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
		try {
			if (activity.getClass().getName().equals(targetClassname)) {
				Log.d(TAG, "Resumed Vungle");
				// Resume and pause are forwarded only for the launcher's class, and failures are
				// only logged.
				vunglePub.onResume();
			}
		} catch(Exception e) {
			Log.e(TAG, "Resume failed");
		}		
	}

	@Override
	public void onActivityPaused(Activity activity) {
		try {
			if (activity.getClass().getName().equals(targetClassname)) {
				Log.d(TAG, "Paused Vungle");
				vunglePub.onPause();
			}
		} catch(Exception e) {
			Log.e(TAG, "Pause failed");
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
		try {
			if (activity.getClass().getName().equals(targetClassname)) {
				Log.d(TAG, "Destroyed Vungle");
				vunglePub.removeEventListeners(this);
			}
		} catch(Exception e) {
			Log.e(TAG, "Destroyed failed");
		}	
	}

	@Override
	public void onAdEnd(boolean wasSuccessfulView) {
		Log.i(TAG,"Vungle adHidden !!");
		// The close is reported with the error flag false whatever wasSuccessfulView is.
		PokktCustomNetworkVideoDelegate.onVideoClosed(context, tellalinConfig, false, network.getName());
	}

	@Override
	public void onAdStart() {
		Log.i(TAG, "Vungle videoPlaybackBegan !");
		PokktCustomNetworkVideoDelegate.onVideoDisplayed(context, tellalinConfig, network.getName());		
	}

	@Override
	public void onAdUnavailable(String reason) {
		Log.i(TAG, "Failed to receive ad from Vungle for reason: " + reason);
		// Clears availability at once, so a later cacheVideo also fails, and passes the SDK's
		// reason on as the failure message.
		isAdAvailable = false;
		PokktCustomNetworkVideoDelegate.onDownloadFailed(context, tellalinConfig, reason, network);
	}

	@Override
	public void onAdPlayableChanged(boolean isAdPlayable) {
		Log.i(TAG, "Vungle Ad Available " + isAdPlayable);
		isAdAvailable = isAdPlayable;
	}

	@Override
	public void onVideoView(boolean isCompletedView, int watchedMillis,	int videoDurationMillis) {
		Log.i(TAG, "Vungle videoPlaybackEnded!! Duration Viewed :" +watchedMillis + " fullywatched: " + isCompletedView);
		// A full view reports completion and a partial view reports a skip; no gratification is
		// reported anywhere in this class.
		if(isCompletedView) {
			PokktCustomNetworkVideoDelegate.onVideoCompleted(context, tellalinConfig, network.getName());
		} else {
			PokktCustomNetworkVideoDelegate.onVideoSkipped(context, tellalinConfig, network.getName());
		}

	}
}
