/*
 * Reads values from the app's own manifest meta-data and checks whether the calling or current
 * process holds a permission. readKey loads the package's ApplicationInfo with meta-data and
 * returns the raw value. It returns null when there is no meta-data bundle, no such key, or the
 * package lookup fails. The typed getters cast that raw value.
 */
package com.app.pokktsdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class ManifestData {

	private static Object readKey(Context p_context, String p_name) {
		Object value = null;
		ApplicationInfo pii;
		try {
			pii = p_context.getPackageManager().getApplicationInfo(p_context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle bundle = pii.metaData;
			if (bundle != null) value = bundle.get(p_name);
		} catch (PackageManager.NameNotFoundException e) {
		}

		return value;
	}

	public static boolean checkPermission(Context c, String permission) {
		int res = c.checkCallingOrSelfPermission(permission);
		return res == PackageManager.PERMISSION_GRANTED;
	}

	public static String getString(Context p_context, String name) {
		return (String) readKey(p_context, name);
	}

	/**
	 * Also accepts a String meta-data value and parses it, so text "42" comes back as 42; a
	 * missing key gives null.
	 */
	public static Integer getInt(Context p_context, String name) {
		Object integer = readKey(p_context, name);

		if (integer instanceof String) {
			integer = Integer.parseInt((String) integer);
		}

		return (Integer) integer;
	}

	public static Boolean getBoolean(Context p_context, String name) {
		return (Boolean) readKey(p_context, name);
	}

	public static Object get(Context p_context, String name) {
		Object value = null;
		try {

			value = readKey(p_context, name);

		} catch (Exception e) {

		}

		return value;
	}

}
