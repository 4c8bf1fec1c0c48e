/*
 * Fetches a fullscreen ad in two network steps and reports the outcome to the ad request's
 * listener. download sends a POST with app and device parameters. When the JSON reply has a true
 * result, its content URL and impression id are stored on the AdRequest, and
 * downloadInterstitialAd starts an AsyncTask. That task queues an asset download, waits on a latch
 * for its callback, then finds the extracted manifest folder and reads the manifest; onPostExecute
 * turns the request's error flag into onAdLoaded or onAdLoadError. A single Volley queue, created
 * from the context in the constructor, carries both requests, and analytics events mark each
 * stage.
 */
package com.mirino.spotlight.sdk.internet;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.mirino.spotlight.sdk.AdRequest;
import com.mirino.spotlight.sdk.Cloud;
import com.mirino.spotlight.sdk.Spotlight;
import com.mirino.spotlight.sdk.analytics.Event;
import com.mirino.spotlight.sdk.analytics.GoogleAnalyticsReporter;
import com.mirino.spotlight.sdk.analytics.PhoneState;
import com.mirino.spotlight.sdk.utils.SpotlightLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public class AdDownloader {

    /**
     * Relative API path passed to Cloud.getUrlFor when building the ad lookup address.
     */
    private static String URL_GET_AD = "/V2/Api/GetAd";
    private static final String MANIFEST_FILE_NAME = "manifest.json";
    private Context mContext;
    /**
     * One Volley queue per downloader, used for both the ad lookup POST and the asset download
     * GET.
     */
    private RequestQueue mRequestQueue;

    /**
     * Expects adRequest to already hold the content URL, which getFullScreenAdUrl sets before
     * calling here. The AsyncTask blocks in the background until the download ends, then reports
     * on the UI thread.
     */
    public void downloadInterstitialAd(final AdRequest adRequest) {

        AsyncTask<AdRequest, Void, Void> adDownLoadAsyncTask = new AsyncTask<AdRequest, Void, Void>() {
            @Override
            protected Void doInBackground(AdRequest... params) {
                try {
                    // The latch holds the background thread until one of the two listeners below
                    // counts it down, so onPostExecute runs only after the download outcome has
                    // been recorded on adRequest.
                    final CountDownLatch countDownLatch = new CountDownLatch(1);
                    AssetDownloadRequest assetDownloadRequest = new AssetDownloadRequest(mContext, adRequest.getUrl(), new Response.Listener<String>() {
                        @Override
                        public void onResponse(String adExplodedPath) {
                            // adExplodedPath is the absolute folder the zip was extracted into.
                            // The manifest may sit in a nested subfolder, so it is searched for
                            // before being read.
                            if (adExplodedPath != null) {
                                adRequest.adDownloadSuccess();
                                String adManifestFolder = findManifestFolder(adExplodedPath);
                                adRequest.setDownloadedFolder(adManifestFolder);
                                adRequest.setAdManifest(getAdManifestContent(adManifestFolder));
                                GoogleAnalyticsReporter.getInstance(mContext).reportAdEvent(Event.EVENT_NAME.AdDownloaded, adRequest.getImpressionId());
                            } else {
                                setAdDownloadError();
                            }
                            countDownLatch.countDown();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            setAdDownloadError();
                            countDownLatch.countDown();
                        }
                    });
                    mRequestQueue.add(assetDownloadRequest);
                    try {
                        countDownLatch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } catch (Throwable t) {
                    SpotlightLog.e("Error in fetching ad from " + adRequest.getUrl());
                    setAdDownloadError();
                }
                return null;
            }

            private void setAdDownloadError() {
                adRequest.adDownloadError();
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Success is taken only from the request's error flag, which the listeners or the
                // catch above set before doInBackground returned.
                boolean success = !adRequest.isAdDownloadError();
                adRequest.setAdLoaded(success);
                if (adRequest.getAdEventListener() != null) {
                    if (success) {
                        adRequest.getAdEventListener().onAdLoaded();
                    } else {
                        adRequest.getAdEventListener().onAdLoadError();
                    }
                }
            }
        };

        // From API 11 on, plain execute() runs tasks one after another, so the thread pool is used
        // to keep one blocked download from holding up others.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            adDownLoadAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            adDownLoadAsyncTask.execute();
        }
    }

    /**
     * Returns the manifest text from adFolderPath, or null when the file is missing or cannot be
     * read; errors are logged, not thrown.
     */
    private String getAdManifestContent(String adFolderPath) {
        try {
            FileInputStream inputStream = new FileInputStream(new File(adFolderPath, MANIFEST_FILE_NAME));
            return convertStreamToString(inputStream);
        } catch (FileNotFoundException e) {
            SpotlightLog.e("Manifest file not found in " + adFolderPath);
        } catch (Exception e) {
            SpotlightLog.e("Exception reading manifest file from " + adFolderPath + e.toString());
        }
        return null;
    }

    /**
     * Reads the stream line by line and appends a newline after each line. The result therefore
     * ends in a newline unless the stream is empty, and CRLF line ends come out as LF.
     */
    public static String convertStreamToString(InputStream is)
            throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    /**
     * Breadth-first search from the extracted folder, so the shallowest manifest.json wins.
     * Example: if ad_x holds only a folder named content that contains manifest.json, the first
     * pass queues content and the second pass returns the path of ad_x/content. Returns null when
     * no manifest exists anywhere below.
     */
    private String findManifestFolder(String adFolderPath) {
        Queue<File> folders = new LinkedList<File>();
        folders.add(new File(adFolderPath));
        while (!folders.isEmpty()) {
            File folder = folders.remove();
            for (File file : folder.listFiles()) {
                if (MANIFEST_FILE_NAME.equals(file.getName())) {
                    return file.getParent();
                } else if (file.isDirectory()) {
                    folders.add(file);
                }
            }
        }
        return null;
    }

    public AdDownloader(Context context) {
        mContext = context;
        mRequestQueue = Volley.newRequestQueue(mContext);
    }

    /**
     * Only FULLSCREEN requests are handled; any other type returns without calling the listener or
     * setting an error.
     */
    public void download(AdRequest adRequest) {
        switch (adRequest.getAdType()) {
            case FULLSCREEN:
                getFullScreenAdUrl(adRequest);
                break;
        }
    }

    /**
     * Posts app and device details to the ad lookup endpoint. A true result starts the asset
     * download via downloadInterstitialAd. A false result, a JSON parse failure, a network error
     * or any exception while building the request all end in setAdLoadError.
     */
    private void getFullScreenAdUrl(final AdRequest adRequest) {
        try {
            String getAdUrl = Cloud.getUrlFor(URL_GET_AD);
            PhoneState phoneState = Spotlight.getPhoneState();
            Map<String, String> params = new HashMap<String, String>();
            params.put("app_key", Spotlight.getAppKey());
            params.put("android_id", phoneState.getAndroidId());
            params.put("app_package", Spotlight.getContext().getPackageName());
            params.put("app_version_code", Spotlight.getAppVersionCode());
            params.put("app_version_name", Spotlight.getAppVersionName());
            params.put("content_type", "Html");
            params.put("screen_width", phoneState.getScreenWidth());
            params.put("screen_height", phoneState.getScreenHeight());
            params.put("screen_dpi", phoneState.getScreenDensity());
            params.put("screen_format", phoneState.getScreenFormat());
            params.put("orientation", phoneState.getScreenOrientation(mContext));
            params.put("maturity", "2");
            params.put("min_width", "100");


            CustomRequest adUrlRequest = new CustomRequest(Request.Method.POST, getAdUrl, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    SpotlightLog.d("Ad Url response: " + response.toString());
                    try {
                        // A false "result" means no ad was found. Analytics is told and the ad
                        // request fails.
                        if (response.getBoolean("result")) {
                            String contentUrl = response.getString("content_url");
                            String impressionId = response.getString("impression_id");
                            adRequest.setUrl(contentUrl);
                            adRequest.setImpressionId(impressionId);
                            // AdFound is reported once the download task has been started, not
                            // after it completes.
                            downloadInterstitialAd(adRequest);
                            GoogleAnalyticsReporter.getInstance(mContext).reportAdEvent(Event.EVENT_NAME.AdFound, adRequest.getImpressionId());
                        } else {
                            GoogleAnalyticsReporter.getInstance(mContext).reportAdEvent(Event.EVENT_NAME.AdNotFound, null);
                            setAdLoadError(adRequest);
                        }
                    } catch (JSONException e) {
                        SpotlightLog.e("Failed parsing get ad url " + response.toString());
                        setAdLoadError(adRequest);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    SpotlightLog.e("get ad url error " + error.getMessage());
                    setAdLoadError(adRequest);
                }
            });
            SpotlightLog.d("Fetching ad url");
            adUrlRequest.setRetryPolicy(new SpotlightRetryPolicy());
            mRequestQueue.add(adUrlRequest);

            // The AdRequest event is sent as soon as the lookup is queued, before any reply
            // arrives.
            GoogleAnalyticsReporter.getInstance(mContext).reportAdEvent(Event.EVENT_NAME.AdRequest, null);
        } catch (Throwable t) {
            SpotlightLog.e("Exception fetching ad url " + t.toString());
            setAdLoadError(adRequest);
        }
    }

    /**
     * Marks the request as failed and calls onAdLoadError at once. Unlike onPostExecute, it does
     * not call setAdLoaded, and it is used for failures that happen before any download task has
     * been started.
     */
    private void setAdLoadError(AdRequest adRequest) {
        adRequest.adDownloadError();
        if (adRequest.getAdEventListener() != null) {
            adRequest.getAdEventListener().onAdLoadError();
        }
    }
}
