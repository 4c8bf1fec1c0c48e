/*
 * Robolectric tests of the splash screen's timed hand-off to MainActivity and of how coin
 * broadcasts on the "tellalin_receiver" action turn into a Unity message or a toast. Each test
 * builds its own activity or uses the application directly, sends intents made by coins(), and
 * idles the main looper so that delayed and queued work runs before the assertions. Unity's side
 * is read back through UnityCalls.heard(), which collects the "UnityPlayer" log lines.
 */
package com.tellenex.cricketunlimited;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ProgressBar;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.tellalin.unity.UnityCalls;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	/**
	 * Builds the coin broadcast with the four extras the receivers read; an empty string stands
	 * for an absent value, so a blank transaction id gives the shorter toast checked below.
	 */
	static Intent coins(String status, String coins, String transactionId, String message) {
		return new Intent("tellalin_receiver").putExtra("coin_status", status).putExtra("coins", coins)
				.putExtra("transaction_id", transactionId).putExtra("message", message);
	}

	@Test
	public void splashShowsItsSpinnerThenOpensMainActivity() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		assertTrue(splash.findViewById(R.id.com_facebook_picker_row_activity_circle) instanceof ProgressBar);
		// Nothing may start before the delay elapses.
		assertNull(shadowOf(splash).getNextStartedActivity());

		// Advancing the clock by 1500 ms lets the splash's delayed redirect run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Intent started = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		// assertEquals on the whole flag set means CLEAR_TOP is the only flag.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void backOnTheSplashStopsTheRedirect() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// Back is pressed before the delay elapses, so the same 1500 ms later no activity starts,
		// yet the splash still finishes.
		splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void earnedCoinsReachUnityAndFailuresDoNot() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// only senders holding the app's own coins permission reach the receiver
		assertEquals("com.tellenex.cricketunlimited.permission.COINS", shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()
				.stream().filter(w -> w.broadcastReceiver instanceof MainActivity.MyReceiver).findFirst().get().broadcastPermission);
		// A failure (status "0") is sent before a success; the list must hold exactly one message,
		// to PokketDemo's coinsResponseListener with the 50 coins.
		main.sendStickyBroadcast(coins("0", "", "", "No pending coins available"));
		main.sendStickyBroadcast(coins("1", "50", "T1", ""));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("UnitySendMessage(PokketDemo, coinsResponseListener, 50)"), UnityCalls.heard());
	}

	@Test
	public void theManifestReceiverToastsTheResult() {
		// No activity is built here, so only receivers the manifest declares can answer these
		// broadcasts.
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(coins("1", "50", "T1", ""));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Points earned 50 with transaction id T1", ShadowToast.getTextOfLatestToast());
		// A blank transaction id drops the "with transaction id" part, and a failure shows its
		// message after "Error :".
		app.sendBroadcast(coins("1", "50", "", ""));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Points earned 50", ShadowToast.getTextOfLatestToast());
		app.sendBroadcast(coins("0", "", "", "boom"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Request Failed. Error :boom", ShadowToast.getTextOfLatestToast());
	}
}
