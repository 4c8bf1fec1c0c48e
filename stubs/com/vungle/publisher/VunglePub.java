package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Vungle SDK: after init, an ad is downloaded in the background and announced
 * as playable on the main thread; playAd plays it through at once, firing the listeners in the
 * SDK's order, and the ad stays cached for the next play.
 */
public class VunglePub {

	/** The length of the cached video, in milliseconds. */
	private static final int VIDEO_MILLIS = 15000;
	private static final VunglePub instance = new VunglePub();
	private final List<EventListener> listeners = new ArrayList<EventListener>();
	private boolean playable;

	public static VunglePub getInstance() {
		return instance;
	}

	public void init(Context context, String appId) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				playable = true;
				for (EventListener listener : new ArrayList<EventListener>(listeners)) {
					listener.onAdPlayableChanged(true);
				}
			}
		});
	}

	public void addEventListeners(EventListener... added) {
		for (EventListener listener : added) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void removeEventListeners(EventListener... removed) {
		for (EventListener listener : removed) {
			listeners.remove(listener);
		}
	}

	public void playAd(AdConfig config) {
		for (EventListener listener : new ArrayList<EventListener>(listeners)) {
			if (playable) {
				listener.onAdStart();
				listener.onVideoView(true, VIDEO_MILLIS, VIDEO_MILLIS);
				listener.onAdEnd(true);
			} else {
				listener.onAdUnavailable("No ad cached yet");
			}
		}
	}

	// The activity's lifecycle: an ad plays through within playAd, so nothing follows it.
	public void onResume() {
	}

	public void onPause() {
	}
}
