package com.mirino.spotlight.sdk;

import android.app.Activity;
import android.os.Bundle;

import com.mirino.spotlight.sdk.ads.AdActivityInterface;
import com.mirino.spotlight.sdk.ads.WebViewLayout;
import com.mirino.spotlight.sdk.analytics.AdEvent;
import com.mirino.spotlight.sdk.analytics.Event;
import com.mirino.spotlight.sdk.analytics.GoogleAnalyticsReporter;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Shows a downloaded fullscreen ad: the bundle's page, from its folder, in a web view.
 */
public class FullScreenAdView extends Activity implements AdActivityInterface {
    private static final String AD_PAGE = "index.html";
    public static AdRequest.AdEventListener mAdEventListener;
    private AdRequest mAdRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdRequest = (AdRequest) getIntent().getSerializableExtra("ad_request");

        WebViewLayout webViewLayout = new WebViewLayout(this).init(this);
        setContentView(webViewLayout);
        webViewLayout.loadUrl("file://" + new File(mAdRequest.getDownloadedFolder(), AD_PAGE).getAbsolutePath());

        reportAdEvent(AdEvent.create(Event.EVENT_NAME.AdShown, getAdImpressionId()));
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void dismissAd(boolean isUserDismissed) {
        finish();
    }

    /**
     * The store link's referrer, read back by SpotlightInstallTracker once the app is installed.
     */
    @Override
    public String getInstallReferrer() {
        try {
            return URLEncoder.encode(SpotlightInstallTracker.REFERRER_IMPRESSION_ID + "=" + getAdImpressionId()
                    + "&" + SpotlightInstallTracker.REFERRER_APP_KEY + "=" + Spotlight.getAppKey(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    public void reportAdEvent(AdEvent adEvent) {
        GoogleAnalyticsReporter.getInstance(this).reportAdEvent(adEvent.getEvent(), adEvent.getImpressionId());
    }

    @Override
    public String getAdImpressionId() {
        return mAdRequest.getImpressionId();
    }
}
