/*
 * Counts down a refresh interval (30 seconds unless raised) and calls the listener's onCallRefresh
 * when the countdown finishes; onTick does nothing. A refresh flag gates startTimer, and both
 * setRefresh(false) and stopRefresh cancel the countdown. pauseRefresh and resumeRefresh work as a
 * pair: resume does nothing unless a running countdown was paused first.
 */
package com.dorvero.android.ads.common;

import android.util.Log;

import com.dorvero.android.ads.util.Constants;

public class RefreshHandler extends Timer implements Constants.DebugTags {

	private static final int DEFAULT_REFRESH_RATE = 30; // In seconds
	private static final int ONE_SECOND_MILLIS = 1000;
	private ReFreshListener mRefreshListener;
	private boolean mShouldRefresh = true;

	/**
	 * Static, so a rate set through one handler applies to every handler that is constructed or
	 * restarted afterwards.
	 */
	private static int REFRESH_INTERVAL = DEFAULT_REFRESH_RATE
			* ONE_SECOND_MILLIS;

	private boolean mIsPaused = false;

	public RefreshHandler(ReFreshListener refreshListener) {
		super(REFRESH_INTERVAL);
		mRefreshListener = refreshListener;
	}

	/**
	 * set refresh
	 * 
	 * @param shouldRefresh
	 */
	public void setRefresh(boolean shouldRefresh) {
		mShouldRefresh = shouldRefresh;
		if (!mShouldRefresh) {
			cancel();
		}
	}

	public void startTimer() {
		if (mShouldRefresh) {
			Log.d("vmax", "refresh Timer Started");
			super.setDuration(REFRESH_INTERVAL);
			start();
		} else {
			Log.d("vmax", "refresh Timer not Started");
			cancel();
		}
	}

	public void setRefreshRate(int refreshRate) {
		Log.d("vmax", "Refresh Rate set for " + refreshRate + " seconds");
		// Rates below 30 seconds are ignored: 45 gives 45000 ms, while 10 keeps the previous
		// interval.
		if (refreshRate >= 30) {
			REFRESH_INTERVAL = refreshRate * ONE_SECOND_MILLIS;
		}
		super.setDuration(REFRESH_INTERVAL);
	}

	public interface ReFreshListener {
		public void onCallRefresh();
	}

	public void stopRefresh() {
		mShouldRefresh = false;
		cancel();
	}

	public void pauseRefresh() {
		if (isRunning()) {
			mIsPaused = true;
			pause();
		}
	}

	public void resumeRefresh() {
		if (mIsPaused) {
			mIsPaused = false;
			resume();
		}
	}

	@Override
	protected void onTick() {

	}

	public boolean shouldRefresh() {
		return mShouldRefresh;
	}

	@Override
	public boolean isRunning() {
		return super.isRunning();
	}

	@Override
	protected void onFinish() {
		mRefreshListener.onCallRefresh();
	}
}
