package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Unity player (the engine is not part of this build): it holds the current
 * activity and logs each message the Java side sends to a Unity game object.
 */
public class UnityPlayer {

	public static final String TAG = "UnityPlayer";
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i(TAG, "UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
	}
}
