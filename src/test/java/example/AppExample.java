/*
 * Runs the app end to end under Robolectric against the local OfferServer. It goes through the
 * splash screen, MainActivity, the offerwall opened by Unity's call, a tap on an offer, a resume
 * and a pending-coins call. After each step, Show.run idles the main looper and prints the
 * screens, broadcasts, Unity messages and toasts seen since its last call. The order matters:
 * started intents are peeked before Show.run, because Show.run drains them.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.app.pokktsdk.TellalinManager;
import com.tellalin.layout.WebLayout;
import com.tellenex.cricketunlimited.MainActivity;
import com.tellenex.cricketunlimited.SplashScreen;

import standin.OfferServer;

/** The start: launches the app as Android would, then plays Unity's part and prints what happens. */
@RunWith(RobolectricTestRunner.class)
public class AppExample {

	@Test
	public void start() throws Exception {
		OfferServer.start();
		Application app = RuntimeEnvironment.getApplication();
		// the manifest's permissions, as an install grants them
		shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.READ_PHONE_STATE",
				"android.permission.ACCESS_NETWORK_STATE", "android.permission.GET_ACCOUNTS");
		// the offerwall's server checks run in line, so each step shows its result
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

		Show.step("launch: SplashScreen");
		// Show.run(1500) lets the splash's delayed redirect fire.
		ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
		Show.run(1500);
		splash.pause().stop().destroy(); // as Android ends the finished splash (a MainActivity too)
		// Robolectric does not launch the started MainActivity itself, so it is built here.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Show.step("MainActivity is up; Unity's calls follow");
		Show.run(0);

		Show.step("Unity: getfreecoinsFromTellalinAssetvalue()");
		main.getfreecoinsFromTellalinAssetvalue();
		// The offerwall intent is peeked, which leaves it queued; Show.run then drains and prints
		// it, so the peek must come first.
		Intent offerwall = shadowOf(app).peekNextStartedActivity();
		Show.run(0);
		// The offerwall screen is built from the captured intent, so it gets the extras
		// MainActivity put on it.
		ActivityController<TellalinManager> screen = Robolectric.buildActivity(TellalinManager.class, offerwall).setup();
		WebView page = screen.get().findViewById(WebLayout.WEB_VIEW_ID);
		Show.page(page);

		String offer;
		// The loaded page is fetched from OfferServer and its first href is taken as the offer; if
		// the page has no link, find() fails and group(1) throws IllegalStateException.
		try (InputStream in = new URL(shadowOf(page).getLastLoadedUrl()).openStream()) {
			Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			link.find();
			offer = link.group(1);
		}
		Show.step("the player taps the page's first offer: " + offer);
		// The page's WebViewClient is called as the WebView would call it on a tap.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, offer);
		Show.run(0);

		Show.step("back in the game (onResume): the transaction is checked");
		// Pausing and resuming runs the offerwall's onResume, where the transaction is checked.
		screen.pause().resume();
		Show.run(0);
		System.out.println("offerwall closed: " + screen.get().isFinishing());

		Show.step("Unity: getPendingCoinsFromTellalin()");
		main.getPendingCoinsFromTellalin();
		Show.run(0);
	}
}
