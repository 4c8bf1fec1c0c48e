package com.tellalin.unity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/** What Unity heard in this test, and the steps the tests repeat. */
public class UnityCalls {

	public static List<String> heard() {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer"))
			messages.add(item.msg);
		return messages;
	}

	public static String message(String function, String param) {
		return "UnitySendMessage(tellalinDispatcher, " + function + ", " + param + ")";
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the SDK without caching and plays every video still cached, so none is. */
	public static void startWithNothingCached() {
		TellalinNativeExtension.NotifyAndroid("setAutoCaching", "false");
		TellalinNativeExtension.NotifyAndroid("initTellalin", null);
		idle();
		for (int i = 0; i < 10 && TellalinNativeExtension.isVideoAvailableOnAndroid(); i++) {
			TellalinNativeExtension.NotifyAndroid("getVideo", "drain");
			idle();
		}
	}
}
