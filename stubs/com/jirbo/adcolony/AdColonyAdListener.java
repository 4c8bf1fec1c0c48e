package com.jirbo.adcolony;

/**
 * Stand-in for AdColony's listener of one ad's show attempt.
 */
public interface AdColonyAdListener {

	void onAdColonyAdStarted(AdColonyAd ad);

	void onAdColonyAdAttemptFinished(AdColonyAd ad);
}
