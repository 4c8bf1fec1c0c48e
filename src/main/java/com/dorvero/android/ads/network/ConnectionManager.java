/*
 * Builds every HTTP call of the ad client and adds it to the shared queue from
 * RequestManager.INSTANCE: the POST that asks for an ad, GET calls for recommendation and VAST
 * redirect content, image downloads, tracking hits whose results are not used, and a POSTed click
 * record. downloadAd is the entry point. It stores the context and zone id in fields, builds the
 * form parameters through getUrlPrams and its helpers, builds headers through getRequestHeaders,
 * and tags the request with the zone id so cancelAdRequest can drop it. The other download and
 * fire methods read the stored context for their user-agent header, so they rely on downloadAd
 * having run first. setAdSettings and isFrameAd change what the next getUrlPrams call sends. Each
 * request overrides Volley's parse hooks only to log the status code and then hands back the
 * default parsing result.
 */
package com.dorvero.android.ads.network;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebView;

import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.common.User;
import com.dorvero.android.ads.network.wrappers.ResponseHeaderWrapper;
import com.dorvero.android.ads.util.Constants;
import com.dorvero.android.ads.util.NetUtils;
import com.dorvero.android.ads.util.UrlUtils;
import com.dorvero.android.ads.util.Utility;
import com.dorvero.android.ads.volley.AuthFailureError;
import com.dorvero.android.ads.volley.DefaultRetryPolicy;
import com.dorvero.android.ads.volley.NetworkResponse;
import com.dorvero.android.ads.volley.Request;
import com.dorvero.android.ads.volley.RequestQueue;
import com.dorvero.android.ads.volley.Response;
import com.dorvero.android.ads.volley.VolleyError;
import com.dorvero.android.ads.volley.toolbox.ImageRequest;
import com.dorvero.android.ads.volley.toolbox.StringRequest;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class ConnectionManager implements Constants.QueryParameterKeys, Constants.ResponseHeaderKeys,
        Constants.DebugTags {
    /**
     * Held so cancelAdRequest can cancel the latest ad request directly; each downloadAd call
     * replaces it.
     */
    private StringRequest adRequest;
    /**
     * Queue of the latest ad request; cancelAdRequest calls cancelAll on it with mZoneId as the
     * tag.
     */
    private RequestQueue adRequestQueue;
    /**
     * Zone id of the latest downloadAd call; it is also the tag set on that request, which is how
     * cancelAll(mZoneId) finds it.
     */
    private String mZoneId;
    /**
     * When true, getUrlPrams takes 50dp off the reported width and height; set through
     * isFrameAd(boolean) before the next request.
     */
    private boolean isFrameAd = false;
    /**
     * Written by checkAdSettings from the "scale" entry and read by checkForMediationPartners
     * later in the same getUrlPrams call.
     */
    private String bannerscalefactor = null;
    /**
     * Caller-supplied settings; only the "sbd" and "scale" keys are read, in checkAdSettings.
     */
    private Map<String, String> adSettings = null;
    /**
     * Set by downloadAd only when a non-null context is passed; downloadRecommendAd returns early
     * while it is null, and the other download and fire methods hand it to NetUtils for their
     * user-agent header.
     */
    private Context context = null;
    private String murlparams = "";
    private SharedPreferences contextPackagePreference;
    public boolean isStoredPackagesUpdated = false;
    private String PREFERENCE_NAME_FOR_PACKAGES = "GlobalPrefsPackage";

    /**
     * Does nothing when context is null. Otherwise the parameter map is built at once on the
     * calling thread, while getParams turns it into the POST body only when Volley asks for it.
     * timeOut is the first attempt's timeout in milliseconds. An exception from getUrlPrams
     * escapes as is because it runs before the try block; exceptions from building or adding the
     * request are rethrown as RuntimeException.
     */
    public void downloadAd(Context context,
                           int timeOut,
                           Response.Listener<String> responseListener,
                           Response.ErrorListener errorListener,
                           final String zoneid,
                           final String advertisingId,
                           final User userparams,
                           final Map<String, String> header,
                           final int orientation, final boolean istestmode, final String lid, final String iap, final String inc, final String sec, final String loa, final int deviceorientation, String universalVservMacro) {
        if (context != null) {
            this.context = context;
            this.mZoneId = zoneid;

            final String baseUrl = UrlUtils.getBaseUrl(context);
            final HashMap<String, String> urlParams = getUrlPrams(context, zoneid, advertisingId, userparams, orientation, istestmode, lid, iap, inc, sec, loa, deviceorientation);

            try {
                // The URL-encoded zone id forms the whole query string, so zone "a b" gives
                // baseUrl?a+b; every other value travels in the form body from getParams. Headers
                // are computed once here, not per attempt.
                adRequest = new StringRequest(Request.Method.POST, baseUrl + "?" + URLEncoder.encode(zoneid, "UTF-8"), responseListener, errorListener,
                        getRequestHeaders(header, context, universalVservMacro)) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {

                        // Entries whose value is null or empty are left out of the body, so
                        // helpers may put null values, such as "se" with no partner, without
                        // sending an empty field.
                        final Map<String, String> params = new HashMap<String, String>();
                        // This local string only feeds the debug log below and shadows the field
                        // of the same name, which stays unchanged. Pairs are URL-encoded and
                        // joined with "&" after the first, e.g. zoneid=z1&app=1, in HashMap
                        // iteration order.
                        String murlparams = "";
                        for (final Map.Entry<String, String> entry : urlParams.entrySet()) {
                            if (!TextUtils.isEmpty(entry.getValue())) {
                                try {
                                    String key = entry.getKey();
                                    String value = entry.getValue();

                                    params.put(key, value);

                                    if (murlparams != null && !murlparams.equals("")) {
                                        murlparams = murlparams + "&" + URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8");
                                    } else {
                                        murlparams = murlparams + URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8");
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                        Log.d("vmax", "AdRequested with url =");
                        try {
                            Log.d("vmax", baseUrl + "?" + murlparams);
                        } catch (Exception x) {
                            x.printStackTrace();
                        }
                        return params;
                    }

                    @Override
                    protected VolleyError parseNetworkError(VolleyError volleyError) {
                        // Returning the superclass result keeps Volley's error delivery to
                        // errorListener unchanged; this override and the one below only log.
                        if (volleyError != null) {
                            Log.d("vmax", "downloadAd parseNetworkError HTTP Error = " + volleyError.getMessage());
                            NetworkResponse networkResponse = volleyError.networkResponse;
                            if (networkResponse != null) {
                                Log.d("vmax", "downloadAd parseNetworkError HTTP statusCode = " + networkResponse.statusCode);
                            }
                        }
                        return super.parseNetworkError(volleyError);
                    }

                    @Override
                    protected Response<String> parseNetworkResponse(NetworkResponse response) {
                        if (response != null) {
                            Log.d("vmax", "downloadAd parseNetworkResponse HTTP statusCode = " + response.statusCode);
                        }
                        return super.parseNetworkResponse(response);
                    }
                };
                // One retry is allowed. Volley's default policy grows the timeout by timeout ×
                // multiplier on each retry, so with 1.0 a 10000 ms first attempt gets 20000 ms on
                // the retry.
                adRequest.setRetryPolicy(
                        new DefaultRetryPolicy(
                                timeOut,
                                1,
                                1.0F));
                // Caching is off so each ad call reaches the server instead of being answered from
                // Volley's cache.
                adRequest.setShouldCache(false);
                // The zone id tag is what cancelAdRequest passes to cancelAll, so any other
                // request on the shared queue with the same tag is cancelled along with this one.
                adRequest.setTag(zoneid);
                adRequestQueue = RequestManager.INSTANCE.getRequestQueue();
                adRequestQueue.add(adRequest);
            } catch (Exception uee) {
                // Any exception inside the try is rethrown with this message, not only an encoding
                // failure.
                throw new RuntimeException("Encoding not supported: UTF-8", uee);
            }
        }
    }

    /**
     * Plain GET of url with only the user-agent header from NetUtils. It is skipped entirely while
     * the context field is null, that is, before a downloadAd call with a context. No retry policy
     * is set, so Volley's default applies, and exceptions while building or adding the request are
     * swallowed.
     */
    public void downloadRecommendAd(String url, Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
        if (context != null) {
            Log.i("vmax", "downloadRecommendAd url:: " + url);
            Log.d("vmax", "downloadRecommendAd request header******** = " + NetUtils.getUserAgentHeader(context));
            try {
                StringRequest recommendAdRequest = new StringRequest(Request.Method.GET, url, responseListener, errorListener, NetUtils.getUserAgentHeader(context)) {
                    @Override
                    protected VolleyError parseNetworkError(VolleyError volleyError) {
                        if (volleyError != null) {
                            Log.d("vmax", "downloadRecommendAd parseNetworkError HTTP Error = " + volleyError.getMessage());
                            NetworkResponse networkResponse = volleyError.networkResponse;
                            if (networkResponse != null) {
                                Log.d("vmax", "downloadRecommendAd parseNetworkError HTTP statusCode = " + networkResponse.statusCode);
                            }
                        }
                        return super.parseNetworkError(volleyError);
                    }

                    @Override
                    protected Response<String> parseNetworkResponse(NetworkResponse response) {
                        if (response != null) {
                            Log.d("vmax", "downloadRecommendAd parseNetworkResponse HTTP statusCode = " + response.statusCode);
                        }
                        return super.parseNetworkResponse(response);
                    }
                };
                recommendAdRequest.setShouldCache(false);
                RequestQueue recommendAdRequestQueue = RequestManager.INSTANCE.getRequestQueue();
                recommendAdRequestQueue.add(recommendAdRequest);
            } catch (Exception uee) {
            }
        }

    }

    /**
     * Cancels ad request
     */
    public void cancelAdRequest() {
        try {
            if (adRequest != null) {
                Log.i("vmax", "CAncel Ad Request");
                adRequest.cancel();
            }
            // cancelAll also reaches requests from earlier downloadAd calls for the same zone that
            // adRequest no longer points to; both steps share one catch-all, so a failure is
            // silent.
            if (adRequestQueue != null && mZoneId != null)
                adRequestQueue.cancelAll(mZoneId);
        } catch (Exception e) {
        }
    }

    /**
     * Gathers headers from three sources: the static value in ResponseHeaderWrapper, the universal
     * macro passed in, and the store value saved in the "vser_app_preference" preferences. All
     * three follow one rule: null or empty leaves the header out, the literal "blank_header" sends
     * it with an empty value, and anything else is sent as it is.
     */
    private Map<String, String> getRequestHeaders(Map<String, String> generalArgsMap, Context context, String universalvservcontextmacro) {
        final Map<String, String> params = new HashMap<>();


// if the stored value is the blank marker, send "X-VSERV-CONTEXT" with a blank string, else add it normally

        if (!TextUtils.isEmpty(ResponseHeaderWrapper.sVservContextHeader)) {
            if (ResponseHeaderWrapper.sVservContextHeader.equals("blank_header"))
                params.put("X-VSERV-CONTEXT", "");
            else
                params.put("X-VSERV-CONTEXT", ResponseHeaderWrapper.sVservContextHeader);
        }

        // same blank-marker handling for "X-VSERV-UNIVERSAL" and "X-VSERV-STORE"
        SharedPreferences sharedPrefs = context.getSharedPreferences("vser_app_preference", Context.MODE_PRIVATE);
        String universal_header = universalvservcontextmacro;
        // A missing preference reads as "", so the store header is left out until some code saves
        // a value under that key.
        String store_header = sharedPrefs.getString("X-VSERV-STORE", "");
        if (!TextUtils.isEmpty(universal_header)) {
            if (universal_header.equals("blank_header"))
                params.put("X-VSERV-UNIVERSAL", "");
            else
                params.put("X-VSERV-UNIVERSAL", universal_header);
        }

        if (!TextUtils.isEmpty(store_header)) {
            if (store_header.equals("blank_header"))
                params.put("X-VSERV-STORE", "");
            else
                params.put("X-VSERV-STORE", store_header);
        }


        // Add accept-encoding header for gzip compression
        params.put("accept-encoding", "gzip");
        Log.d("vmax", "The request Headers = " + params.toString());
        return params;
    }

    // Vast redirect call
    public void downloadVastRedirect(Response.Listener<String> responseListener, Response.ErrorListener errorListener, String url) {
        // The context field comes from the last downloadAd call; unlike downloadRecommendAd there
        // is no null check before it reaches NetUtils.
        Log.d("vmax", "downloadVastRedirect url = " + url);
        Log.d("vmax", "downloadVastRedirect request header = " + NetUtils.getUserAgentHeader(context));
        StringRequest vastRedirectRequest = new StringRequest(Request.Method.GET, url, responseListener, errorListener, NetUtils.getUserAgentHeader(context)) {
            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                if (volleyError != null) {
                    Log.d("vmax", "downloadVastRedirect parseNetworkError HTTP Error = " + volleyError.getMessage());
                    NetworkResponse networkResponse = volleyError.networkResponse;
                    if (networkResponse != null) {
                        Log.d("vmax", "downloadVastRedirect parseNetworkError HTTP statusCode = " + networkResponse.statusCode);
                    }
                }
                return super.parseNetworkError(volleyError);
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                if (response != null) {
                    Log.d("vmax", "downloadVastRedirect parseNetworkResponse HTTP statusCode = " + response.statusCode);
                }
                return super.parseNetworkResponse(response);
            }
        };
        // Fixed 30 s first-attempt timeout with one retry, built the same way as the policy in
        // downloadAd.
        vastRedirectRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        30 * 1000,
                        1,
                        1.0F));
        vastRedirectRequest.setShouldCache(false);
        // Tagged with a constant rather than the zone id, so cancelAdRequest's cancelAll(mZoneId)
        // only reaches it if a zone id equals that string.
        vastRedirectRequest.setTag("ad_request_tag");
        RequestQueue vastRedirectrequestQueue = RequestManager.INSTANCE.getRequestQueue();
        vastRedirectrequestQueue.add(vastRedirectRequest);
    }

    /**
     * Fetches an image as a Bitmap. Max width and height of 0 ask the image request for the
     * decoded size without scaling, and the null config leaves the decode format at its default.
     * No user-agent header is attached; NetUtils is called only for the log line.
     */
    public void downloadPictureTostore(Response.Listener<Bitmap> responseListener, Response.ErrorListener errorListener, String url) {
        Log.d("vmax", "downloadPictureTostore url = " + url);
        Log.d("vmax", "downloadPictureTostore request header = " + NetUtils.getUserAgentHeader(context));
        ImageRequest imageRequest = new ImageRequest(url, responseListener, 0, 0, null, errorListener);
        imageRequest.setShouldCache(false);
        RequestQueue downloadPicturerequestQueue = RequestManager.INSTANCE.getRequestQueue();
        downloadPicturerequestQueue.add(imageRequest);
    }

    /**
     * Sends one GET per URL in the list, each with surrounding whitespace trimmed. Null listeners
     * mean results show up only in the log lines of the parse hooks. A null or empty list sends
     * nothing, a null entry throws NullPointerException at trim, and with no retry policy set
     * Volley's default applies.
     */
    public void fireVastTrackEvent(List<String> eventType) {

        if (eventType != null && eventType.size() > 0) {

            for (final String s : eventType) {
                Log.d("vmax", "fireVastTrackEvent url = " + s);
                Log.d("vmax", "fireVastTrackEvent request header = " + NetUtils.getUserAgentHeader(context));
                StringRequest trackRequest = new StringRequest(Request.Method.GET, s.trim(), null, null, NetUtils.getUserAgentHeader(context)) {
                    @Override
                    protected VolleyError parseNetworkError(VolleyError volleyError) {
                        if (volleyError != null) {
                            Log.d("vmax", "fireVastTrackEvent parseNetworkError HTTP Error = " + volleyError.getMessage());
                            NetworkResponse networkResponse = volleyError.networkResponse;
                            if (networkResponse != null) {
                                Log.d("vmax", "fireVastTrackEvent parseNetworkError HTTP statusCode = " + networkResponse.statusCode);
                            }
                        }
                        return super.parseNetworkError(volleyError);
                    }

                    @Override
                    protected Response<String> parseNetworkResponse(NetworkResponse response) {
                        if (response != null) {
                            Log.d("vmax", "fireVastTrackEvent parseNetworkResponse HTTP statusCode = " + response.statusCode);
                        }
                        return super.parseNetworkResponse(response);
                    }
                };
                // Uncached, so firing the same tracking URL again reaches the server again.
                trackRequest.setShouldCache(false);
                RequestQueue fireVastTrackEventrequestQueue = RequestManager.INSTANCE.getRequestQueue();
                Log.d("TrackEvent", "Tracking event fired with event url******** = " + s);
                fireVastTrackEventrequestQueue.add(trackRequest);
            }

        }
    }

    /**
     * Same per-URL GET as fireVastTrackEvent, applied to the impression list, without the extra
     * TrackEvent log line.
     */
    public void fireVastImpression(List<String> impression) {

        if (impression != null && impression.size() > 0) {

            for (final String s : impression) {
                Log.d("vmax", "fireVastImpression url = " + s);
                Log.d("vmax", "fireVastImpression request header = " + NetUtils.getUserAgentHeader(context));
                StringRequest trackRequest = new StringRequest(Request.Method.GET, s.trim(), null, null, NetUtils.getUserAgentHeader(context)) {
                    @Override
                    protected VolleyError parseNetworkError(VolleyError volleyError) {
                        if (volleyError != null) {
                            Log.d("vmax", "fireVastImpression parseNetworkError HTTP Error = " + volleyError.getMessage());
                            NetworkResponse networkResponse = volleyError.networkResponse;
                            if (networkResponse != null) {
                                Log.d("vmax", "fireVastImpression parseNetworkError HTTP statusCode = " + networkResponse.statusCode);
                            }
                        }
                        return super.parseNetworkError(volleyError);
                    }

                    @Override
                    protected Response<String> parseNetworkResponse(NetworkResponse response) {
                        if (response != null) {
                            Log.d("vmax", "fireVastImpression parseNetworkResponse HTTP statusCode = " + response.statusCode);
                        }
                        return super.parseNetworkResponse(response);
                    }
                };
                trackRequest.setShouldCache(false);
                RequestQueue fireVastImpressionrequestQueue = RequestManager.INSTANCE.getRequestQueue();
                fireVastImpressionrequestQueue.add(trackRequest);
            }

        }
    }

    /**
     * List form of click tracking: one trimmed, uncached GET per entry with the responses ignored,
     * and nothing sent for a null or empty list.
     */
    public void fireVastCLickTrack(List<String> clicktrack) {

        if (clicktrack != null && clicktrack.size() > 0) {
            for (final String s : clicktrack) {
                Log.d("vmax", "fireVastCLickTrack url = " + s);
                Log.d("vmax", "fireVastCLickTrack request header = " + NetUtils.getUserAgentHeader(context));
                StringRequest trackRequest = new StringRequest(Request.Method.GET, s.trim(), null, null, NetUtils.getUserAgentHeader(context)) {
                    @Override
                    protected VolleyError parseNetworkError(VolleyError volleyError) {
                        if (volleyError != null) {
                            Log.d("vmax", "fireVastCLickTrack parseNetworkError HTTP Error = " + volleyError.getMessage());
                            NetworkResponse networkResponse = volleyError.networkResponse;
                            if (networkResponse != null) {
                                Log.d("vmax", "fireVastCLickTrack parseNetworkError HTTP statusCode = " + networkResponse.statusCode);
                            }
                        }
                        return super.parseNetworkError(volleyError);
                    }

                    @Override
                    protected Response<String> parseNetworkResponse(NetworkResponse response) {
                        if (response != null) {
                            Log.d("vmax", "fireVastCLickTrack parseNetworkResponse HTTP statusCode = " + response.statusCode);
                        }
                        return super.parseNetworkResponse(response);
                    }
                };
                trackRequest.setShouldCache(false);
                RequestQueue fireVastCLickTrackrequestQueue = RequestManager.INSTANCE.getRequestQueue();
                Log.d("vmax", "click track hit fired with click track url = " + s);
                fireVastCLickTrackrequestQueue.add(trackRequest);
            }

        }
    }

    /**
     * Single-URL overload of the list method; it has no null check, so a null clicktrack throws
     * NullPointerException at trim.
     */
    public void fireVastCLickTrack(String clicktrack) {
        Log.d("vmax", "fireVastCLickTrack url = " + clicktrack);
        Log.d("vmax", "fireVastCLickTrack request header = " + NetUtils.getUserAgentHeader(context));
        StringRequest trackRequest = new StringRequest(Request.Method.GET, clicktrack.trim(), null, null, NetUtils.getUserAgentHeader(context)) {
            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                if (volleyError != null) {
                    Log.d("vmax", "fireVastCLickTrack parseNetworkError HTTP Error = " + volleyError.getMessage());
                    NetworkResponse networkResponse = volleyError.networkResponse;
                    if (networkResponse != null) {
                        Log.d("vmax", "fireVastCLickTrack parseNetworkError HTTP statusCode = " + networkResponse.statusCode);
                    }
                }
                return super.parseNetworkError(volleyError);
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                if (response != null) {
                    Log.d("vmax", "fireVastCLickTrack parseNetworkResponse HTTP statusCode = " + response.statusCode);
                }
                return super.parseNetworkResponse(response);
            }
        };
        trackRequest.setShouldCache(false);
        RequestQueue fireVastCLickTrackrequestQueue = RequestManager.INSTANCE.getRequestQueue();
        fireVastCLickTrackrequestQueue.add(trackRequest);
    }

    /**
     * Error-event URLs are sent the same way as the other VAST lists: one uncached, trimmed GET
     * each, with null listeners.
     */
    public void fireVastErrorEvent(List<String> error) {
        if (error != null && error.size() > 0) {
            for (final String s : error) {
                Log.d("vmax", "fireVastErrorEvent url = " + s);
                Log.d("vmax", "fireVastErrorEvent request header = " + NetUtils.getUserAgentHeader(context));
                StringRequest errorRequest = new StringRequest(Request.Method.GET, s.trim(), null, null, NetUtils.getUserAgentHeader(context)) {
                    @Override
                    protected VolleyError parseNetworkError(VolleyError volleyError) {
                        if (volleyError != null) {
                            Log.d("vmax", "fireVastErrorEvent parseNetworkError HTTP Error = " + volleyError.getMessage());
                            NetworkResponse networkResponse = volleyError.networkResponse;
                            if (networkResponse != null) {
                                Log.d("vmax", "fireVastErrorEvent parseNetworkError HTTP statusCode = " + networkResponse.statusCode);
                            }
                        }
                        return super.parseNetworkError(volleyError);
                    }

                    @Override
                    protected Response<String> parseNetworkResponse(NetworkResponse response) {
                        if (response != null) {
                            Log.d("vmax", "fireVastErrorEvent parseNetworkResponse HTTP statusCode = " + response.statusCode);
                        }
                        return super.parseNetworkResponse(response);
                    }
                };
                errorRequest.setShouldCache(false);
                RequestQueue fireVastErrorEventrequestQueue = RequestManager.INSTANCE.getRequestQueue();
                fireVastErrorEventrequestQueue.add(errorRequest);
            }
        }
    }

    /**
     * Gets the base parameters for ad request.This includes device related information,
     * app info and location of the device
     */
    public HashMap<String, String> getUrlPrams(Context context, String zoneId, String adID, User userparams, int orientation, final boolean istestmode, String lid, String iap, String inc, String sec, String loa, int deviceorientation) {
        // context must be an Activity, since its window manager supplies the display metrics; any
        // other Context type fails the cast. The helpers below all add to this one map, and their
        // order matters: checkAdSettings sets bannerscalefactor and isPackageInstalled sets
        // Constants.fBPackage before checkForMediationPartners reads both.
        HashMap<String, String> params = new HashMap<String, String>();

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        // For frame ads 50dp is taken off each dimension. When a dimension is not larger than 50dp
        // the subtraction is reversed, so the result is never negative. If 50dp converts to 150
        // px, a width of 1080 px becomes 930 and a width of 100 px becomes 50.
        if (isFrameAd) {
            if (Utility.convertDpToPixel(50) < screenWidth) {
                screenWidth = screenWidth - Utility.convertDpToPixel(50);
            } else {
                screenWidth = Utility.convertDpToPixel(50) - screenWidth;
            }

            if (Utility.convertDpToPixel(50) < screenHeight) {
                screenHeight = screenHeight - Utility.convertDpToPixel(50);
            } else {
                screenHeight = Utility.convertDpToPixel(50) - screenHeight;
            }
        }

        Resources res = context.getResources();
        Configuration conf = res.getConfiguration();
        Locale loc = conf.locale;

        // Fixed request flags and the library version go out with every ad call.
        params.put("zoneid", zoneId);
        params.put("app", "1");
        params.put("ml", "html");
        params.put("h5", "1");
        params.put("vr", Constants.LIBRARY_VERSION);
        params.put("showat", "in");

        try {

            // Loading the bridge class by name tells whether it is bundled with the app. When it
            // loads, VmaxAdView.isUnityPresent is set and a fixed partnerid is sent; when it is
            // absent, the flag is cleared and partnerid is left out.
            Class cls_unity_bridge = Class.forName("com.dorvero.unity.plugin.android.UnityBridge");
            if (cls_unity_bridge != null) {
                VmaxAdView.isUnityPresent = true;
                params.put("partnerid", "5762");
            }
        } catch (ClassNotFoundException e) {
            VmaxAdView.isUnityPresent = false;
            Log.i("vmax", "Unity bridge class not found:: ");
        }

        // The optional lid, iap, inc, sec and loa values are added only when non-null; an empty
        // string still enters the map, but getParams in downloadAd drops it.
        if (lid != null)
            params.put("lid", lid);

        if (iap != null)
            params.put("iap", iap);

        if (inc != null)
            params.put("inc", inc);

        if (sec != null)
            params.put("sec", sec);

        if (loa != null) {
            params.put("loa", loa);
        }

        // Android requires a WebView to be created on the UI thread, so this line needs
        // getUrlPrams, and through it downloadAd, to run there.
        params.put("zf", "" + new WebView(context).getScale());
        // Joins the three-letter language code with the country, e.g. eng_US.
        params.put("lc", loc.getISO3Language() + "_" + loc.getCountry());
        params.put("tz", TimeZone.getDefault().getDisplayName());
        params.put("ua", NetUtils.getUserAgent(context));
        // ao is the device orientation in Configuration numbering and ro is the requested
        // orientation in the 0/1 scheme of getOrienTation. An unmatched requested value leaves ro
        // out, while ao is put even when empty and then dropped by getParams.
        params.put("ao", getDeviceOrientation(deviceorientation));
        String orientation_mode = getOrienTation(orientation);

        if (!TextUtils.isEmpty(orientation_mode))
            params.put("ro", orientation_mode);

        // Display metrics follow the current rotation, so in landscape the values are swapped to
        // report them in portrait terms: metrics of 1920×1080 give sw=1080 and sh=1920. Any other
        // orientation value is reported unswapped, like portrait.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.put("sw", "" + screenHeight);
            params.put("sh", "" + screenWidth);
        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.put("sw", "" + screenWidth);
            params.put("sh", "" + screenHeight);
        } else {
            params.put("sw", "" + screenWidth);
            params.put("sh", "" + screenHeight);
        }

        getLocationParams(context, params);
        getlatnLonParams(context, params);
        checkAdSettings(params);
        // Called for its side effect: it sets Constants.fBPackage, which checkForMediationPartners
        // reads on the next line to decide whether classes matching its name check count.
        isPackageInstalled("com.facebook.katana", context);
        checkForMediationPartners(params);

        if (istestmode)
            params.put("tm", "1");
        else
            params.put("tm", "0");
        // The values from Utility, two of them looked up with the zone id, go out under ap, sn, ii
        // and ssid; a null or empty result is dropped later by getParams.
        params.put("ap", Utility.getNetworkClass(context));
        params.put("sn", Utility.getSimSerialNumber(context, zoneId));
        params.put("ii", Utility.getIMSI(context, zoneId));
        params.put("ssid", Utility.getWifiMacAddress(context));
        AddApplicationInfoParams(context, params);
        // advid may be null; like any null or empty value it never reaches the request body.
        params.put("advid", adID);
        addDemograpsParams(userparams, params);
        return params;
    }

    /**
     * Adds network operator, sim operator and, if location is permitted, lac and cell id
     */

    private void getLocationParams(Context context, HashMap<String, String> params) {
        // no and so are put before the permission check, so they are sent even when lac and ce are
        // not.
        try {
            final TelephonyManager telphonyServices = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperator = telphonyServices.getNetworkOperator();
            String simOperator = telphonyServices.getSimOperator();
            params.put("no", networkOperator);
            params.put("so", simOperator);

            // check for coarse location permission
            if (Utility.isPermitted(context,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    || Utility.isPermitted(context,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                // The cast assumes a GSM cell location. Any other type throws ClassCastException,
                // which the outer catch absorbs, leaving lac and ce out while no and so stay in
                // the map.
                GsmCellLocation location = (GsmCellLocation) telphonyServices
                        .getCellLocation();
                int lac = 0;
                int cid = 0;
                if (location != null) {
                    lac = location.getLac();
                    cid = location.getCid();
                    params.put("lac", "" + lac);
                    params.put("ce", "" + cid);
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * True when the FLAG_SYSTEM bit is set in the application flags, meaning the app is installed
     * as part of the system image.
     */
    private static boolean isSystemPackage(ApplicationInfo info) {
        return ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    /**
     * Check if package is installed on the Device
     */
    private boolean isPackageInstalled(String packagename, Context context) {
        // Looks the package up with getPackageInfo. On success it stores the name in the static
        // Constants.fBPackage and returns true; on NameNotFoundException it clears that static to
        // null and returns false. The static is overwritten on every getUrlPrams call.
        boolean bFlag = true;
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            Constants.fBPackage = packagename;
            Log.i("vmax", "Facebook App present: " + Constants.fBPackage);
        } catch (PackageManager.NameNotFoundException e) {
            Constants.fBPackage = null;
            Log.i("vmax", "Facebook App Not installed: " + Constants.fBPackage);
            bFlag = false;
        }
        return bFlag;
    }

    /**
     * Takes effect on the next getUrlPrams call, which is when the screen size is measured.
     */
    public void isFrameAd(boolean isFrame) {
        isFrameAd = isFrame;
    }


    /**
     * The map reference is stored as given and read by checkAdSettings on every later getUrlPrams
     * call, so later changes to it show up in later requests.
     */
    public void setAdSettings(Map<String, String> adsettings) {
        adSettings = adsettings;
    }

    /**
     * Copies "sbd" into the request and keeps "scale" in bannerscalefactor. With no settings map,
     * bannerscalefactor keeps whatever an earlier call left; a map without "scale" resets it to
     * null. A null value under either key throws at toString, and the catch then skips the rest.
     */
    private void checkAdSettings(HashMap<String, String> params) {
        try {

            if (adSettings != null) {
                if (adSettings.containsKey("sbd")) {
                    Log.i("vmax", "VmaxAdSettings :" + adSettings.get("sbd").toString());
                    params.put("sbd", adSettings.get("sbd").toString());
                }

                if (adSettings.containsKey("scale")) {
                    bannerscalefactor = adSettings.get("scale").toString();
                    Log.i("vmax", "VmaxAdSettings Scale :" + bannerscalefactor);
                } else
                    bannerscalefactor = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds the comma-separated partner id list for "se" from
     * Constants.MediationList.partnersList. Each row holds class names in slots 0 to 2 followed by
     * ids from slot 3 on. Which of the classes load decides which ids are added, and probing a row
     * stops at the first class that fails to load.
     */
    private void checkForMediationPartners(HashMap<String, String> params) {
        String partnersClientId = null;

        try {
            for (int count = 0; count < Constants.MediationList.partnersList.length; count++) {
                for (int count1 = 0; count1 < Constants.MediationList.partnersList[count].length; count1++) {
                    // Slots 0 to 2 are probed with Class.forName, and a loaded class moves on to
                    // the next slot. The exception is a loaded class whose name contains the
                    // literal checked below: while Constants.fBPackage is null, it ends the row
                    // with nothing added.
                    if (count1 < 3) {
                        try {
                            Class className = Class.forName(Constants.MediationList.partnersList[count][count1]);
                            // a facebook class only counts when the Facebook app is installed
                            if (className.getName().indexOf("facebook") != -1 && Constants.fBPackage == null) {
                                break;
                            }
                            continue;
                        } catch (ClassNotFoundException notfoundexception) {
                            // handled after this block
                        } catch (final Exception e) {
                            continue;
                        }
                    } else {
                        // Reached only when all three classes loaded, and then every id from slot
                        // 3 on is appended. The duplicate test is a substring search on the joined
                        // string, so an id contained in one already listed is not added again.
                        if (partnersClientId != null && partnersClientId.length() > 0) {
                            if (partnersClientId.indexOf(Constants.MediationList.partnersList[count][count1]) == -1)
                                partnersClientId += "," + Constants.MediationList.partnersList[count][count1];
                        } else
                            partnersClientId = Constants.MediationList.partnersList[count][count1];
                        continue;
                    }

                    // class at position count1 was not found
                    if (count1 == 1) {
                        // Slot 1 missing: the row still counts if slot 2 loads, and then only the
                        // id in slot 3 is added. If slot 2 also fails, the exception is swallowed
                        // and nothing is added.
                        try {
                            Class.forName(Constants.MediationList.partnersList[count][count1 + 1]);
                            if (partnersClientId != null && partnersClientId.length() > 0) {
                                if (partnersClientId.indexOf(Constants.MediationList.partnersList[count][count1 + 2]) == -1)
                                    partnersClientId += "," + Constants.MediationList.partnersList[count][count1 + 2];
                            } else
                                partnersClientId = Constants.MediationList.partnersList[count][count1 + 2];
                        } catch (final Exception e) {
                        }
                    } else if (count1 == 2) {
                        // Slot 2 missing while slots 0 and 1 loaded: only the id in slot 3 is
                        // added. A missing slot 0 matches neither branch, so its row adds nothing.
                        try {
                            if (partnersClientId != null && partnersClientId.length() > 0) {
                                if (partnersClientId.indexOf(Constants.MediationList.partnersList[count][count1 + 1]) == -1)
                                    partnersClientId += "," + Constants.MediationList.partnersList[count][count1 + 1];
                            } else
                                partnersClientId = Constants.MediationList.partnersList[count][count1 + 1];
                        } catch (final Exception e) {
                        }
                    }
                    // The row is left after its first missing class, so later slots of that row
                    // are not probed.
                    break;
                }

            }
        } catch (final Exception e) {
        }

        try {
            // Banner scale factor
            if (bannerscalefactor != null && !bannerscalefactor.equals("") && partnersClientId != null && partnersClientId.indexOf("45") != -1)
                partnersClientId = "45";

            params.put("se", partnersClientId);
        } catch (final Exception e) {
        }

    }

    /**
     * Adds device's latitude and longitude for location based targeting
     */

    private void getlatnLonParams(Context context, HashMap<String, String> params) {
        String lat, lon, accuracy;

        // Expects Utility.getLatitudeLogitude to return latitude, longitude and accuracy in slots
        // 0 to 2. Concatenating a null Double with "" yields the text "null", which is why that
        // string is checked. Accuracy is not checked, so it may be sent as "null". Any exception,
        // including one from a shorter array, is absorbed before anything is added.
        try {
            // if coarse location or fine location permission is enabled Add
            // lat,lon,accuracy params
            if (Utility.isPermitted(context, Manifest.permission.ACCESS_FINE_LOCATION) || Utility.isPermitted(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                Double latnLong[] = Utility.getLatitudeLogitude(context);
                if (latnLong != null && latnLong.length > 0) {
                    lat = "" + latnLong[0];
                    lon = "" + latnLong[1];
                    accuracy = "" + latnLong[2];
                    if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon) && !lat.equals("null") && !lon.equals("null")) {
                        // latitude
                        params.put("lat", lat);
                        // longitude
                        params.put("lon", lon);
                        // accuracy of location
                        params.put("accu", accuracy);
                    }
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Reads the app's own label, package name and version name. If a package lookup fails, none of
     * mn, ai or av is added. The PackageInfo created first is replaced by the lookup result before
     * it is read.
     */
    private void AddApplicationInfoParams(Context context, HashMap<String, String> params) {
        PackageInfo pkgInfo = new PackageInfo();
        try {
            pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // app name
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai;
            String applicationName;
            ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // loadLabel returns a CharSequence; this cast assumes it is a String.
            applicationName = (String) ai.loadLabel(pm);
            params.put("mn", applicationName);
            params.put("ai", pkgInfo.packageName); //bundle id
            params.put("av", pkgInfo.versionName);//app version
        } catch (PackageManager.NameNotFoundException e) {
        }

    }

    /**
     * Copies the optional user fields and skips null or empty ones. Gender "Male" or "FEMALE", in
     * any case, becomes M or F; any other text, such as "other", is sent unchanged.
     */
    private void addDemograpsParams(User userparams, HashMap<String, String> params) {
        if (userparams != null) {
            if (userparams.dob != null && !TextUtils.isEmpty(userparams.dob.toString())) {
                params.put("dob", userparams.dob.toString());
            }
            if (!TextUtils.isEmpty(userparams.age)) {
                params.put("ag", userparams.age);
            }
            if (!TextUtils.isEmpty(userparams.gender)) {
                if (userparams.gender.equalsIgnoreCase("male")) {
                    params.put("gn", "M");
                } else if (userparams.gender.equalsIgnoreCase("female")) {
                    params.put("gn", "F");
                } else {
                    params.put("gn", userparams.gender);
                }
            }
            if (!TextUtils.isEmpty(userparams.email)) {
                params.put("em", userparams.email);
            }
            if (!TextUtils.isEmpty(userparams.country)) {
                params.put("co", userparams.country);
            }
            if (!TextUtils.isEmpty(userparams.city)) {
                params.put("ci", userparams.city);
            }
        }
    }

    /**
     * Maps the requested orientation code 0 to "l" and 1 to "p"; any other value returns "", so
     * getUrlPrams leaves ro out.
     */
    public String getOrienTation(int orienTation) {
        // requested orientation: 0 = landscape, 1 = portrait
        if (orienTation == 0) {
            return "l";
        } else if (orienTation == 1) {
            return "p";
        }
        return "";
    }

    /**
     * Uses Configuration's constants, ORIENTATION_PORTRAIT = 1 and ORIENTATION_LANDSCAPE = 2,
     * which number differently from getOrienTation: 1 gives "p" in both, but 2 gives "l" here and
     * "" there, and 0 gives "" here.
     */
    public String getDeviceOrientation(int deviceOrientation) {
        if (deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            return "l";
        } else if (deviceOrientation == Configuration.ORIENTATION_PORTRAIT) {
            return "p";
        }
        return "";
    }

    /**
     * Builds and enqueues the click POST on a fresh thread for each call, so the caller returns at
     * once. The body comes from getUrlPramsforClick and the headers carry only the user agent.
     * With null listeners, success and failure show only in the log.
     */
    public void fireClickTrackEvent(final String idfa, final String url) {

        Log.i("vmax", "fireClickTrackEvent");
        new Thread() {
            @Override
            public void run() {

                final String baseUrl = UrlUtils.getClickUrl();
                final HashMap<String, String> clickParams = getUrlPramsforClick(idfa, url);

                Log.d("vmax", "fireClickTrackEvent with url = " + baseUrl);
                Log.d("vmax", "fireClickTrackEvent with requestheader = " + NetUtils.getUserAgentHeader(context));

                StringRequest clickTrackRequest = new StringRequest(Request.Method.POST, baseUrl, null, null, NetUtils.getUserAgentHeader(context)) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {

                        final Map<String, String> params = new HashMap<String, String>();
                        try {
                            Log.d("vmax", "Params added in request: ");
                            for (final Map.Entry<String, String> entry : clickParams.entrySet()) {
                                if (!TextUtils.isEmpty(entry.getValue())) {
                                    String key = entry.getKey();
                                    String value = entry.getValue();
                                    params.put(key, value);
                                    // Each value is logged as it is added, except the "pass"
                                    // entry, which is masked with asterisks.
                                    Log.d("vmax", key + "=" + ("pass".equals(key) ? "***" : value));
                                }
                            }
                        } catch (Exception uee) {
                            throw new RuntimeException("Encoding not supported: UTF-8", uee);
                        }
                        return params;
                    }

                    @Override
                    protected VolleyError parseNetworkError(VolleyError volleyError) {
                        if (volleyError != null) {
                            Log.d("vmax", "fireClickTrackEvent parseNetworkError HTTP Error = " + volleyError.getMessage());
                            NetworkResponse networkResponse = volleyError.networkResponse;
                            if (networkResponse != null) {
                                Log.d("vmax", "fireClickTrackEvent parseNetworkError HTTP statusCode = " + networkResponse.statusCode);
                            }
                        }
                        return super.parseNetworkError(volleyError);
                    }

                    @Override
                    protected Response<String> parseNetworkResponse(NetworkResponse response) {
                        if (response != null) {
                            Log.d("vmax", "fireClickTrackEvent parseNetworkResponse HTTP statusCode = " + response.statusCode);
                        }
                        return super.parseNetworkResponse(response);
                    }
                };
                clickTrackRequest.setShouldCache(false);
                RequestQueue fireClickTrackEventrequestQueue = RequestManager.INSTANCE.getRequestQueue();
                fireClickTrackEventrequestQueue.add(clickTrackRequest);
            }
        }.start();
    }


    /**
     * Fixed pid and pass plus the caller's idfa and url. A null idfa or url stays in this map, but
     * getParams in fireClickTrackEvent leaves it out of the body.
     */
    public HashMap<String, String> getUrlPramsforClick(String idfa, String url) {
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("pid", "0");
        params.put("pass", "YOUR_CLICK_TRACK_PASS");
        params.put("idfa", idfa);
        params.put("url", url);
        Log.d("vmax", "Url Params Added " + params.keySet());

        return params;
    }
}
