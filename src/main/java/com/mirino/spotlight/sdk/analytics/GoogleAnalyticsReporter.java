/*
 * Sends app and ad events to Google Analytics as event hits, through one shared instance over
 * HTTPS. Each hit carries the host package name, the app version name and the SDK app key as
 * client id. The reporting methods read that key and version from `Spotlight`, so they throw until
 * the SDK is initialized.
 */
package com.mirino.spotlight.sdk.analytics;

import android.content.Context;

import com.mirino.spotlight.sdk.Spotlight;
import com.external.googleanalytics.GoogleAnalytics;
import com.external.googleanalytics.GoogleAnalyticsConfig;
import com.external.googleanalytics.http.SpotlightGAHttpClient;
import com.external.googleanalytics.requests.EventHit;

public class GoogleAnalyticsReporter {
    public enum EVENT_TYPE {
        APP, AD
    }

    private Context mContext;
    private static GoogleAnalyticsReporter instance;
    private GoogleAnalytics mGoogleAnalytics;

    /**
     * Keeps the given context for the package name and for the SDK's own HTTP client, which
     * replaces the library's default.
     */
    public GoogleAnalyticsReporter(Context context) {
        this.mContext = context;

        GoogleAnalyticsConfig googleAnalyticsConfig = new GoogleAnalyticsConfig();
        googleAnalyticsConfig.setUseHttps(true);
        mGoogleAnalytics = new GoogleAnalytics("UA-00000000-0", googleAnalyticsConfig);
        SpotlightGAHttpClient httpClient = new SpotlightGAHttpClient(mContext);
        mGoogleAnalytics.setHttpClient(httpClient);

    }

    /**
     * Only the first caller's context is used. Later contexts are ignored.
     */
    public static synchronized GoogleAnalyticsReporter getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalyticsReporter(context);

        return instance;
    }

    public void reportAdEvent(Event.EVENT_NAME eventName, String adImpressionId) {
        String appKey = Spotlight.getAppKey();

        // The category is the enum constant name ("AD"), and the action is the event's wire name,
        // for example "clicked".
        EventHit eventHit = new EventHit(EVENT_TYPE.AD.toString(), eventName.toString());
        eventHit.applicationName(mContext.getPackageName());
        eventHit.applicationVersion(Spotlight.getAppVersionName());
        // Sends "N/A" when there is no impression id, so the field is never null.
        eventHit.displayadId(adImpressionId != null ? adImpressionId : "N/A");
        eventHit.clientId(appKey);

        mGoogleAnalytics.post(eventHit);
    }

    public void reportAppEvent(Event.EVENT_NAME eventName) {
        String appKey = Spotlight.getAppKey();

        // The same hit as ad events, with category "APP" and no ad id field.
        EventHit eventHit = new EventHit(EVENT_TYPE.APP.toString(), eventName.toString());
        eventHit.applicationName(mContext.getPackageName());
        eventHit.applicationVersion(Spotlight.getAppVersionName());
        eventHit.clientId(appKey);

        mGoogleAnalytics.post(eventHit);
    }
}
