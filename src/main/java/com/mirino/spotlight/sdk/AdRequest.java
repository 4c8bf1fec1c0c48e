/*
 * Holds the state of one ad from its request to its downloaded bundle: URL, impression id,
 * download folder, manifest, and the loaded and download-error flags. It implements Serializable
 * so it can travel as an intent extra.
 */
package com.mirino.spotlight.sdk;

import java.io.Serializable;

/**
 * One ad, from the request to its downloaded bundle. It travels to FullScreenAdView as the intent
 * extra "ad_request"; the listener stays behind (Spotlight hands it over separately).
 */
public class AdRequest implements Serializable {
    /**
     * FULLSCREEN is the only type.
     */
    public enum AD_TYPE {
        FULLSCREEN
    }

    public interface AdEventListener {
        void onAdLoaded();

        void onAdLoadError();
    }

    private AD_TYPE mAdType;
    /**
     * Transient, so a deserialised copy returns null from getAdEventListener.
     */
    private transient AdEventListener mAdEventListener;
    private boolean mLoaded;
    /**
     * False until adDownloadError runs; adDownloadSuccess sets it back to false.
     */
    private boolean mAdDownloadError;
    private String mUrl;
    private String mImpressionId;
    private String mDownloadedFolder;
    /**
     * Has a setter but no getter here.
     */
    private String mAdManifest;

    public AdRequest(AD_TYPE adType, AdEventListener adEventListener) {
        mAdType = adType;
        mAdEventListener = adEventListener;
    }

    public AD_TYPE getAdType() {
        return mAdType;
    }

    public AdEventListener getAdEventListener() {
        return mAdEventListener;
    }

    /**
     * False until setAdLoaded(true) runs.
     */
    public boolean isLoaded() {
        return mLoaded;
    }

    public void setAdLoaded(boolean loaded) {
        mLoaded = loaded;
    }

    public void adDownloadSuccess() {
        mAdDownloadError = false;
    }

    public void adDownloadError() {
        mAdDownloadError = true;
    }

    public boolean isAdDownloadError() {
        return mAdDownloadError;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getImpressionId() {
        return mImpressionId;
    }

    public void setImpressionId(String impressionId) {
        mImpressionId = impressionId;
    }

    public String getDownloadedFolder() {
        return mDownloadedFolder;
    }

    public void setDownloadedFolder(String downloadedFolder) {
        mDownloadedFolder = downloadedFolder;
    }

    public void setAdManifest(String adManifest) {
        mAdManifest = adManifest;
    }
}
