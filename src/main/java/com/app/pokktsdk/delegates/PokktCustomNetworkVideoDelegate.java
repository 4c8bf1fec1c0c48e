package com.app.pokktsdk.delegates;

import android.content.Context;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.model.Network;
import com.app.pokktsdk.util.Logger;
import com.tellalin.unity.TellalinNativeExtension;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Where the ad network adapters report: it keeps which networks hold a cached video and its
 * reward, and tells Unity each event.
 */
public class PokktCustomNetworkVideoDelegate {

	/** The reward of each network's cached video, by network name, oldest first. */
	private static final Map<String, Float> cachedVideos = new LinkedHashMap<String, Float>();

	public static synchronized void onDownloadCompleted(Context context, TellalinConfig tellalinConfig,
			Network network, float vc, String currency) {
		Logger.d(network.getName() + " cached a video worth " + vc);
		cachedVideos.put(network.getName(), vc);
		TellalinNativeExtension.NotifyUnity("VideoDownloadCompleted", String.valueOf(vc));
	}

	public static synchronized void onDownloadFailed(Context context, TellalinConfig tellalinConfig,
			String message, Network network) {
		Logger.d(network.getName() + " could not cache a video: " + message);
		cachedVideos.remove(network.getName());
		TellalinNativeExtension.NotifyUnity("VideoDownloadFailed", message);
	}

	public static void onVideoDisplayed(Context context, TellalinConfig tellalinConfig, String networkName) {
		TellalinNativeExtension.NotifyUnity("VideoDisplayed", networkName);
	}

	public static void onVideoCompleted(Context context, TellalinConfig tellalinConfig, String networkName) {
		TellalinNativeExtension.NotifyUnity("VideoCompleted", networkName);
	}

	public static void onVideoSkipped(Context context, TellalinConfig tellalinConfig, String networkName) {
		TellalinNativeExtension.NotifyUnity("VideoSkipped", networkName);
	}

	/** Only an incentivised video rewards the user. */
	public static void onVideoGratified(Context context, TellalinConfig tellalinConfig, float vc,
			String networkName) {
		if (tellalinConfig.isIncentivised()) {
			TellalinNativeExtension.NotifyUnity("VideoGratified", String.valueOf(vc));
		}
	}

	/** The network's video is used up either way; failed means it could not be played. */
	public static synchronized void onVideoClosed(Context context, TellalinConfig tellalinConfig, boolean failed,
			String networkName) {
		cachedVideos.remove(networkName);
		TellalinNativeExtension.NotifyUnity(failed ? "VideoFailed" : "VideoClosed", networkName);
	}

	/** The network whose cached video plays next, or null when none is cached. */
	public static synchronized String getCachedNetwork() {
		return cachedVideos.isEmpty() ? null : cachedVideos.keySet().iterator().next();
	}

	public static synchronized boolean isVideoAvailable() {
		return !cachedVideos.isEmpty();
	}

	public static synchronized float getVideoVc() {
		return cachedVideos.isEmpty() ? 0 : cachedVideos.get(getCachedNetwork());
	}
}
