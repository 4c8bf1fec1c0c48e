/*
 * Adapts Unity Ads to the AdNetwork interface. initNetwork keeps the launcher activity, requires a
 * gameId and a rewardAmount in the custom data, and registers for lifecycle callbacks. After
 * leaving the lock it initializes UnityAds with this object as listener. cacheVideo and playVideo
 * depend only on UnityAds.canShow(). The rewardAmount string is parsed to a float whenever a
 * download completes or a reward is granted. The lifecycle callbacks keep UnityAds pointed at the
 * current instance of the launcher activity's class.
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
import com.app.pokktsdk.util.Logger;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

import java.util.HashMap;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
public class Unity3DAdNetwork implements AdNetwork, Application.ActivityLifecycleCallbacks, IUnityAdsListener{

	private static final String GAME_ID = "gameId";
	private static final String REWARD_AMOUNT = "rewardAmount";
	private static final String TAG = Unity3DAdNetwork.class.getName();
	/**
	 * Replaced on every initNetwork call, even one that returns early because init already ran,
	 * and again in onActivityCreated.
	 */
	private Activity launcherActivity = null;
	private TellalinConfig tellalinConfig = null;
	private Network network;
	private boolean isInitialized = false;
	private String gameId = "";
	/**
	 * Third-party user id from the config; playVideo sends it as the "sid" option.
	 */
	private String gamersIdKey ="";
	/**
	 * Kept as a string and parsed with Float.parseFloat when used; "10" is reported as 10.0f.
	 */
	private String rewardAmount = "";

	@Override
	public void initNetwork(Context context, TellalinConfig tellalinConfig, Network network) throws Exception {
		this.launcherActivity = (Activity) context;
		this.tellalinConfig = tellalinConfig;
		synchronized (Unity3DAdNetwork.class) {
			if (isInitialized) {
				Log.d(TAG,"Unity3DAdNetwork init network already initialized!!");
				// This return also skips UnityAds.init below, so the SDK is initialized at most
				// once per instance.
				return;
			}
			this.network = network;
			((Activity)context).getApplication().registerActivityLifecycleCallbacks(this);
			// A null network, null custom data or a missing key unregisters the callbacks and
			// throws.
			if (network != null 
					&& network.getCustomData() != null 
					&& extrasAreValid(network.getCustomData())) {
				gameId = network.getCustomData().get(GAME_ID);
				rewardAmount = network.getCustomData().get(REWARD_AMOUNT);
				Logger.d("Received data from server are GameId: " + gameId + ", RewardAmount:" + rewardAmount);
				gamersIdKey = tellalinConfig.getThirdPartyUserId();	
				isInitialized = true;
			} else {
				((Activity)context).getApplication().unregisterActivityLifecycleCallbacks(this);
				throw new Exception("Unity3DAdNetwork Init Configurations Error!");
			}
		}
		// Runs outside the lock and only after validation succeeded; debug mode is turned on.
		UnityAds.setDebugMode(true);
		UnityAds.init((Activity) context, gameId, this);
		UnityAds.setListener(this);
	}

	/**
	 * Only checks that the keys exist; the values are not checked here.
	 */
	private boolean extrasAreValid(Map<String, String> extras) {
		return extras.containsKey(GAME_ID) &&
				extras.containsKey(REWARD_AMOUNT);
	}

	@Override
	public void cacheVideo(Network network) throws Exception {
		// canShow() is read at call time; nothing is fetched on request.
		if (UnityAds.canShow()) {
			// cacheVideo has no catch, so a rewardAmount that can't be parsed propagates to the
			// caller as an exception.
			PokktCustomNetworkVideoDelegate.onDownloadCompleted(launcherActivity, tellalinConfig, network, Float.parseFloat(rewardAmount) , "0");
		} else {
			PokktCustomNetworkVideoDelegate.onDownloadFailed(launcherActivity, tellalinConfig, "Unity3DAd download failed", network);
		}
	}

	@Override
	public void playVideo() {
		try {
			// When nothing can be shown, this reports an error close and returns, like the
			// exception path.
			if (!UnityAds.canShow()) {			
				PokktCustomNetworkVideoDelegate.onVideoClosed(launcherActivity, tellalinConfig, true, network.getName());
				return;
			}
			// Show options: no offer screen, no open animation, sound on, device orientation off,
			// and the user id under "sid"; the zone is set just before show.
			Map<String, Object> optionsMap = new HashMap<String, Object>();
			optionsMap.put("noOfferScreen", true);
			optionsMap.put("openAnimated", false);
			optionsMap.put("sid", gamersIdKey);
			optionsMap.put("muteVideoSounds", false);
			optionsMap.put("useDeviceOrientationForVideo", false);
			UnityAds.setZone("rewardedVideoZone");
			UnityAds.show(optionsMap);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			PokktCustomNetworkVideoDelegate.onVideoClosed(launcherActivity, tellalinConfig, true, network.getName());
		}
	}
	
	@Override
	public void onActivityCreated(Activity activity, Bundle bundle) {

		Log.d(TAG, "activity create callback for activity "+activity+" and launcher was "+launcherActivity);
		try{

			// Any new activity of the launcher's class becomes the launcher; a failure here is
			// only logged.
			if (activity.getClass().getName().equals(launcherActivity.getClass().getName())) {
				Log.d(TAG, "Created Unity3DAdNetwork");
				//Changing activity for Unity Event Listeners to hook on to the  correct activity
				launcherActivity = activity;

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
		try{
			// Instance equality here, after onActivityCreated may have swapped in a new instance;
			// the listener is reset on every resume of any activity.
			if(activity.equals(launcherActivity)){
				UnityAds.changeActivity(launcherActivity);
			}				
			UnityAds.setListener(this);
		}catch (Exception e) {			
			Log.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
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

	@Override
	public void onHide() {
		// A close from the SDK is reported with the error flag false.
		PokktCustomNetworkVideoDelegate.onVideoClosed(launcherActivity, tellalinConfig, false, network.getName());
	}

	@Override
	public void onShow() {		
	}

	@Override
	public void onVideoStarted() {		
		PokktCustomNetworkVideoDelegate.onVideoDisplayed(launcherActivity, tellalinConfig, network.getName());
	}

	@Override
	public void onVideoCompleted(String rewardItemKey, boolean skippedCompletely) {
		// A full skip reports only onVideoSkipped with no reward; otherwise completion is followed
		// by a gratification of the parsed rewardAmount.
		if (skippedCompletely) {
			PokktCustomNetworkVideoDelegate.onVideoSkipped(launcherActivity, tellalinConfig, network.getName());
		} else {
			PokktCustomNetworkVideoDelegate.onVideoCompleted(launcherActivity, tellalinConfig, network.getName());
			PokktCustomNetworkVideoDelegate.onVideoGratified(launcherActivity, tellalinConfig, Float.parseFloat(rewardAmount), network.getName());
		}
	}

	@Override
	public void onFetchCompleted() {
		Log.d(TAG, "onFetchCompleted");	
	}

	@Override
	public void onFetchFailed() {
		Log.d(TAG, "onFetchFailed");
	}    
}
