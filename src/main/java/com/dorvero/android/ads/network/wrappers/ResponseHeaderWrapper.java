/*
 * Reads ad-server response headers from a map given at construction and turns each one into a
 * typed value, with a fixed fallback when the header is missing or empty. Every getter makes the
 * same three checks in order: the map is not null, the key is present, and the value is non-empty.
 * The constructor also publishes the context header into a static field shared by all instances.
 * The orientation lookup pushes its result to optional Unity bridge classes that it finds through
 * reflection.
 */
package com.dorvero.android.ads.network.wrappers;

import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.util.Log;

import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.util.Constants;

import java.lang.reflect.Method;
import java.util.Map;

public class ResponseHeaderWrapper implements Constants.ResponseHeaderKeys,
		Constants.ResponseHeaderValues {
	private Map<String, String> mResponseHeaders;
	/**
	 * Shared by all instances. It holds the X-VSERV-CONTEXT value from the most recently built
	 * wrapper that had a non-null map, or "blank_header" when that value was missing or empty. A
	 * null map leaves the previous value in place.
	 */
	public static String sVservContextHeader = null;

	public ResponseHeaderWrapper(final Map<String, String> headers) {
		// The given map itself is kept, so later changes to it show through every getter.
		mResponseHeaders = headers;

		if (mResponseHeaders != null) {
			sVservContextHeader = TextUtils.isEmpty(headers.get("X-VSERV-CONTEXT")) ? "blank_header"
					: headers.get("X-VSERV-CONTEXT");
		}
	}

	public int getCloseButtonDelay() {
		int delayInSeconds = 0;
		if (mResponseHeaders != null
				&& mResponseHeaders.containsKey("X-VSERV-DELAY")
				&& !TextUtils.isEmpty(mResponseHeaders.get("X-VSERV-DELAY"))) {
			// A non-numeric value such as "abc" is swallowed and the delay stays 0, while "5"
			// gives 5.
			try {
				delayInSeconds = Integer.parseInt(mResponseHeaders
						.get("X-VSERV-DELAY"));
			} catch (NumberFormatException e) {
			}
		}
		return delayInSeconds;
	}

	public int getAdType() {
		if (mResponseHeaders != null
				&& mResponseHeaders.containsKey("X-VSERV-AD-TYPE")
				&& !TextUtils.isEmpty(mResponseHeaders.get("X-VSERV-AD-TYPE"))) {
			// Matching is case-sensitive: "Banner" maps to banner, "Billboard" maps to
			// interstitial, and any other value such as "banner" falls through to -1.
			if (mResponseHeaders.get("X-VSERV-AD-TYPE").equals("Banner"))
				return VmaxAdView.UX_BANNER;
			else if (mResponseHeaders.get("X-VSERV-AD-TYPE").equals("Billboard"))
				return VmaxAdView.UX_INTERSTITIAL;
		}

		return -1;
	}

	/**
	 * The context, store and impression getters fall back to an empty string, while the mediation,
	 * market place, reward and extraction getters below fall back to null.
	 */
	public String getContextHeader() {
		return mResponseHeaders != null
				&& mResponseHeaders.containsKey("X-VSERV-CONTEXT")
				&& !TextUtils.isEmpty(mResponseHeaders.get("X-VSERV-CONTEXT")) ? mResponseHeaders
				.get("X-VSERV-CONTEXT") : "";
	}

	public String getStoreHeader() {
		return mResponseHeaders != null
				&& mResponseHeaders.containsKey("X-VSERV-STORE")
				&& !TextUtils.isEmpty(mResponseHeaders.get("X-VSERV-STORE")) ? mResponseHeaders
				.get("X-VSERV-STORE") : "";
	}

	public String getImpressionHeader() {
		return mResponseHeaders != null
				&& mResponseHeaders.containsKey("X-VSERV-IMPRESSION")
				&& !TextUtils.isEmpty(mResponseHeaders.get("X-VSERV-IMPRESSION")) ? mResponseHeaders
				.get("X-VSERV-IMPRESSION") : "";
	}

	/**
	 * Returns -1 when the header is absent. A present but non-numeric value throws
	 * NumberFormatException to the caller, unlike getCloseButtonDelay.
	 */
	public int getHeaderRefreshRate() {
		return mResponseHeaders != null
				&& mResponseHeaders.containsKey("X-VSERV-AD-REFRESH-RATE")
				&& !TextUtils.isEmpty(mResponseHeaders.get("X-VSERV-AD-REFRESH-RATE")) ? (Integer.parseInt(mResponseHeaders
				.get("X-VSERV-AD-REFRESH-RATE"))) : -1;
	}

	/**
	 * Width and height use -2 rather than -1 as their missing-header value.
	 */
	public int getHeaderAdWidth() {
		return mResponseHeaders != null
				&& mResponseHeaders.containsKey("X-VSERV-IMAGE-WIDTH")
				&& !TextUtils.isEmpty(mResponseHeaders.get("X-VSERV-IMAGE-WIDTH")) ? (Integer.parseInt(mResponseHeaders
				.get("X-VSERV-IMAGE-WIDTH"))) : -2;
	}

	public int getHeaderAdHeight() {
		return mResponseHeaders != null
				&& mResponseHeaders.containsKey("X-VSERV-IMAGE-HEIGHT")
				&& !TextUtils.isEmpty(mResponseHeaders.get("X-VSERV-IMAGE-HEIGHT")) ? (Integer.parseInt(mResponseHeaders
				.get("X-VSERV-IMAGE-HEIGHT"))) : -2;
	}

	/**
	 * When the orientation header is absent or empty, the caller's value comes back unchanged and
	 * no bridge is told. Any value other than landscape or portrait, compared ignoring case,
	 * yields SCREEN_ORIENTATION_UNSPECIFIED.
	 */
	public int getHeaderOrientation(int int_RequestedOrientation) {
		if (mResponseHeaders != null
				&& !TextUtils.isEmpty(mResponseHeaders.get("X-VSERV-AD-ORIENTATION"))) {

			if (mResponseHeaders.get("X-VSERV-AD-ORIENTATION").equalsIgnoreCase("landscape")) {
				int_RequestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				setOrientation_forUnity("landscape");
			}

			else if (mResponseHeaders.get("X-VSERV-AD-ORIENTATION").equalsIgnoreCase("portrait")) {
				int_RequestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				setOrientation_forUnity("portrait");
			}

			else {
				int_RequestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
				setOrientation_forUnity("unspecified");
			}
		}

		return int_RequestedOrientation;
	}

	public void setOrientation_forUnity(String t_orientation) {
		try {

			Log.i("vmax", "Initiate setOrientation_forUnity plugin");
			String unity_bridge_class = "com.dorvero.unity.plugin.android.UnityBridge";
			String unity_incent_bridge_class = "com.dorvero.unity.plugin.android.UnityBridgeIncent";

			// Both classes are loaded before either is invoked, so if either is missing the
			// ClassNotFoundException is caught below and neither bridge is called.
			Class cls_unity_bridge = Class.forName(unity_bridge_class);
			Class cls1_unity_incentBridge = Class.forName(unity_incent_bridge_class);

			if (cls_unity_bridge != null && cls1_unity_incentBridge != null) {
				Class[] params = new Class[1];
				params[0] = String.class;
				Method method;
				method = cls_unity_bridge.getDeclaredMethod("setOrientation", params);
				// A null receiver means setOrientation is called as a static method that takes one
				// String.
				method.invoke(null, t_orientation);

				method = cls1_unity_incentBridge.getDeclaredMethod("setOrientation",
						params);
				method.invoke(null, t_orientation);
			}
		} catch (Exception e) {
			Log.i("vmax", "Unity bridge class not found:: ");
		}
	}

	public boolean getHeaderShouldDiableMediaCache() {
		// True only when the value parses to 1. "0", "2" or an absent header give false, and a
		// non-numeric value throws NumberFormatException.
		return mResponseHeaders != null
				&& mResponseHeaders
				.containsKey("X-VSERV-DISABLE-MEDIACACHE")
				&& !TextUtils
				.isEmpty(mResponseHeaders
						.get("X-VSERV-DISABLE-MEDIACACHE")) ? (Integer
				.parseInt(mResponseHeaders
						.get("X-VSERV-DISABLE-MEDIACACHE")) == 1)
				: false;
	}

	public int getHeaderAdType() {
		// Unlike getAdType, this reads X-VSERV-ZONE-TYPE and treats every non-empty value other
		// than exactly "Banner" as interstitial, keeping -1 only for a missing header.
		return mResponseHeaders != null
				&& mResponseHeaders.containsKey("X-VSERV-ZONE-TYPE")
				&& !TextUtils.isEmpty(mResponseHeaders.get("X-VSERV-ZONE-TYPE")) ? (mResponseHeaders
				.get("X-VSERV-ZONE-TYPE").equals("Banner")) ? VmaxAdView.UX_BANNER : VmaxAdView.UX_INTERSTITIAL
				: -1;
	}

	public String getHeaderMediation() {
		return mResponseHeaders != null
				&& mResponseHeaders.containsKey("X-VSERV-MEDIATION")
				&& !TextUtils.isEmpty(mResponseHeaders.get("X-VSERV-MEDIATION")) ? mResponseHeaders
				.get("X-VSERV-MEDIATION") : null;
	}

	public String getHeaderMediationFallBack() {
		return mResponseHeaders != null
				&& mResponseHeaders.containsKey("X-VSERV-MEDIATION-FALLBACK")
				&& !TextUtils.isEmpty(mResponseHeaders
				.get("X-VSERV-MEDIATION-FALLBACK")) ? mResponseHeaders
				.get("X-VSERV-MEDIATION-FALLBACK") : null;
	}

	public String getHeaderMarketPlace() {
		return mResponseHeaders != null
				&& mResponseHeaders.containsKey("X-VSERV-MP")
				&& !TextUtils.isEmpty(mResponseHeaders.get("X-VSERV-MP")) ? mResponseHeaders
				.get("X-VSERV-MP") : null;
	}

	/**
	 * Returns the same map that was passed to the constructor, which may be null.
	 */
	public Map<String, String> getAllHeaders() { return mResponseHeaders; }

	public String getHeaderReward() {
		return mResponseHeaders != null
				&& mResponseHeaders.containsKey("X-VSERV-REWARD")
				&& !TextUtils.isEmpty(mResponseHeaders.get("X-VSERV-REWARD")) ? mResponseHeaders
				.get("X-VSERV-REWARD") : null;
	}

	public String getHeaderExtractMarkup() {
		return mResponseHeaders != null
				&& mResponseHeaders.containsKey("X-VSERV-ALLOW-EXTRACTION")
				&& !TextUtils.isEmpty(mResponseHeaders.get("X-VSERV-ALLOW-EXTRACTION")) ? mResponseHeaders
				.get("X-VSERV-ALLOW-EXTRACTION") : null;
	}
}
