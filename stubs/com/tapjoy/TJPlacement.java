package com.tapjoy;

import android.content.Context;

/**
 * Stand-in for a Tapjoy placement: requesting content loads a video at once, and showing it plays
 * it through, firing the listeners in the SDK's order, and earns the viewer its reward.
 */
public class TJPlacement {

	/** What the placement's video pays, as it is set up on Tapjoy's side. */
	private static final int REWARD_AMOUNT = 10;
	/** The view type of a full-screen video. */
	private static final int VIEW_TYPE = 1;
	private final TJPlacementListener listener;
	private boolean ready;

	public TJPlacement(Context context, String name, TJPlacementListener listener) {
		this.listener = listener;
	}

	public void requestContent() {
		ready = true;
		listener.onRequestSuccess(this);
		listener.onContentReady(this);
	}

	public boolean isContentAvailable() {
		return ready;
	}

	public boolean isContentReady() {
		return ready;
	}

	public void showContent() {
		ready = false;
		listener.onContentShow(this);
		Tapjoy.viewListener.onViewWillOpen(VIEW_TYPE);
		Tapjoy.viewListener.onViewDidOpen(VIEW_TYPE);
		Tapjoy.videoListener.onVideoStart();
		Tapjoy.earn(REWARD_AMOUNT);
		Tapjoy.videoListener.onVideoComplete();
		Tapjoy.viewListener.onViewWillClose(VIEW_TYPE);
		Tapjoy.viewListener.onViewDidClose(VIEW_TYPE);
		listener.onContentDismiss(this);
	}
}
