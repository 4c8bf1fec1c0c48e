package com.external.googleanalytics.http;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics client's http client (the analytics service is not part of this
 * build): it logs each hit (tag "GoogleAnalytics") instead of sending it.
 */
public class SpotlightGAHttpClient {

	public static final String TAG = "GoogleAnalytics";

	public SpotlightGAHttpClient(Context context) {
	}

	public void post(String url, String payload) {
		Log.i(TAG, "POST " + url + " " + payload);
	}
}
