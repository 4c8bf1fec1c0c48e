/*
 * Connects the AdColony SDK to the pokkt ad framework as a custom rewarded-video network.
 * initNetwork must run first. It checks the network's custom data, configures AdColony against the
 * launching activity and registers this object for activity lifecycle and AdColony callbacks.
 * cacheVideo then builds a v4vc ad for one zone and reports whether it is available, and playVideo
 * shows it. AdColony callbacks turn ad start, finish, skip and reward into
 * PokktCustomNetworkVideoDelegate calls, using the context, tellalinConfig and network saved at
 * init; lifecycle callbacks pause, resume or tear down AdColony only for the activity class that
 * ran the init.
 */
package com.tellalin.thirdparty;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.app.pokktsdk.AdNetwork;
import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.delegates.PokktCustomNetworkVideoDelegate;
import com.app.pokktsdk.model.Network;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;

import java.util.Map;

/**
 * One instance serves as the ad listener, the reward listener, the availability listener and the
 * lifecycle callback, so the same object is added to and removed from AdColony and the
 * Application.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class AdColonyNetwork implements AdNetwork, AdColonyAdListener,
		AdColonyV4VCListener, AdColonyAdAvailabilityListener,
		Application.ActivityLifecycleCallbacks {

	// AdColony constants
	public static final String CLIENT_OPTIONS_KEY = "clientOptions";
	/**
	 * Keys read from network.getCustomData(); extrasAreValid requires all four, plus
	 * CLIENT_OPTIONS_KEY, to be present.
	 */
	public static final String APP_ID_KEY = "appId";
	public static final String ALL_ZONE_IDS_KEY = "allZoneIds";
	public static final String ZONE_ID_KEY = "zoneId";
	private static final String TAG = AdColonyNetwork.class.getName();
	private static final String DEFAULT_CLIENT_OPTIONS = "version=1.0,store:google";
	private static final String DEFAULT_APP_ID = "YOUR_ADCOLONY_APP_ID";
	private static final String[] DEFAULT_ALL_ZONE_IDS = { "YOUR_ADCOLONY_ZONE_ID" };
	/**
	 * cacheVideo uses this zone only when the network's extras fail extrasAreValid.
	 */
	private static final String DEFAULT_ZONE_ID = "YOUR_ADCOLONY_ZONE_ID";

	/**
	 * Set on each cacheVideo call and set back to null when availability is lost or an ad attempt
	 * fails; playVideo reports an error close while it is null.
	 */
	private AdColonyV4VCAd v4vc_ad = null;
	/**
	 * Lifecycle callbacks compare class names, so any activity of this class matches, not only the
	 * instance that ran initNetwork.
	 */
	private String activityClassName = null;
	private Context context = null;
	private TellalinConfig tellalinConfig = null;
	private Network network = null;

	/**
	 * Set to true only at the end of a full init; onActivityDestroyed sets it back to false.
	 */
	private boolean isInitialized = false;

	@Override
	public void initNetwork(Context context, TellalinConfig tellalinConfig,
			Network network) throws Exception {

		Log.d(TAG, "AdColony init network called!!");

		// Updated on every call, even when already initialized, while context and network keep the
		// values from the init that ran the block.
		this.tellalinConfig = tellalinConfig;

		// Init the sdk if not already done
		synchronized (AdColonyNetwork.class) {
			if (isInitialized) {
				Log.d(TAG, "AdColony Init Network Already Initialized!!");
			} else {
				// context must be an Activity: the casts below throw ClassCastException otherwise.
				this.context = context;
				// Registration happens before the extras are checked. If the check throws, it is
				// undone, isInitialized stays false and the next call runs this whole block again.
				activityClassName = ((Activity) context).getClass().getName();
				this.network = network;

				((Activity) context).getApplication()
						.registerActivityLifecycleCallbacks(this);

				String adColonyClientOptions = DEFAULT_CLIENT_OPTIONS;
				String adColonyAppId = DEFAULT_APP_ID;
				String[] adColonyAllZoneIds = DEFAULT_ALL_ZONE_IDS;

				if (!extrasAreValid(network)) {
					((Activity) context).getApplication().unregisterActivityLifecycleCallbacks(this);
					throw new Exception("AdColony Init Configurations Error!");
				} else {
					Log.d(TAG,
							"AdColony Init Network Extras Are Valid!!");
					// The custom-data values replace the defaults, so when the check passes the
					// defaults never reach configure.
					adColonyClientOptions = network.getCustomData()
							.get(CLIENT_OPTIONS_KEY);
					adColonyAppId = network.getCustomData().get(APP_ID_KEY);
					// A value such as "z1,z2" gives {"z1", "z2"}. Spaces are kept, so "z1, z2"
					// gives " z2".
					adColonyAllZoneIds = extractAllZoneIds(network
							.getCustomData());
				}

				Log.d(TAG, "AdColony Init Network Calling Configure !!");
				// Configure runs before the listeners are added, against the same activity whose
				// class name was saved.
				AdColony.configure((Activity) context, adColonyClientOptions,
						adColonyAppId, adColonyAllZoneIds);
				// On devices AdColony does not treat as tablets, the launching activity is locked
				// to portrait.
				if (!AdColony.isTablet()) {
					Log.d(TAG, "AdColony Init Network Table Config!!");
					((Activity) context)
							.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}

				Log.d(TAG, "AdColony Init Network Adding v4vc Listener!!");
				AdColony.addV4VCListener(this);
				Log.d(TAG,
						"AdColony Init Network Adding Ad Availability Listener !!");
				AdColony.addAdAvailabilityListener(this);

				Log.d(TAG, "AdColony Init Network Initialized !!");
				// Set only after configure and both listener registrations have returned.
				isInitialized = true;
			}
		}
	}

	private boolean extrasAreValid(Network network) {

		// ZONE_ID_KEY is required here even though initNetwork does not read it; cacheVideo does.
		return network != null
				&& network.getCustomData() != null
				&& network.getCustomData().containsKey(CLIENT_OPTIONS_KEY)
				&& network.getCustomData().containsKey(APP_ID_KEY)
				&& network.getCustomData().containsKey(ALL_ZONE_IDS_KEY)
				&& network.getCustomData().containsKey(ZONE_ID_KEY);
	}

	private String[] extractAllZoneIds(Map<String, String> serverExtras) {
		return serverExtras.get(ALL_ZONE_IDS_KEY).split(",");
	}

	@Override
	public void cacheVideo(Network network) {

		Log.d(TAG, "AdColony cache video called!!");

		String mZoneId = DEFAULT_ZONE_ID;
		if (extrasAreValid(network)) {
			mZoneId = network.getCustomData().get(ZONE_ID_KEY);
		}

		// The status string decides the outcome: only "active", in any case, counts as ready.
		String adColonyStatus = AdColony.statusForZone(mZoneId);
		// A fresh ad object replaces any earlier one on every call, whatever the status.
		v4vc_ad = new AdColonyV4VCAd(mZoneId).withListener(this);

		Log.d(TAG, "AdColony ad zone " + mZoneId + " has status "
				+ adColonyStatus + " !!");

		if ("active".equalsIgnoreCase(adColonyStatus)) {

			Log.d(TAG, "AdColony ad is available !!");

			int reward = v4vc_ad.getRewardAmount();
			Log.d(TAG, "AdColony ad is available and reward is " + reward);
			Log.d(TAG,
					"AdColony ad is available and calling download completed !!");
			// The reward amount read from the new ad is reported with the download result.
			PokktCustomNetworkVideoDelegate.onDownloadCompleted(context,
					tellalinConfig, network, reward, "0");

		} else {
			PokktCustomNetworkVideoDelegate
					.onDownloadFailed(
							context,
							tellalinConfig,
							"AdColony Ad is Not Active",
							network);
		}

		Log.d(TAG, "AdColony cache video finished!!");
	}

	/**
	 * If the ad is missing, not ready or has no views left, an error close is reported to the
	 * delegate, as for an exception.
	 */
	@Override
	public void playVideo() {

		Log.d(TAG, "AdColony play video called!!");

		try {
			
			Log.d(TAG, "AdColony play video called ad is not null "+ (v4vc_ad!=null));
			if(v4vc_ad!=null)
			{
				Log.d(TAG, "AdColony play video called ad is ready "+ v4vc_ad.isReady());
				Log.d(TAG, "AdColony play video called ad has available views "+ v4vc_ad.getAvailableViews());
			}
			// All three conditions must hold; getAvailableViews of 0 means nothing is left to
			// show.
			if (v4vc_ad != null && v4vc_ad.isReady()
					&& v4vc_ad.getAvailableViews() != 0) {
				Log.d(TAG,
						"AdColony play video called as v4vc ad is available and ready !!");
				v4vc_ad.show();
			} else {
				Log.d(TAG, "AdColony play video error .. ad is not ready");
				// network is the one saved at init, so this throws if init never completed; that
				// exception is caught below and leads to the same error close.
				PokktCustomNetworkVideoDelegate.onVideoClosed(context, tellalinConfig,
						true, network.getName());
			}

		} catch (Exception exception) {
			Log.e(TAG, "Play Video Failed", exception);
			PokktCustomNetworkVideoDelegate.onVideoClosed(context, tellalinConfig,
					true, network.getName());
		}

	}

	@Override
	public void onAdColonyAdAvailabilityChange(boolean available, String zone_id) {

		Log.d(TAG, "onAdColonyAdAvailabilityChange: " + available + " , "
				+ zone_id);

		// A null ad means no cacheVideo has run or the ad was cleared, so the change is only
		// logged.
		if (v4vc_ad != null) {
			if (available) {
				int reward = v4vc_ad.getRewardAmount();
				Log.d(TAG, "AdColony ad is available and reward is " + reward);
			} else {
				String adColonyError = "No Campaigns from AdColony";
				Log.d(TAG, "Could not show ad from AdColony for reason: "
						+ adColonyError);
				// Clearing the ad makes the next playVideo report an error close instead of
				// showing it.
				v4vc_ad = null;
			}
		} else {
			Log.d(TAG, "AdColony is not the current network ");
		}
	}

	@Override
	public void onAdColonyAdAttemptFinished(AdColonyAd ad) {

		Log.d(TAG, "onAdColonyAdAttemptFinished");

		try {

			// For a shown ad, the skipped or completed event is sent before the close event, and
			// that close carries false for error.
			if (ad.shown()) {
				Log.d(TAG, "onAdColonyAdAttemptFinished ad was shown !!");
				if (ad.skipped() || ad.canceled()) {
					Log.d(TAG,
							"onAdColonyAdAttemptFinished ad is skipped or cancelled !!");
					PokktCustomNetworkVideoDelegate.onVideoSkipped(context,
							tellalinConfig, network.getName());
				} else {
					Log.d(TAG,
							"onAdColonyAdAttemptFinished ad is completely watched !!");
					PokktCustomNetworkVideoDelegate.onVideoCompleted(context,
							tellalinConfig, network.getName());
				}
				Log.d(TAG,
						"onAdColonyAdAttemptFinished ad is closed now !!");
				PokktCustomNetworkVideoDelegate.onVideoClosed(context,
						tellalinConfig, false, network.getName());
			} else if (ad.notShown()) {
				String adColonyError = "Video Download Error";
				if (ad.noFill()) {
					adColonyError = "No Campaigns from AdColony";
				}
				Log.d(TAG, "Could not show ad from AdColony for reason: "
						+ adColonyError);
				v4vc_ad = null;
				PokktCustomNetworkVideoDelegate.onVideoClosed(context, tellalinConfig,
						true, network.getName());

			}
		} catch (Exception exception) {
			Log.e(TAG, "Ad Attempt failed");
			// An exception here clears the ad but sends no close event to the delegate.
			v4vc_ad = null;
		}
	}

	@Override
	public void onAdColonyAdStarted(AdColonyAd ad) {
		Log.d(TAG, "onAdColonyAdStarted called!!");
		// Sent when AdColony starts playing, before the attempt-finished and reward callbacks.
		PokktCustomNetworkVideoDelegate.onVideoDisplayed(context, tellalinConfig,
				network.getName());
	}

	@Override
	public void onAdColonyV4VCReward(AdColonyV4VCReward adColonyV4VCReward) {

		Log.d(TAG, "onAdColonyV4VCReward called!!");

		try {
			// Only successful rewards reach onVideoGratified, with AdColony's amount. Failed
			// rewards are ignored without a log.
			if ((adColonyV4VCReward).success()) {
				Log.d(TAG, "onAdColonyV4VCReward is success !!");
				Log.d(TAG,
						"onAdColonyV4VCReward video gratified is gettig called !!");
				PokktCustomNetworkVideoDelegate.onVideoGratified(context,
						tellalinConfig, adColonyV4VCReward.amount(),
						network.getName());
			}
		} catch (Exception exception) {
			Log.e(TAG, "Gratify failed");
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

		Log.d(TAG, "activity created callback for activity " + activity
				+ " and launcher was " + activityClassName);
	}

	@Override
	public void onActivityStarted(Activity activity) {
		Log.d(TAG, "activity started callback for activity " + activity
				+ " and launcher was " + activityClassName);
	}

	@Override
	public void onActivityResumed(Activity activity) {

		Log.d(TAG, "activity resume callback for activity " + activity
				+ " and launcher was " + activityClassName);

		try {
			// Only the activity class that ran initNetwork resumes AdColony, and the current
			// activity is passed in.
			if ((activity.getClass().getName()).equals(activityClassName)) {
				Log.d(TAG, "Resumed AdColony");
				AdColony.resume(activity);
			}
		} catch (Exception exception) {
			Log.e(TAG, "Resume failed");
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {

		Log.d(TAG, "activity pause callback for activity " + activity
				+ " and launcher was " + activityClassName);

		try {
			// Pausing uses the same class match as resume, so other activities in the app leave
			// AdColony running.
			if ((activity.getClass().getName()).equals(activityClassName)) {
				Log.d(TAG, "Paused AdColony");
				AdColony.pause();
			}
		} catch (Exception exception) {
			Log.e(TAG, "Pause failed");
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		Log.d(TAG, "activity stopped callback for activity " + activity
				+ " and launcher was " + activityClassName);

	}

	@Override
	public void onActivitySaveInstanceState(Activity activity,
			Bundle outState) {
		Log.d(TAG, "activity save instance callback for activity " + activity
				+ " and launcher was " + activityClassName);

	}

	@Override
	public void onActivityDestroyed(Activity activity) {

		Log.d(TAG, "activity destroyed callback for activity " + activity
				+ " and launcher was " + activityClassName);

		try {
			// This drops the AdColony listeners and the lifecycle callbacks, so the next
			// initNetwork, for the recreated activity, sets them up again.
			if ((activity.getClass().getName()).equals(activityClassName)) {
				Log.d(TAG, "Destroyed AdColony");
				// Any video in progress is cancelled before the listeners are removed.
				AdColony.cancelVideo();
				AdColony.removeAdAvailabilityListener(this);
				AdColony.removeV4VCListener(this);
				activity.getApplication().unregisterActivityLifecycleCallbacks(this);
				isInitialized = false;
			}
		} catch (Exception exception) {
			Log.e(TAG, "Cleanup failed");
		}

	}

}
