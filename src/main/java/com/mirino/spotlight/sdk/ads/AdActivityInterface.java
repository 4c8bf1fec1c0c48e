package com.mirino.spotlight.sdk.ads;

import android.app.Activity;

import com.mirino.spotlight.sdk.analytics.AdEvent;

/**
 * Implemented by the activity that hosts a fullscreen ad, and used by its web view and JavaScript
 * bridge.
 */
public interface AdActivityInterface {

    public Activity getActivity();

    /**
     * Dismisses the fullscreen ad
     *
     * @param isUserDismissed whether the user dismissed the ad
     */
    public void dismissAd(boolean isUserDismissed);


    /**
     * May return null, in which case no referrer is added to the store link.
     */
    public String getInstallReferrer();

    // Report Ad Event
    public void reportAdEvent(AdEvent adEvent);

    // Get ad impression id
    public String getAdImpressionId();
}
