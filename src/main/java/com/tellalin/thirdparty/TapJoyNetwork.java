/*
 * Adapts the Tapjoy SDK to the AdNetwork interface and reports its results to
 * PokktCustomNetworkVideoDelegate. initNetwork checks the custom data for an SDK key and a
 * placement name, hooks into activity lifecycle callbacks and starts an asynchronous
 * Tapjoy.connect. A successful connect creates a placement, requests its content and installs the
 * global earned-currency, view and video listeners. cacheVideo and playVideo only read the current
 * placement's available and ready flags. That placement is replaced when a request succeeds, when
 * content becomes ready and after content is dismissed, so nothing can be cached or shown until
 * the connect has succeeded.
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
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJEarnedCurrencyListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJVideoListener;
import com.tapjoy.TJViewListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

/**
 * Tapjoy SDK network class
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
public class TapJoyNetwork implements AdNetwork, Application.ActivityLifecycleCallbacks, TJGetCurrencyBalanceListener, TJPlacementListener {

	/**
	 * Keys that initNetwork reads from the network's custom data; both must be present or init
	 * throws.
	 */
	private static final String PLACEMENT_NAME = "placement_name";
	private static final String SDK_KEY = "sdkKey";
	/**
	 * Null until onConnectSuccess runs; after that it is swapped by onRequestSuccess,
	 * onContentReady and onContentDismiss, and read by cacheVideo and playVideo.
	 */
	private TJPlacement directPlayPlacement;
	/**
	 * Lifecycle callbacks match activities by this class name rather than by instance, so a
	 * recreated activity of the same class still forwards start and stop.
	 */
	private String activityClassName = null;
	private Context context = null;
	private TellalinConfig tellalinConfig = null;
	private Network network = null;
	private boolean isInitialized = false;
	private static final String TAG = "TELLALIN_TAPJOY";
	/**
	 * Static, so every instance shares it; the last initNetwork that passes validation sets it,
	 * and each TJPlacement built later uses it.
	 */
	private static String placementName = "";

	@Override
	public void initNetwork(Context context, TellalinConfig tellalinConfig, Network network) throws Exception {
		this.tellalinConfig = tellalinConfig;
		// The check and set of isInitialized runs under a lock on the class object.
		synchronized (TapJoyNetwork.class) {
			if (isInitialized) { 
				Log.d(TAG, "TapJoyNetwork init network already initialized!!");
			} else {
				this.context = context;
				// The cast throws ClassCastException for a non-Activity context, before any
				// callback is registered.
				activityClassName = ((Activity) context).getClass().getName();
				// Lifecycle callbacks are registered before the custom data is checked, so a call
				// that throws unregisters them first.
				this.network = network;
				((Activity) context).getApplication().registerActivityLifecycleCallbacks(this);
				// A null network, null custom data or a missing sdkKey all take the else branch,
				// which unregisters and throws.
				if (network != null && network.getCustomData() != null && network.getCustomData().containsKey(SDK_KEY)) {
					String sdkKey = network.getCustomData().get(SDK_KEY);
					if (!network.getCustomData().containsKey(PLACEMENT_NAME)) {
						((Activity) context).getApplication().unregisterActivityLifecycleCallbacks(this);
						throw new Exception("TapJoyNetwork Init Configurations Error!");
					}
					placementName = network.getCustomData().get(PLACEMENT_NAME);
					// This is set before the connect result arrives; onConnectFail reports a failed
					// connect and clears it, so a later initNetwork connects again.
					isInitialized = true;
					// Connect options turn on Tapjoy logging and pass the third-party user id from
					// the config.
					Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
					connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");
					connectFlags.put("TJC_OPTION_USER_ID", tellalinConfig.getThirdPartyUserId());
					// The application context is passed, while lifecycle forwarding still uses the
					// activity; the result arrives later through the listener below.
					Tapjoy.connect(context.getApplicationContext(), sdkKey, connectFlags,
							new TJConnectListener() {
								@Override
								public void onConnectSuccess() {
									// The anonymous listener forwards to the outer class's public
									// methods of the same purpose.
									TapJoyNetwork.this.onConnectSuccess();

								}

								@Override
								public void onConnectFailure() {
									TapJoyNetwork.this.onConnectFail();
								}
							});
				} else { 
					((Activity) context).getApplication().unregisterActivityLifecycleCallbacks(this);
					throw new Exception("TapJoyNetwork Init Configurations Error!");
				}
			}
		}
	}

	@Override
	public void cacheVideo(final Network network) {
		Log.i(TAG, "Cache Video Called");
		try {
			if(directPlayPlacement != null) {
				// Both flags must be true; content that is available but still loading counts as a
				// failed download.
				if(directPlayPlacement.isContentAvailable() && directPlayPlacement.isContentReady()) {
					// Success is reported with 0f and "0" as the last two arguments.
					PokktCustomNetworkVideoDelegate.onDownloadCompleted(context, tellalinConfig, network, 0f, "0");
				} else {
					Log.i(TAG, "Content Not Ready");
					PokktCustomNetworkVideoDelegate.onDownloadFailed(context, tellalinConfig, "TapJoy Download Failed", network);
				}
			} else {							
				Log.i(TAG, "Placement is null");
				PokktCustomNetworkVideoDelegate.onDownloadFailed(context, tellalinConfig, "TapJoy Download Failed", network);
			}
		} catch (Exception e) {
			// Any exception, including one thrown by onDownloadCompleted itself, ends in a
			// download-failure report.
			Log.e(TAG, e.getMessage(), e);
			PokktCustomNetworkVideoDelegate.onDownloadFailed(context, tellalinConfig, "TapJoy download Failed", network);
		}

	}

	@Override
	public void playVideo() {		
		Log.i(TAG, "Play Video Called");			
		try {
			// Same readiness test as cacheVideo; when it fails, a close with the error flag true
			// is reported instead of showing anything.
			boolean isVideoAvailable = (directPlayPlacement != null && directPlayPlacement.isContentAvailable() && directPlayPlacement.isContentReady());			
			if(isVideoAvailable) {			
				directPlayPlacement.showContent();				
			} else {					 
				PokktCustomNetworkVideoDelegate.onVideoClosed(context, tellalinConfig, true, network.getName());
			}
		} catch(Exception e) {
			Log.e(TAG, "Play Video Failed", e);
			PokktCustomNetworkVideoDelegate.onVideoClosed(context, tellalinConfig, true, network.getName());
		}
		
	}
	
	@Override
	public void onActivityCreated(Activity activity, Bundle bundle) {
	}

	@Override
	public void onActivityStarted(Activity activity) { 
		try {
			// The name is set before this object is registered, so only activities of the init
			// activity's class reach Tapjoy.onActivityStart.
			if (activity.getClass().getName().equals(activityClassName)) {
				Log.d(TAG, "Started tapJoy");
				Tapjoy.onActivityStart(activity);

			}
		} catch(Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {		
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) { 
		try {
			if (activity.getClass().getName().equals(activityClassName)) {
				Log.d(TAG, "Stopped TapJoy");
				// Paired with onActivityStarted, using the same class-name test.
				Tapjoy.onActivityStop(activity);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}		
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {		
	}

	@Override
	public void onActivityDestroyed(Activity activity) {		
	}

	public void onConnectSuccess() {		
		// This object is the placement listener, so the result of requestContent comes back
		// through onRequestSuccess, onRequestFailure and onContentReady.
		directPlayPlacement = new TJPlacement(context, placementName, this);
		directPlayPlacement.requestContent();


		// These Tapjoy listeners are installed on every connect success; the amount from the SDK
		// is passed unchanged as the gratified reward.
		Tapjoy.setEarnedCurrencyListener(new TJEarnedCurrencyListener() {
			@Override
			public void onEarnedCurrency(String currencyName, int amount) {
				Log.i(TAG, "Tapjoy Earned " + amount + " " + currencyName);
				PokktCustomNetworkVideoDelegate.onVideoGratified(context, tellalinConfig, amount, network.getName());
			}
		});

		Tapjoy.setTapjoyViewListener(new TJViewListener() {			
			@Override
			public void onViewWillOpen(int viewType) {
			}

			@Override
			public void onViewWillClose(int viewType) {
			}

			@Override
			public void onViewDidOpen(int viewType) {				
			}

			@Override
			public void onViewDidClose(int viewType) {				
				// The balance request is answered in onGetCurrencyBalanceResponse, which only logs
				// it; the close is then reported with the error flag false.
				Tapjoy.getCurrencyBalance(TapJoyNetwork.this);
				PokktCustomNetworkVideoDelegate.onVideoClosed(context, tellalinConfig, false, network.getName());
			}
		});

		Tapjoy.setVideoListener(new TJVideoListener() { 

			@Override
			public void onVideoStart() {
				Log.i(TAG, "video has started");
				PokktCustomNetworkVideoDelegate.onVideoDisplayed(context, tellalinConfig, network.getName());
			}

			@Override
			public void onVideoError(int statusCode) {
				Log.i(TAG, "there was an error with the video: " + statusCode);
				// A playback error is reported as a download failure, not as a close.
				PokktCustomNetworkVideoDelegate.onDownloadFailed(context, tellalinConfig, "TapJoy download failed", network);
			}

			@Override
			public void onVideoComplete() {
				Log.i(TAG, "video has completed");
				// Completion triggers a balance query as well as the completed report; any reward
				// comes separately through onEarnedCurrency.
				Tapjoy.getCurrencyBalance(TapJoyNetwork.this);
				PokktCustomNetworkVideoDelegate.onVideoCompleted(context, tellalinConfig, network.getName());
			}
		});		
	}

	public void onConnectFail() {
		Log.e(TAG, "Tapjoy connect call failed");
		// Clearing the flag and unregistering undo what initNetwork set up, so the next
		// initNetwork registers and connects again.
		isInitialized = false;
		((Activity) context).getApplication().unregisterActivityLifecycleCallbacks(this);
		// The network stored at init is passed, so this failure is tied to that network.
		PokktCustomNetworkVideoDelegate.onDownloadFailed(context, tellalinConfig, "TapJoy connection failed", network);
	}

	@Override
	public void onGetCurrencyBalanceResponse(String currencyName, int balance) {
		Log.i(TAG, currencyName + " " + balance);
	}

	@Override
	public void onGetCurrencyBalanceResponseFailure(String error) {

	}


	@Override
	public void onRequestSuccess(TJPlacement placement) {
		// Keeps the placement the SDK returned; content may be available here but still not ready.
		this.directPlayPlacement = placement;
		Log.i(TAG, "Tapjoy on request success, contentAvailable: " + placement.isContentAvailable());
	}

	@Override
	public void onRequestFailure(TJPlacement tjPlacement, TJError error) {
		// The try covers both error.toString() and the delegate call, so a failure in either is
		// only logged.
		try {
			Log.e(TAG, error.toString());
			PokktCustomNetworkVideoDelegate.onDownloadFailed(context, tellalinConfig, error.toString(), network);
		} catch(Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	public void onContentReady(TJPlacement placement) {
		Log.d(TAG, "onContentReady");
		// After this, isContentReady should let cacheVideo report success.
		this.directPlayPlacement = placement; 		
	}

	@Override
	public void onContentShow(TJPlacement placement) {		
		Log.d(TAG, "onContentShow");
	}

	@Override
	public void onContentDismiss(TJPlacement placement) {
		// A fresh placement is requested after every dismissal, so the next cacheVideo fails until
		// that request completes.
		directPlayPlacement = new TJPlacement(context, placementName, this);
		directPlayPlacement.requestContent();

	}

	@Override
	public void onPurchaseRequest(TJPlacement placement,	TJActionRequest request, String productId) {
		Log.d(TAG, "onPurchaseRequest");
	}

	@Override
	public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
		Log.d(TAG, "onRewardRequest");	
	}
}
