package com.jirbo.adcolony;

/**
 * Stand-in for AdColony's listener of a zone's ad coming and going.
 */
public interface AdColonyAdAvailabilityListener {

	void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}
