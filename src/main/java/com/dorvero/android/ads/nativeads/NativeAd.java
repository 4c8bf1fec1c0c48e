/*
 * Wraps one native ad's JSON response: the getters read text and image fields by key, and
 * registerViewForInteraction shows the ad and sets up tracking. For a mediated ad, marked by
 * setMediation, impression handling is passed to the mediation selector. Otherwise this class
 * attaches click listeners itself and fires impression requests on a background thread. Tracking
 * URLs go out as uncached GET requests through a shared request queue, and two synchronized maps
 * make sure each impression URL and each click-notification URL is sent at most once per instance.
 * The ad view is stored only at registration, so getNativeAdType returns null until then.
 */
package com.dorvero.android.ads.nativeads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.common.VmaxAdListener;
import com.dorvero.android.ads.mediation.VmaxMediationSelector;
import com.dorvero.android.ads.network.RequestManager;
import com.dorvero.android.ads.util.NetUtils;
import com.dorvero.android.ads.volley.NetworkResponse;
import com.dorvero.android.ads.volley.Request;
import com.dorvero.android.ads.volley.RequestQueue;
import com.dorvero.android.ads.volley.Response;
import com.dorvero.android.ads.volley.VolleyError;
import com.dorvero.android.ads.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeAd {

    /**
     * Public names for JSON keys in the response; the values match the literal keys that
     * processImpression, processClick and the two notification methods read.
     */
    public static final String NativeAd_IMPRESSION_URL = "IMPRESSION_URL";

    public static final String NativeAd_CLICK_URL = "CLICK_URL";

    /**
     * Key of a JSON array of extra impression tracking URLs, read by
     * processImpressionNotification.
     */
    public static final String NativeAd_IMPRESSION_NOTIFICATION_URLS = "IMPRESSION_NOTIFICATION";

    /**
     * Key of a JSON array of click tracking URLs, read by processClickNotification each time a
     * registered view is clicked.
     */
    public static final String NativeAd_CLICK_NOTIFICATION_URLS = "CLICK_NOTIFICATION";



    /**
     * Set through setAdListener and read at click time, so a listener set after registration still
     * receives didInteractWithAd.
     */
    VmaxAdListener mAdListener = null;
    /**
     * Only used on the mediated path of registerViewForInteraction, so setMediation must be called
     * before registering a mediated ad.
     */
    private VmaxMediationSelector vmaxMediationSelector;
    /**
     * Partner label worked out from the mediation header in setMediation; null until that method
     * runs with a non-null header.
     */
    private String partnerType = null;
    private boolean LOGS_ENABLED = true;
    private String className;
    private Class clsAd = null;
    private Object objAd = null;
    public Map<String, Object> mediationImpUrls = null;
    private Context context;
    /**
     * Chooses the branch in registerViewForInteraction: true hands impressions to the mediation
     * selector, false runs this class's own click and impression tracking.
     */
    private boolean isMediationAd;
    private String mediation;
    /**
     * Assigned in registerViewForInteraction and passed to didInteractWithAd and getAdType; null
     * before registration.
     */
    private VmaxAdView mADview;


    /**
     * Impression URLs already requested, used as a set. It is locked on itself because
     * processImpression and processImpressionNotification run on a worker thread.
     */
    private HashMap<String, Boolean> impressionURLMap;
    /**
     * Click notification URLs already requested. Each click starts a new thread, so access is
     * synchronized and a second click does not resend a URL.
     */
    private HashMap<String, Boolean> clickURLMap;
    /**
     * Result of the view check in processClick: -1 means no view was checked, 0 means a view was
     * not found, 1 means all views were found. Only the value 1 lets listeners be attached.
     */
    private int listViewCountCheck = -1;  // listview count check


    private String adContent;


    /**
     * The parsed ad response that every getter reads. When it is null, each getter returns null
     * and no tracking URL is found.
     */
    private JSONObject json = null;


    /**
     * Only stores its arguments and creates empty dedup maps; no network work or view binding
     * happens until registerViewForInteraction.
     */
    public NativeAd(JSONObject json,
                    Context context) {
        this.context = context;

         impressionURLMap = new HashMap<>();
         clickURLMap = new HashMap<>();
        this.json = json;
    }


    /**
     * Listener for getting callback of basic ad event.
     *
     * @param adListener
     **/
    public void setAdListener(VmaxAdListener adListener) {
        this.mAdListener = adListener;
    }


    /**
     * Marks the ad as mediated even when header is null; in that case partnerType keeps its
     * earlier value.
     */
    public void setMediation(String header, VmaxMediationSelector vmaxMediationSelector) {
        this.vmaxMediationSelector = vmaxMediationSelector;
        isMediationAd = true;
        mediation = header;

        // Case-sensitive substring checks, tested in order. For example, "InmobiNative_carousel"
        // skips the first test, fails the second because it contains "carousel", and gives "Inmobi
        // Carousel". A header that matches nothing gives "Vmax".
        if (mediation != null) {
            if (mediation.indexOf("GooglePlayServicesNative") != -1) {
                partnerType = "admob";
            } else if (mediation.indexOf("InmobiNative") != -1 && mediation.indexOf("carousel") == -1) {
                partnerType = "inmobi";
            } else if (mediation.indexOf("InmobiNative") != -1 && mediation.indexOf("carousel") != -1) {
                partnerType = "Inmobi Carousel";
            } else if (mediation.indexOf("FaceBookNative") != -1) {
                partnerType = "facebook";
            } else {
                partnerType = "Vmax";
            }
        }
    }


    /**
     * <p>This method is used to fetch any of the element value from the response
     * depending on the key provided in the parameter.</p>
     *
     * @param keyName : Name of the key , depending on the value of this parameter
     *                the method will return the value from the response
     * @return : value of the element to be fetched.
     */
    public Object getElementValue(String keyName) {


        // Returns the raw JSON value, which may be a String, number, JSONArray or JSONObject.
        // Callers such as processClick cast it to String.
        Object keyValue = null;
        // The has() check means a missing key or a missing response returns null instead of
        // throwing. The catch below only covers a failure inside get().
        if (json == null || !json.has(keyName))
            return keyValue;
        try {
            keyValue = json.get(keyName);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return keyValue;
    }

    /**
     * <p>This method is used to fetch the title from the response.</p>
     *
     * @return : value of the Title from the response
     */
    public String getTitle() {


        // The field getters below all follow this pattern: they return null when the response or
        // key is absent and cast the value to String.
        String title = null;
        if (json == null || !json.has("TITLE_TEXT"))
            return title;
        try {
            title = (String) json.get("TITLE_TEXT");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return title;

    }

    /**
     * <p>This method is used to fetch the description from the response.</p>
     *
     * @return : value of the description from the response
     */
    public String getDescription() {

        String description = null;
        if (json == null || !json.has("DESCRIPTION"))
            return description;
        try {
            description = (String) json.get("DESCRIPTION");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return description;

    }

    /**
     * <p>This method is used to fetch the rating from the response.</p>
     *
     * @return : value of the Rating from the response
     */
    public String getRating() {

        String rating = null;
        if (json == null || !json.has("RATING"))
            return rating;
        try {
            rating = (String) json.get("RATING");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rating;

    }

    /**
     * <p>This method is used to fetch the Icon URL from the response.</p>
     *
     * @return : value of the Icon URL  from the response
     */
    public String getIconUrl() {

        String iconURLStr = null;
        if (json == null || !json.has("ICON"))
            return iconURLStr;
        try {
            iconURLStr = (String) json.get("ICON");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return iconURLStr;

    }

    /**
     * <p>This method is used to fetch the ScreenShot URL from the response.</p>
     *
     * @return : value of the ScreenShot URL from the response
     */
    public String getScreenShotUrl() {

        String screenShotStr = null;
        if (json == null || !json.has("SCREENSHOT"))
            return screenShotStr;
        try {
            screenShotStr = (String) json.get("SCREENSHOT");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return screenShotStr;

    }

    /**
     * Reads the button label text under CALL_TO_ACTION; it has no part in click handling, which
     * uses CLICK_URL.
     */
    public String getCallToAction() {

        String callToActionStr = null;
        if (json == null || !json.has("CALL_TO_ACTION"))
            return callToActionStr;
        try {
            callToActionStr = (String) json.get("CALL_TO_ACTION");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return callToActionStr;

    }

    public String getLargeImageUrl() {

        String imageURL = null;
        if (json == null || !json.has("LARGE_IMAGE"))
            return imageURL;
        try {
            imageURL = (String) json.get("LARGE_IMAGE");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return imageURL;

    }

    public String getCoverImageUrl() {

        String imageURL = null;
        if (json == null || !json.has("COVER_IMAGE"))
            return imageURL;
        try {
            imageURL = (String) json.get("COVER_IMAGE");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return imageURL;

    }

    public String getSpanUrl() {

        String imageURL = null;
        if (json == null || !json.has("SPAN"))
            return imageURL;
        try {
            imageURL = (String) json.get("SPAN");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return imageURL;

    }

    public String getPrice() {

        String price = null;
        if (json == null || !json.has("PRICE"))
            return price;
        try {
            price = (String) json.get("PRICE");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return price;

    }


    public String getReview() {

        String review = null;
        if (json == null || !json.has("REVIEW"))
            return review;
        try {
            review = (String) json.get("REVIEW");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return review;

    }

    public String getStore() {

        String store = null;
        if (json == null || !json.has("STORE"))
            return store;
        try {
            store = (String) json.get("STORE");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return store;

    }


    public String getTotalInstalls() {

        String totalInstall = null;
        if (json == null || !json.has("TOTAL_INSTALLS"))
            return totalInstall;
        try {
            totalInstall = (String) json.get("TOTAL_INSTALLS");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return totalInstall;

    }


    public String getAdvertiser() {

        String _advertiser = null;
        if (json == null || !json.has("ADVERTISER"))
            return _advertiser;
        try {
            _advertiser = (String) json.get("ADVERTISER");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return _advertiser;

    }

    public String getProductCategory() {

        String productCategory = null;
        if (json == null || !json.has("PRODUCT_CATEGORY"))
            return productCategory;
        try {
            productCategory = (String) json.get("PRODUCT_CATEGORY");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return productCategory;

    }

    public String getSocialContext() {

        String sContext = null;
        if (json == null || !json.has("SOCIAL_CONTEXT"))
            return sContext;
        try {
            sContext = (String) json.get("SOCIAL_CONTEXT");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sContext;

    }

    /**
     * Delegates to the ad view stored by registerViewForInteraction, so it returns null when
     * called before registration or after a registration with a null view.
     */
    public String getNativeAdType() {

        String _type = null;
        if (mADview != null) {
            _type = mADview.getAdType();

        }

        return _type;
    }

    /**
     * Returns the label chosen in setMediation, or null for an ad that never had a mediation
     * header set.
     */
    public String getNativeAdPartner() {

        return partnerType;
    }


    /**
     * <p>This method is used to get the response content in JSONObject format.</p>
     *
     * @return JSONObject
     */
    public JSONObject getContent() {


        // Returns the same object the getters read, so changes made by the caller affect later
        // getter results and tracking URLs.
        return json;
    }


    /**
     * <p>This method will register the view provided by the developer for vmax or mediated native ad ,
     * to show the ad on the view and trigger the impression event, as well as assign
     * the click listener on the registered view to open the link provided in the response.</p>
     *
     * <p>Developer should call this method after end of populating view in the onAdLoaded()
     * <blockquote>
     * <pre>
     *public void onAdLoaded(VmaxAdView vmaxAdView) {
     *registerViewForInteraction();
     *}</pre></blockquote>
     *
     * </p>
     *
     * @param viewGroup : VmaxAdView provided by the sdk
     * @param nativeViewGroup : ViewGroup handed to the mediation selector for mediated ads
     * @param nativeView : View to be regsitered(typically it will be Parent ViewGroup of widgets)
     * @param clickView : List of the view (typically it will be the List of widgets present in the ViewGroup)
     */
    public void registerViewForInteraction(final VmaxAdView viewGroup, ViewGroup nativeViewGroup,
                                           View nativeView,
                                           List<View> clickView
    ) {

        // With a null VmaxAdView nothing happens: no ad is shown, no listeners are attached and no
        // impressions are sent.
        if (viewGroup != null) {
            mADview = viewGroup;
            // On the mediated path only the selector is told about the views; this class attaches
            // no click listeners and sends none of its own impression or click URLs.
            if (isMediationAd) {
                vmaxMediationSelector.handleMediationImpression(nativeViewGroup, nativeView, clickView);
                viewGroup.showAd();
            } else {
                // The ad is shown before click listeners are attached. If processClick rejects the
                // views, the ad is still visible but not clickable.
                viewGroup.showAd();
                processClick(nativeView, clickView);


                // Impression requests run off the calling thread. processImpression goes first, so
                // IMPRESSION_URL is claimed in the shared map before the notification array; a URL
                // found in both is sent once.
                new Thread() {
                    public void run() {
                        processImpression();
                        processImpressionNotification();
                    }
                }.start();
            }
        }
    }


    /**
     * Sends the single IMPRESSION_URL value when it is non-empty and has not been sent, then
     * records it so a second registration does not count it again.
     */
    private void processImpression() {
        String temp_impUrl = (String) getElementValue("IMPRESSION_URL");

        synchronized (impressionURLMap) {
            // The check and the put happen under one lock, so two threads cannot both find the URL
            // missing and send it twice.
            if (temp_impUrl != null && !temp_impUrl.equals("") && !impressionURLMap.containsKey(temp_impUrl)) {
                impressionURLMap.put(temp_impUrl, true);
                makeImpressionRequest(temp_impUrl);
            }
        }


    }


    /**
     * Sends every URL in the IMPRESSION_NOTIFICATION array once, skipping any already recorded in
     * impressionURLMap by processImpression or an earlier registration.
     */
    private void processImpressionNotification() {
        if (json == null || !json.has("IMPRESSION_NOTIFICATION"))
            return;
        try {
            JSONArray temp_imp_jsonArray = json.getJSONArray("IMPRESSION_NOTIFICATION");

            // An empty array sends nothing. A JSONException, for example when the key holds a
            // non-array value, stops the loop, and URLs already sent stay recorded.
            if (temp_imp_jsonArray != null && temp_imp_jsonArray.length() > 0) {
                for (int i = 0; i < temp_imp_jsonArray.length(); i++) {
                    String temp_url = temp_imp_jsonArray.getString(i);
                    // The lock is taken for each URL, not for the whole loop; the check and the
                    // put for that URL are still done together.
                    synchronized (impressionURLMap) {
                        if (!impressionURLMap.containsKey(temp_url)) {
                            impressionURLMap.put(temp_url, true);
                            makeImpressionRequest(temp_url);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a new thread for each click. Only the first click sends each CLICK_NOTIFICATION URL,
     * because later clicks find the URL already in clickURLMap.
     */
    private void processClickNotification() {
        if (json == null || !json.has("CLICK_NOTIFICATION"))
            return;
        try {
            JSONArray temp_click_jsonArray = json.getJSONArray("CLICK_NOTIFICATION");

            if (temp_click_jsonArray != null && temp_click_jsonArray.length() > 0) {
                for (int i = 0; i < temp_click_jsonArray.length(); i++) {
                    String temp_url = temp_click_jsonArray.getString(i);
                    synchronized (clickURLMap) {
                        // A duplicate entry inside the array is also sent only once, since the
                        // first copy is recorded before the second is read.
                        if (!clickURLMap.containsKey(temp_url)) {
                            clickURLMap.put(temp_url, true);
                            makeClickNotificationRequest(temp_url);

                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses how clicks are captured. With an explicit list, every view in it must be found
     * inside nativeAdView by id, otherwise no listener is attached. Without a list, a ViewGroup's
     * direct children, or a single View, get the listener. Every path does nothing when CLICK_URL
     * is missing or empty.
     */
    private void processClick(final View nativeAdView, final List<View> nativeViewIdArrayList) {

        // For clickView script
        Log.d("vmax", "processClick: " + nativeAdView);
        Log.d("vmax", "processClick listOfView: " + nativeViewIdArrayList);

        // A null registered view only logs; no listeners are attached, but the impression thread
        // in registerViewForInteraction still runs.
        if (nativeAdView == null) {
            Log.d("vmax", "Must provide a View");
        } else if (nativeViewIdArrayList != null) {

            // Read once and captured by the listeners, so later changes to the JSON do not change
            // where a click leads.
            final String clickURL = (String) getElementValue("CLICK_URL");

            if (clickURL == null || clickURL.equals("")) {
                return;
            }
            // Every clickable view must be found inside the registered view
            for (int j = 0; j < nativeViewIdArrayList.size(); j++) {
                View localView = nativeViewIdArrayList.get(j);

                // Each clickable view is looked up by its id inside the registered view. For a
                // list of two views where only the first is found, the field goes 1 then 0 and the
                // loop stops.
                View viewWithTag = nativeAdView.findViewById(localView.getId());
                if (viewWithTag == null) {
                    // Stops at the first view that is not found, so one bad entry rejects the
                    // whole list.
                    listViewCountCheck = 0;
                    break;
                } else {
                    listViewCountCheck = 1;
                }
            }

            // An empty list never enters the loop above and leaves the value at -1, so it is
            // rejected here just like a list with a missing view.
            if (listViewCountCheck != 1) {
                Log.d("vmax", "Invalid view provided for registering click");
                return;
            }

            // Listeners go on the views as passed in, not on the ones returned by findViewById;
            // the check above only proves their ids exist inside the registered view.
            for (int i = 0; i < nativeViewIdArrayList.size(); i++) {
                View localView = nativeViewIdArrayList.get(i);

                localView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The listener is told before the browser intent starts. It gets the ad
                        // view stored at registration, not the clicked widget.
                        if (mAdListener != null) {
                            mAdListener.didInteractWithAd(mADview);
                        }
                        // Network calls cannot run on the main thread, so click notifications get
                        // their own worker thread; the intent below starts at once without waiting
                        // for them.
                        new Thread() {
                            public void run() {
                                processClickNotification();
                            }
                        }.start();
                        Uri uri = Uri.parse(clickURL);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // Needed because context may not be an Activity; starting an activity from
                        // a non-Activity context requires a new task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                    }
                });
            }

        } else { // Default View
            // Same empty-URL rule as the list branch. Without a CLICK_URL, no view in this branch
            // becomes clickable.
            final String clickURL = (String) getElementValue("CLICK_URL");
            if (clickURL == null || clickURL.equals("")) {
                return;
            }
            // Handle view group: every direct child gets the click listener
            if (nativeAdView instanceof ViewGroup) {
                Log.d("vmax", "Handling ViewGroup for vmax Native aD");
                ViewGroup vg = ((ViewGroup) nativeAdView);
                // A group with no children leaves nothing clickable, and no message is logged for
                // it.
                for (int i = 0; i < vg.getChildCount(); i++) {

                    View localView = vg.getChildAt(i);
                    localView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (mAdListener != null) {
                                mAdListener.didInteractWithAd(mADview);
                            }
                            new Thread() {
                                public void run() {
                                    processClickNotification();
                                }
                            }.start();
                            Log.d("vmax",
                                    "onClick list of view: " + v);
                            Uri uri = Uri.parse(clickURL);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);

                        }
                    });
                }

            } else { // Handle a single vmax Native ad view
                // A plain View that is not a ViewGroup gets the listener itself.
                Log.d("vmax", "Handling View for vmax Native aD");
                nativeAdView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (mAdListener != null) {
                            mAdListener.didInteractWithAd(mADview);
                        }

                        new Thread() {
                            public void run() {
                                processClickNotification();
                            }
                        }.start();
                        Uri uri = Uri.parse(clickURL);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);


                    }
                });
            }


        }
    }



    /**
     * Sends one impression as a GET to the trimmed URL with the user-agent header from NetUtils.
     * The two overrides only log the status and then defer to the default parsing.
     */
    private void makeImpressionRequest(String url) {
        Log.d("vmax" , "makeImpressionRequest******** = " + url);

        Log.d("vmax" , "makeImpressionRequest request header******** = " + NetUtils.getUserAgentHeader(context));
        // method 0 is a GET request
        StringRequest trackRequest = new StringRequest(Request.Method.GET, url.trim(), null, null, NetUtils.getUserAgentHeader(context)) {
            // Logs the error message and any HTTP status. Returning super's result keeps the
            // default error handling.
            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {

                if (volleyError != null) {
                    Log.d("vmax","makeImpressionRequest parseNetworkError HTTP Error = " + volleyError.getMessage());
                    NetworkResponse response = volleyError.networkResponse;
                    if (response != null) {
                        Log.d("vmax","makeImpressionRequest parseNetworkError HTTP statusCode = " + response.statusCode);
                    }

                }
                return super.parseNetworkError(volleyError);
            }

            // Logs the status of a successful response and lets the base class build the String
            // result; the body is not used.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {

                if (response != null) {
                    Log.d("vmax","makeImpressionRequest parseNetworkResponse HTTP statusCode = " + response.statusCode)  ;
                }

                return super.parseNetworkResponse(response);
            }
        };
        // Caching is turned off so a repeat request always reaches the server instead of being
        // answered from the cache.
        trackRequest.setShouldCache(false);
        // All tracking requests share the single queue held by RequestManager.INSTANCE; this
        // method only adds the request and returns at once.
        RequestQueue requestQueue = RequestManager.INSTANCE.getRequestQueue();
        requestQueue.add(trackRequest);
    }

    /**
     * Same request setup as makeImpressionRequest, used for CLICK_NOTIFICATION URLs; only the log
     * prefix differs.
     */
    private void makeClickNotificationRequest(String url) {
        Log.d("vmax" , "makeClickNotificationRequest******** = " + url);

        Log.d("vmax" , "makeClickNotificationRequest request header******** = " + NetUtils.getUserAgentHeader(context));
        // method 0 is a GET request
        StringRequest trackRequest = new StringRequest(Request.Method.GET, url.trim(), null, null, NetUtils.getUserAgentHeader(context)) {
            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {

                if (volleyError != null) {
                    Log.d("vmax","makeClickNotificationRequest parseNetworkError HTTP Error = " + volleyError.getMessage());
                    NetworkResponse response = volleyError.networkResponse;
                    if (response != null) {
                        Log.d("vmax","makeClickNotificationRequest parseNetworkError HTTP statusCode = " + response.statusCode);
                    }

                }
                return super.parseNetworkError(volleyError);
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {

                if (response != null) {
                    Log.d("vmax","makeClickNotificationRequest parseNetworkResponse HTTP statusCode = " + response.statusCode)  ;
                }

                return super.parseNetworkResponse(response);
            }
        };
        // Turned off for the same reason as impressions: each click notification must reach the
        // server.
        trackRequest.setShouldCache(false);
        RequestQueue requestQueue= RequestManager.INSTANCE.getRequestQueue();
        requestQueue.add(trackRequest);

    }

    // self ad view script
    public void createSelfAd(View nativeAdView) {

        ViewGroup vg = ((ViewGroup) nativeAdView);
    }


}
