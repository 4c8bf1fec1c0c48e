package com.mopub.common;

/**
 * Stand-in for MoPub's reward of a watched video.
 */
public class MoPubReward {

	private final int amount;

	MoPubReward(int amount) {
		this.amount = amount;
	}

	public int getAmount() {
		return amount;
	}
}
