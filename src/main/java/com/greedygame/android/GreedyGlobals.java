package com.greedygame.android;

import android.content.res.Resources;
import android.os.Build;

/**
 * The agent's device facts. Without a context it knows what the system itself tells: the screen
 * density (dpi) and the device model; the connection type stays unknown (null).
 */
public class GreedyGlobals {

	private static GreedyGlobals instance = null;

	public static GreedyGlobals getInstance()
	{
		if (instance == null)
			instance = new GreedyGlobals();
		return instance;
	}

	public String getScreenDensity()
	{
		return Integer.toString(Resources.getSystem().getDisplayMetrics().densityDpi);
	}

	public String getConnectionType()
	{
		return null;
	}

	public String getDeviceModel()
	{
		return Build.MODEL;
	}
}
