package com.tapjoy;

import android.app.Activity;
import android.content.Context;

import java.util.Hashtable;

/**
 * Stand-in for the Tapjoy SDK: connect succeeds for any SDK key that is not empty, and the
 * currency a watched video earns is kept as the user's balance and reported once to the
 * earned-currency listener when the balance is next asked for.
 */
public class Tapjoy {

	static final String CURRENCY = "Coins";
	static TJViewListener viewListener;
	static TJVideoListener videoListener;
	private static TJEarnedCurrencyListener earnedCurrencyListener;
	private static int balance;
	private static int unreported;

	public static void connect(Context context, String sdkKey, Hashtable<String, Object> flags, TJConnectListener listener) {
		if (sdkKey.isEmpty()) {
			listener.onConnectFailure();
		} else {
			listener.onConnectSuccess();
		}
	}

	public static void setEarnedCurrencyListener(TJEarnedCurrencyListener listener) {
		earnedCurrencyListener = listener;
	}

	public static void setTapjoyViewListener(TJViewListener listener) {
		viewListener = listener;
	}

	public static void setVideoListener(TJVideoListener listener) {
		videoListener = listener;
	}

	public static void getCurrencyBalance(TJGetCurrencyBalanceListener listener) {
		listener.onGetCurrencyBalanceResponse(CURRENCY, balance);
		if (unreported > 0 && earnedCurrencyListener != null) {
			int earned = unreported;
			unreported = 0;
			earnedCurrencyListener.onEarnedCurrency(CURRENCY, earned);
		}
	}

	static void earn(int amount) {
		balance += amount;
		unreported += amount;
	}

	// Session tracking: nothing is reported here.
	public static void onActivityStart(Activity activity) {
	}

	public static void onActivityStop(Activity activity) {
	}
}
