package com.tellalin.unity;

import android.app.Activity;
import android.widget.Toast;

import com.app.pokktsdk.AdNetwork;
import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinManager;
import com.app.pokktsdk.delegates.PokktCustomNetworkVideoDelegate;
import com.app.pokktsdk.model.Network;
import com.app.pokktsdk.util.Logger;
import com.app.util.comman;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Carries out Unity's operations on Unity's current activity: the offerwall, logs, the offer
 * server's calls, and rewarded video through the ad networks listed in the app's
 * assets/tellalin_networks.json.
 */
public class TellalinManagerHandler
{
    private static final String NETWORKS_FILE = "tellalin_networks.json";

    /** The initialised adapter of each network, in the settings file's order. */
    private static final Map<Network, AdNetwork> adapters = new LinkedHashMap<Network, AdNetwork>();
    private static List<Network> networks;
    private static String sessionId = "";

    public static void setDebug(boolean debug) {
        Logger.setDebug(debug);
    }

    public static void showLog(String message) {
        Logger.d(message);
    }

    public static void showToast(final String message) {
        final Activity activity = TellalinNativeExtension.getActivity();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void exportLog() {
        File file = new File(TellalinNativeExtension.getActivity().getFilesDir(), "tellalin_log.txt");
        if (Logger.exportLog(file)) {
            Logger.d("Log exported to " + file);
        }
    }

    public static String getSDKVersion() {
        return TellalinManager.getSDKVersion();
    }

    public static void getCoins(TellalinConfig config) {
        Activity activity = TellalinNativeExtension.getActivity();
        TellalinManager.getInstance(activity).getCoins(activity, config.getOfferWallAssetValue(), config.getCloseOnSuccessFlag());
    }

    public static void getPendingCoins(TellalinConfig config) {
        Activity activity = TellalinNativeExtension.getActivity();
        TellalinManager.getInstance(activity).getPendingCoins(activity);
    }

    /**
     * Initialises the adapter of each network in the settings file; one that fails is left out
     * and Unity hears why.
     */
    public static void initTellalin(TellalinConfig config) {
        Activity activity = TellalinNativeExtension.getActivity();
        for (Network network : getNetworks(activity)) {
            try {
                AdNetwork adapter = adapters.get(network);
                if (adapter == null) {
                    adapter = (AdNetwork) Class.forName("com.tellalin.thirdparty." + network.getName() + "Network").getDeclaredConstructor().newInstance();
                }
                adapter.initNetwork(activity, config, network);
                adapters.put(network, adapter);
            } catch (Exception e) {
                Logger.printStackTrace("Init of " + network.getName() + " failed: ", e);
                TellalinNativeExtension.NotifyUnity("InitFailed", e.getMessage());
            }
        }
        if (config.isAutoCacheVideo()) {
            cacheVideoCampaign(config);
        }
    }

    public static void cacheVideoCampaign(TellalinConfig config) {
        for (Map.Entry<Network, AdNetwork> adapter : adapters.entrySet()) {
            try {
                adapter.getValue().cacheVideo(adapter.getKey());
            } catch (Exception e) {
                PokktCustomNetworkVideoDelegate.onDownloadFailed(TellalinNativeExtension.getActivity(), config, e.getMessage(), adapter.getKey());
            }
        }
    }

    /** Plays the video of the network that cached first; with none cached the video fails. */
    public static void getVideo(TellalinConfig config) {
        Logger.d("Video requested on screen " + config.getScreenName());
        String name = PokktCustomNetworkVideoDelegate.getCachedNetwork();
        for (Map.Entry<Network, AdNetwork> adapter : adapters.entrySet()) {
            if (adapter.getKey().getName().equals(name)) {
                adapter.getValue().playVideo();
                return;
            }
        }
        TellalinNativeExtension.NotifyUnity("VideoFailed", "No video available");
    }

    public static boolean isVideoAvailable() {
        return PokktCustomNetworkVideoDelegate.isVideoAvailable();
    }

    public static float getVideoVc() {
        return PokktCustomNetworkVideoDelegate.getVideoVc();
    }

    public static void sendAppInfo(TellalinConfig config) {
        try {
            Activity activity = TellalinNativeExtension.getActivity();
            JSONObject request = signed(config, config.toJSON());
            request.put("app_bundle_name", comman.getPackageName(activity));
            request.put("app_version", comman.appVerstion(activity));
            request.put("sdk_version", getSDKVersion());
            new ServerOperation("sendAppInfo", request).execute();
        } catch (Exception e) {
            Logger.printStackTrace("sendAppInfo failed: ", e);
        }
    }

    public static void startSession(TellalinConfig config) {
        try {
            new ServerOperation("startSession", signed(config, new JSONObject())) {
                @Override
                protected void completed(JSONObject reply) throws JSONException {
                    sessionId = reply.getString("session_id");
                }
            }.execute();
        } catch (Exception e) {
            Logger.printStackTrace("startSession failed: ", e);
        }
    }

    public static void endSession() {
        try {
            JSONObject request = new JSONObject();
            request.put("session_id", sessionId);
            request.put("timestamp", "" + comman.getTimestamp());
            new ServerOperation("endSession", request) {
                @Override
                protected void completed(JSONObject reply) {
                    sessionId = "";
                }
            }.execute();
        } catch (Exception e) {
            Logger.printStackTrace("endSession failed: ", e);
        }
    }

    public static void checkOfferWallCampaign(TellalinConfig config) {
        try {
            JSONObject request = signed(config, new JSONObject());
            request.put("asset_value", config.getOfferWallAssetValue());
            new ServerOperation("checkOfferWallCampaign", request).execute();
        } catch (Exception e) {
            Logger.printStackTrace("checkOfferWallCampaign failed: ", e);
        }
    }

    /** Adds the app, the user and the offerwall's token: MD5(android id + timestamp + security key). */
    private static JSONObject signed(TellalinConfig config, JSONObject request) throws Exception {
        String androidId = comman.getAndroidId(TellalinNativeExtension.getActivity());
        String timestamp = "" + comman.getTimestamp();
        request.put("appid", config.getApplicationId());
        request.put("uid", config.getThirdPartyUserId());
        request.put("android_id", androidId);
        request.put("timestamp", timestamp);
        request.put("token", comman.MD5(androidId + timestamp + config.getSecurityKey()));
        return request;
    }

    /** The networks the app uses, read once from the settings file. */
    private static List<Network> getNetworks(Activity activity) {
        if (networks == null) {
            networks = new ArrayList<Network>();
            try {
                InputStream in = activity.getAssets().open(NETWORKS_FILE);
                JSONArray list = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                in.close();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject data = list.getJSONObject(i).getJSONObject("customData");
                    Map<String, String> customData = new HashMap<String, String>();
                    for (Iterator<String> keys = data.keys(); keys.hasNext();) {
                        String key = keys.next();
                        customData.put(key, data.getString(key));
                    }
                    networks.add(new Network(list.getJSONObject(i).getString("name"), customData));
                }
            } catch (Exception e) {
                Logger.printStackTrace("Reading " + NETWORKS_FILE + " failed: ", e);
            }
        }
        return networks;
    }
}
