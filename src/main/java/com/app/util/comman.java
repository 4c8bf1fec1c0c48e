/*
 * Static helpers that read device, network, screen and app facts as strings for the offerwall
 * request, plus MD5, Base64 and a JSON builder for the user's profile. Reads guarded by a
 * permission check return "" when it is denied, and several also turn a null result or a caught
 * exception into "". Nothing is cached: each call queries the system again.
 */
package com.app.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device and app information for the offerwall request, and the encodings the server uses.
 * Reads that need a permission the app lacks give "".
 */
public class comman {

	/**
	 * Unix time in whole seconds; integer division drops the milliseconds, so 1700000000999 ms
	 * gives 1700000000.
	 */
	public static long getTimestamp() {
		return System.currentTimeMillis() / 1000;
	}

	public static String getOsVersion(Context context) {
		return Build.VERSION.RELEASE;
	}

	public static String getAndroidId(Context context) {
		String id = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/**
	 * Gives "" when the wifi-state permission is missing, when the platform returns null, or on
	 * any exception.
	 */
	public static String getMacAddress(Context context) {
		if (!granted(context, Manifest.permission.ACCESS_WIFI_STATE))
			return "";
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getTablet(Context context) {
		// The mask keeps only the size bits, so LARGE and XLARGE give "tablet" while SMALL, NORMAL
		// and UNDEFINED give "phone".
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "tablet" : "phone";
	}

	/**
	 * Checks run in order: permission, then a connected active network, then wifi, then the mobile
	 * subtype.
	 */
	public static String getNetworkClass(Context context) {
		if (!granted(context, Manifest.permission.ACCESS_NETWORK_STATE))
			return "";
		NetworkInfo info = connectivity(context).getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return "";
		if (info.getType() == ConnectivityManager.TYPE_WIFI)
			return "wifi";
		// Any subtype not listed, including unknown (0) on a non-wifi connection, is reported as
		// "3G".
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return "2G";
		case TelephonyManager.NETWORK_TYPE_LTE:
			return "4G";
		case TelephonyManager.NETWORK_TYPE_NR:
			return "5G";
		default:
			return "3G";
		}
	}

	public static String screen_density_x(Context context) {
		// Concatenation turns the float into text such as "320.0".
		return "" + metrics(context).xdpi;
	}

	public static String screen_density_y(Context context) {
		return "" + metrics(context).ydpi;
	}

	public static String screen_height(Context context) {
		return "" + metrics(context).heightPixels;
	}

	public static String getcarrier_name(Context context) {
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The telephony service can be null on a device without one, which then yields "".
		String name = telephony == null ? null : telephony.getNetworkOperatorName();
		return name == null ? "" : name;
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * Each dpi goes to the first bucket it does not exceed: 200 gives "hdpi" (above 160, up to
	 * 240), 420 gives "xxhdpi", and anything above 480 gives "xxxhdpi".
	 */
	public static String screenDensityCategory(Context context) {
		int dpi = metrics(context).densityDpi;
		if (dpi <= DisplayMetrics.DENSITY_LOW)
			return "ldpi";
		if (dpi <= DisplayMetrics.DENSITY_MEDIUM)
			return "mdpi";
		if (dpi <= DisplayMetrics.DENSITY_HIGH)
			return "hdpi";
		if (dpi <= DisplayMetrics.DENSITY_XHIGH)
			return "xhdpi";
		if (dpi <= DisplayMetrics.DENSITY_XXHIGH)
			return "xxhdpi";
		return "xxxhdpi";
	}

	public static String appVerstion(Context context) {
		try {
			// versionName may be null, which is turned into "".
			String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return version == null ? "" : version;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	@SuppressWarnings("deprecation")
	public static String getIMEINo(Context context) {
		if (!granted(context, Manifest.permission.READ_PHONE_STATE))
			return "";
		// The catch also covers the SecurityException the platform can throw even when
		// READ_PHONE_STATE is granted.
		try {
			TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String id = telephony.getDeviceId();
			return id == null ? "" : id;
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getDeviceName() {
		// Avoids repeating the maker: MANUFACTURER "Acme" with MODEL "Acme X1" gives "Acme X1",
		// with MODEL "X1" gives "Acme X1". The match is case-sensitive.
		if (Build.MODEL.startsWith(Build.MANUFACTURER))
			return Build.MODEL;
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static String language() {
		return Locale.getDefault().getLanguage();
	}

	public static String page() {
		return "1";
	}

	public static String MD5(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		// Lower-case hex, two digits per byte, 32 characters in all; b & 0xff maps a negative byte
		// such as -1 to 255, written "ff".
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest)
			hex.append(String.format("%02x", b & 0xff));
		return hex.toString();
	}

	public static String getEncodedValue(String value) {
		try {
			// NO_WRAP keeps the result on one line, with no trailing newline.
			return Base64.encodeToString(value.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	public static String getDecodedValue(String value) {
		try {
			// Malformed Base64 throws IllegalArgumentException, which is caught, so bad input
			// gives "".
			return new String(Base64.decode(value, Base64.DEFAULT), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * A null argument drops its key from the JSON, since put removes the key for null; a null pubs
	 * array is sent as an empty array.
	 */
	public static String pub_meta_json(String Name, String Age, String Sex, String Location, String Martial_Status,
			String Birthday, String Facebook_ID, String Twitter_Handle, String Education_Information,
			String Nationality, String Employment_Status, String Content_type, String[] pubs) {
		JSONObject json = new JSONObject();
		try {
			json.put("Name", Name);
			json.put("Age", Age);
			json.put("Sex", Sex);
			json.put("Location", Location);
			json.put("Martial_Status", Martial_Status);
			json.put("Birthday", Birthday);
			json.put("Facebook_ID", Facebook_ID);
			json.put("Twitter_Handle", Twitter_Handle);
			json.put("Education_Information", Education_Information);
			json.put("Nationality", Nationality);
			json.put("Employment_Status", Employment_Status);
			json.put("Content_type", Content_type);
			JSONArray array = new JSONArray();
			if (pubs != null)
				for (String pub : pubs)
					array.put(pub);
			json.put("pubs", array);
		} catch (JSONException e) {
		}
		return json.toString();
	}

	/**
	 * Unlike getNetworkClass, this does not check ACCESS_NETWORK_STATE before asking.
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = connectivity(context).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private static ConnectivityManager connectivity(Context context) {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private static DisplayMetrics metrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	/**
	 * checkCallingOrSelfPermission also counts a permission held by the process calling in over
	 * IPC.
	 */
	private static boolean granted(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
}
