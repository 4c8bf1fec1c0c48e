/*
 * Holds the SDK's process-wide state in static fields: the application context, the app key, the
 * host app's version and lazily built helpers. `init` must run first; it creates the single
 * instance, reports device info and starts the background service. Every static getter and
 * `getInstance` throws an invalid-state exception until then. Ad work goes through the instance:
 * `initAd` hands a request to the downloader, and `showFullscreenAd` opens the full-screen
 * activity once that request reports it is loaded.
 */
package com.mirino.spotlight.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.mirino.spotlight.sdk.analytics.AppEvent;
import com.mirino.spotlight.sdk.analytics.Event;
import com.mirino.spotlight.sdk.analytics.PhoneState;
import com.mirino.spotlight.sdk.exception.SpotlightException;
import com.mirino.spotlight.sdk.internet.AdDownloader;
import com.mirino.spotlight.sdk.utils.SpotlightLog;
import com.mirino.spotlight.sdk.utils.Toolkit;

public class Spotlight {
    public static final String SPOTLIGHT_PREFS = "spotlight_prefs";

    private static Spotlight instance = null;
    private static Context mContext;
    private static String mAppKey;
    private static int mAppVersionCode = -1;
    private static String mAppVersionName = "";
    private static PhoneState mPhoneState;

    private static AdDownloader mAdDownloader;

    /**
     * Stores the context and key in statics before anything else, since the downloader and later
     * cloud calls use `mContext`. If the package lookup fails, the version stays at -1 and "" and
     * the key is not saved.
     */
    private Spotlight(Context context, String apiKey) {
        mContext = context;
        mAppKey = apiKey;

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            mAppVersionName = packageInfo.versionName;
            mAppVersionCode = packageInfo.versionCode;
            Toolkit.saveAppKey(mContext, mAppKey);
        } catch (PackageManager.NameNotFoundException e) {
            SpotlightLog.e("Error fetching version name and code for this app" + e.toString());
        }

        mAdDownloader = new AdDownloader(context);
    }

    public static synchronized Spotlight getInstance() {
        if (instance == null) {
            throw new SpotlightException.InvalidState("Spotlight SDK not initialized. Call Spotlight.init to initialize.");
        }
        return instance;
    }

    /**
     * Only the first call builds the instance; later calls keep the first context and key, but
     * they still start the service again.
     */
    public static synchronized Spotlight init(Context context, String apiKey) {
        if (instance == null) {
            // The application context is kept instead of the caller's, so the SDK never holds on
            // to an activity.
            instance = new Spotlight(context.getApplicationContext(), apiKey);

            Cloud.getInstance(mContext).reportDeviceInfo();
        }

        // start spotlight service
        mContext.startService(new Intent(mContext, SpotlightService.class));

        return instance;
    }

    public static Context getContext() {
        checkSpotlightInit();
        return mContext.getApplicationContext();
    }

    /**
     * Returns the code as text, for example "-1" when the package lookup failed.
     */
    public static String getAppVersionCode() {
        checkSpotlightInit();
        return String.valueOf(mAppVersionCode);
    }

    public static String getAppVersionName() {
        checkSpotlightInit();
        return mAppVersionName;
    }

    /**
     * Checks the key rather than the instance, so this also throws if `init` was given a null key.
     */
    public static synchronized String getAppKey() {
        if (mAppKey == null) {
            throw new SpotlightException.InvalidState("Spotlight SDK not initialized. Call Spotlight.init to initialize.");
        }
        return mAppKey;
    }

    public static boolean isInited() {
        return instance != null;
    }

    public static void checkSpotlightInit() {
        if (!isInited()) {
            throw new SpotlightException.InvalidState("Spotlight SDK not initialized. Call Spotlight.init to initialize.");
        }
    }

    /**
     * Synchronized, so concurrent first calls build only one `PhoneState`.
     */
    public static synchronized PhoneState getPhoneState() {
        checkSpotlightInit();
        if (mPhoneState == null) {
            mPhoneState = new PhoneState(mContext);
        }
        return mPhoneState;

    }

    // Event Handlers

    public void onStart() {
        // report App event
        AppEvent appOpenEvent = AppEvent.create(Event.EVENT_NAME.AppOpen);
        Cloud.getInstance(mContext).reportAppEvent(appOpenEvent);
    }

    /**
     * Logs and returns without doing anything if the request has not finished loading.
     */
    public void showFullscreenAd(AdRequest adRequest) {
        if (!adRequest.isLoaded()) {
            SpotlightLog.e("Fullscreen ad not yet loaded");
            return;
        }

        Intent intent = new Intent(mContext, FullScreenAdView.class);
        intent.putExtra("ad_request", adRequest);
        // A new-task flag is required because the activity is started from the application
        // context, not from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Set event listener
        FullScreenAdView.mAdEventListener = adRequest.getAdEventListener();
        // The listener is put in a static field before the activity starts, so the activity can
        // find it when it comes up.
        mContext.startActivity(intent);
    }

    public void initAd(AdRequest adRequest) {
        mAdDownloader.download(adRequest);
    }
}
