package com.jirbo.adcolony;

/**
 * Stand-in for AdColony's ad: how its show attempt ended. The viewer here watches each ad to its
 * end, so a shown ad is neither skipped nor canceled.
 */
public class AdColonyAd {

	boolean shown;

	public boolean shown() {
		return shown;
	}

	public boolean notShown() {
		return !shown;
	}

	public boolean skipped() {
		return false;
	}

	public boolean canceled() {
		return false;
	}

	public boolean noFill() {
		return false;
	}
}
