/*
 * Persists the offerwall's state in one private SharedPreferences file, reached through a single
 * instance created on first use. Every setter commits synchronously, so the value is on disk when
 * the setter returns; every getter falls back to "" or false for a key never written.
 */
package com.app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The offerwall's stored state: one process-wide instance over SharedPreferences, so a
 * transaction that is being checked survives a restart of the app.
 */
public class Settings {

	private static final String PREFS = "tellalin_settings";
	/**
	 * Built on the first getInstance call; later calls ignore the context they pass.
	 */
	private static Settings settings;
	private final SharedPreferences prefs;

	private Settings(Context context) {
		// The application context is used so the instance does not keep a passed Activity alive.
		prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized so two threads calling it at once cannot build two instances.
	 */
	public static synchronized Settings getInstance(Context context) {
		if (settings == null)
			settings = new Settings(context);
		return settings;
	}

	private String getString(String key) {
		return prefs.getString(key, "");
	}

	private void putString(String key, String value) {
		// commit writes before returning, blocking the calling thread for the disk write.
		prefs.edit().putString(key, value).commit();
	}

	private void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public boolean getWebdirect() {
		return prefs.getBoolean("webdirect", false);
	}

	public void setWebdirect(boolean webdirect) {
		putBoolean("webdirect", webdirect);
	}

	public boolean getAppInstall() {
		return prefs.getBoolean("app_install", false);
	}

	public void setAppInstall(boolean appInstall) {
		putBoolean("app_install", appInstall);
	}

	public String getPRE_ASSET_VALUE() {
		return getString("pre_asset_value");
	}

	public void setPRE_ASSET_VALUE(String asset_value) {
		putString("pre_asset_value", asset_value);
	}

	public boolean getPRE_CLOSE_ON_SUCCESS_FLAG() {
		return prefs.getBoolean("pre_close_on_success_flag", false);
	}

	public void setPRE_CLOSE_ON_SUCCESS_FLAG(boolean flag) {
		putBoolean("pre_close_on_success_flag", flag);
	}

	public String getT_id() {
		return getString("t_id");
	}

	public void setT_id(String t_id) {
		putString("t_id", t_id);
	}

	public String getPoints() {
		return getString("points");
	}

	public void setPoints(String points) {
		putString("points", points);
	}

	public String getAPPINSTALLED_TYPE() {
		return getString("appinstalled_type");
	}

	public void setAPPINSTALLED_TYPE(String type) {
		putString("appinstalled_type", type);
	}

	/**
	 * Nothing shown reads package_install back.
	 */
	public void setPakcage_install(String package_name) {
		putString("package_install", package_name);
	}
}
