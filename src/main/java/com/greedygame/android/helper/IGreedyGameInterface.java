package com.greedygame.android.helper;

import com.greedygame.android.GreedyGameAgent;

public interface IGreedyGameInterface {
	/**
	 * @param gameId Your game ID, unique for your project
	 * @param units Array of string containing Unit IDs
	 * @param fetchType Type of data needed while downloading
	 */
	public void init(final String gameId, final String[] units,final GreedyGameAgent.FETCH_TYPE fetchType);
	
	/**
	 * app should call onResume every time onResume called to ensure that agent works as expected.
	 */
	public void onResume();
	
	/**
	 * app should call onPause every time it is called to ensure that agent works as expected.
	 */
	public void onPause();
	
	/**
	 * Method to notify Agent to show debug logs on Logcat
	 * @param isDebug pass true to enable debug or false to disable debug
	 */
	public void setDebug(final boolean isDebug);
	
	/**
	 * called when level started
	 */
	public void onClockStart();
	
	/**
	 * called when level finished
	 */
	public void onClockStop(); 
	
	/**
	 * @param event Custom event to be recorded
	 */
	public void onCustomEvent(final String event);
	
	/**
	 * get the new top theme
	 */
	public String newTheme();
	
	/**
	 * get the currently active theme
	 */
	public String activeTheme();
	
	
	/**
	 * get the currently active path
	 */
	public String getActivePath();

	/**
	 * get the version of SDK
	 */
	public String get_verison();

	/**
	 * returns the status of force update
	 */
	public boolean isForceUpdate();
	
	/**
	 * Mehod to use secure network
	 * @param secure : pass as true to use https 
	 */
	public void useSecureConnection(final boolean secure);
	
	/** 
	 *  To cancel ongoing download
	 */
	public void cancelDownload();
}
