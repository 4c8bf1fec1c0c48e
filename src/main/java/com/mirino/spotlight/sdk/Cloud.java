package com.mirino.spotlight.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.mirino.spotlight.sdk.analytics.AppEvent;
import com.mirino.spotlight.sdk.analytics.GoogleAnalyticsReporter;
import com.mirino.spotlight.sdk.analytics.InstalledApp;
import com.mirino.spotlight.sdk.analytics.PhoneState;
import com.mirino.spotlight.sdk.internet.CustomRequest;
import com.mirino.spotlight.sdk.utils.Constants;
import com.mirino.spotlight.sdk.utils.SpotlightLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client of the ad cloud. Its base URL is Constants.CLOUD_URL_TO_PING or, while that is empty, the
 * app's manifest meta-data "spotlight_cloud_url".
 */
public class Cloud {
    private static final String CLOUD_URL_META_DATA = "spotlight_cloud_url";
    private static final String URL_DEVICE_INFO = "/V2/Api/DeviceInfo";
    private static final String URL_APP_EVENT = "/V2/Api/AppEvent";

    private static Cloud instance;
    private Context mContext;
    private RequestQueue mRequestQueue;

    private Cloud(Context context) {
        mContext = context.getApplicationContext();
        mRequestQueue = Volley.newRequestQueue(mContext);
    }

    public static synchronized Cloud getInstance(Context context) {
        if (instance == null)
            instance = new Cloud(context);

        return instance;
    }

    public static String getUrlFor(String path) {
        String cloudUrl = Constants.CLOUD_URL_TO_PING;
        if (TextUtils.isEmpty(cloudUrl)) {
            Context context = Spotlight.getContext();
            try {
                cloudUrl = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(CLOUD_URL_META_DATA);
            } catch (Exception e) {
                SpotlightLog.e("No cloud url in the manifest: " + e.toString());
            }
        }
        return cloudUrl + path;
    }

    /**
     * Sends the device profile, the app and its version and the installed apps.
     */
    public void reportDeviceInfo() {
        try {
            PhoneState phoneState = Spotlight.getPhoneState();
            Map<String, String> params = getAppParams();
            params.put("android_id_md5", phoneState.getAndroidIdMd5());
            params.put("android_id_sha1", phoneState.getAndroidIdSha1());
            params.put("mac_address", phoneState.getMacAddress());
            params.put("mac_address_md5", phoneState.getMacAddressMd5());
            params.put("mac_address_sha1", phoneState.getMacAddressSha1());
            params.put("device_id", phoneState.getDeviceId());
            params.put("device_id_md5", phoneState.getDeviceIdMd5());
            params.put("device_id_sha1", phoneState.getDeviceIdSha1());
            params.put("device_ip", phoneState.getDeviceIp());
            params.put("os_version", phoneState.getDeviceOSVersion());
            params.put("device_model", phoneState.getDeviceModel());
            params.put("country_code", phoneState.getDeviceCountryCode());
            params.put("language", phoneState.getDeviceLanguage());
            params.put("locale", phoneState.getDeviceLocale());
            params.put("screen_size", phoneState.getScreenSize());
            params.put("screen_format", phoneState.getScreenFormat());
            params.put("screen_dpi", phoneState.getScreenDensity());
            params.put("screen_width", phoneState.getScreenWidth());
            params.put("screen_height", phoneState.getScreenHeight());
            params.put("orientation", phoneState.getScreenOrientation(mContext));
            params.put("fb_attribution_id", phoneState.getFbAttributionId());
            params.put("user_emails", phoneState.getUserEmails());
            params.put("referrer_impression_id", phoneState.getReferrerAdImpressionKey());
            params.put("referrer_app_key", phoneState.getReferrerAppKey());

            PackageManager packageManager = mContext.getPackageManager();
            JSONArray installedApps = new JSONArray();
            for (PackageInfo packageInfo : packageManager.getInstalledPackages(0)) {
                InstalledApp installedApp = new InstalledApp();
                installedApp.appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                installedApp.packageName = packageInfo.packageName;
                installedApp.versionCode = packageInfo.versionCode;
                installedApp.versionName = packageInfo.versionName;
                installedApps.put(installedApp.toJson());
            }
            params.put("installed_apps", installedApps.toString());

            post(URL_DEVICE_INFO, params);
        } catch (Throwable t) {
            SpotlightLog.e("Error reporting device info " + t.toString());
        }
    }

    public void reportAppEvent(AppEvent appEvent) {
        try {
            Map<String, String> params = getAppParams();
            params.put("event", appEvent.toJson().toString());
            post(URL_APP_EVENT, params);

            GoogleAnalyticsReporter.getInstance(mContext).reportAppEvent(appEvent.getEvent());
        } catch (Throwable t) {
            SpotlightLog.e("Error reporting " + appEvent + " " + t.toString());
        }
    }

    private Map<String, String> getAppParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_key", Spotlight.getAppKey());
        params.put("android_id", Spotlight.getPhoneState().getAndroidId());
        params.put("app_package", mContext.getPackageName());
        params.put("app_version_code", Spotlight.getAppVersionCode());
        params.put("app_version_name", Spotlight.getAppVersionName());
        return params;
    }

    private void post(final String path, Map<String, String> params) {
        mRequestQueue.add(new CustomRequest(Request.Method.POST, getUrlFor(path), params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                SpotlightLog.d(path + " response: " + response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                SpotlightLog.e(path + " error " + error.toString());
            }
        }));
    }
}
