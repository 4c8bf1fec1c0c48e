/*
 * Declares float-ad operations: fetching a head ad for a unit, optionally animated or at x,y, and
 * removing all.
 */
package com.greedygame.android.helper;

import com.greedygame.android.AgentInitNotCalledException;

public interface IFloatAdInterface {
	
	public void fetchHeadAd(final String unitId) throws AgentInitNotCalledException;
	
	public void fetchHeadAd(final String unitId,final boolean isAnimated) throws AgentInitNotCalledException;

	public void fetchHeadAd(final String unitId,final int x,final int y) throws AgentInitNotCalledException;
	
	public void removeAllHeadAd();
}
