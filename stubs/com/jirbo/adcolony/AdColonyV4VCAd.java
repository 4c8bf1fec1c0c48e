package com.jirbo.adcolony;

import java.util.ArrayList;

/**
 * Stand-in for AdColony's rewarded ad of one zone: show() plays the zone's loaded ad, rewards the
 * viewer and loads the zone's next ad.
 */
public class AdColonyV4VCAd extends AdColonyAd {

	private final String zoneId;
	private AdColonyAdListener listener;

	public AdColonyV4VCAd(String zoneId) {
		this.zoneId = zoneId;
	}

	public AdColonyV4VCAd withListener(AdColonyAdListener listener) {
		this.listener = listener;
		return this;
	}

	public int getRewardAmount() {
		return AdColony.REWARD_AMOUNT;
	}

	public boolean isReady() {
		return "active".equals(AdColony.statusForZone(zoneId));
	}

	/** The zone holds one loaded ad at a time. */
	public int getAvailableViews() {
		return isReady() ? 1 : 0;
	}

	public void show() {
		listener.onAdColonyAdStarted(this);
		for (AdColonyV4VCListener v4vc : new ArrayList<AdColonyV4VCListener>(AdColony.v4vcListeners)) {
			v4vc.onAdColonyV4VCReward(new AdColonyV4VCReward(true, getRewardAmount()));
		}
		shown = true;
		listener.onAdColonyAdAttemptFinished(this);
		for (AdColonyAdAvailabilityListener available : new ArrayList<AdColonyAdAvailabilityListener>(AdColony.availabilityListeners)) {
			available.onAdColonyAdAvailabilityChange(true, zoneId);
		}
	}
}
