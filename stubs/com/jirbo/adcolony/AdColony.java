package com.jirbo.adcolony;

import android.app.Activity;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the AdColony SDK (video ads that reward the viewer, "V4VC"): configure loads an ad
 * for each zone it is given, and a shown ad plays at once, firing the listeners in the SDK's order.
 */
public class AdColony {

	/** What each zone's ad pays, as the zone is set up on AdColony's side. */
	static final int REWARD_AMOUNT = 10;
	static final List<AdColonyV4VCListener> v4vcListeners = new ArrayList<AdColonyV4VCListener>();
	static final List<AdColonyAdAvailabilityListener> availabilityListeners = new ArrayList<AdColonyAdAvailabilityListener>();
	private static final Set<String> activeZones = new HashSet<String>();
	private static Activity activity;

	public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
		AdColony.activity = activity;
		activeZones.addAll(Arrays.asList(zoneIds));
	}

	public static boolean isTablet() {
		int size = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/** "active" once a zone's ad is loaded; "invalid" for a zone not configured. */
	public static String statusForZone(String zoneId) {
		return activeZones.contains(zoneId) ? "active" : "invalid";
	}

	public static void addV4VCListener(AdColonyV4VCListener listener) {
		v4vcListeners.add(listener);
	}

	public static void removeV4VCListener(AdColonyV4VCListener listener) {
		v4vcListeners.remove(listener);
	}

	public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
		availabilityListeners.add(listener);
	}

	public static void removeAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
		availabilityListeners.remove(listener);
	}

	public static void resume(Activity activity) {
		AdColony.activity = activity;
	}

	/** An ad plays through within show(), so nothing is left to pause or cancel. */
	public static void pause() {
	}

	public static void cancelVideo() {
	}
}
