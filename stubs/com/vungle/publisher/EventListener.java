package com.vungle.publisher;

/**
 * Stand-in for Vungle's event listener.
 */
public interface EventListener {

	void onAdStart();

	void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis);

	void onAdEnd(boolean wasSuccessfulView);

	void onAdUnavailable(String reason);

	void onAdPlayableChanged(boolean isAdPlayable);
}
