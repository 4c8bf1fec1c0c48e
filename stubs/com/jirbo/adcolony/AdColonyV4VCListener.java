package com.jirbo.adcolony;

/**
 * Stand-in for AdColony's listener of the rewards viewers earn.
 */
public interface AdColonyV4VCListener {

	void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
