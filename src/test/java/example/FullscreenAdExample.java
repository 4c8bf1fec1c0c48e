package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.Map;

import com.mirino.spotlight.sdk.AdRequest;
import com.mirino.spotlight.sdk.FullScreenAdView;
import com.mirino.spotlight.sdk.Spotlight;
import com.mirino.spotlight.sdk.ads.JavascriptInterface;
import com.mirino.spotlight.sdk.analytics.PhoneState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.AdCloudServer;

/** The fullscreen-ad SDK as the host game uses it, against the stand-in ad cloud. */
@RunWith(RobolectricTestRunner.class)
public class FullscreenAdExample {

	@Test
	public void start() throws Exception {
		// The server is started with the same app key the game passes to init.
		AdCloudServer.start("cricket-app-key");
		Application app = RuntimeEnvironment.getApplication();

		Show.step("the game: Spotlight.init(context, \"cricket-app-key\"), onStart()");
		Spotlight spotlight = Spotlight.init(app, "cricket-app-key");
		spotlight.onStart();
		Show.run(0);

		Show.step("the game: initAd(new AdRequest(FULLSCREEN, listener))");
		// A one-element array lets the anonymous listener record its callback; null means no
		// callback has arrived yet.
		final String[] heard = { null };
		AdRequest request = new AdRequest(AdRequest.AD_TYPE.FULLSCREEN, new AdRequest.AdEventListener() {
			public void onAdLoaded() {
				heard[0] = "onAdLoaded()";
			}

			public void onAdLoadError() {
				heard[0] = "onAdLoadError()";
			}
		});
		// Loading runs on background threads, so the loop below idles the main looper every 10 ms
		// until a callback lands or 10 s pass.
		spotlight.initAd(request);
		// Volley's and AsyncTask's threads hand their results to the main looper
		for (long end = System.currentTimeMillis() + 10000; heard[0] == null && System.currentTimeMillis() < end; Thread.sleep(10))
			shadowOf(Looper.getMainLooper()).idle();
		// If the deadline passed with no callback, this prints "listener: null".
		System.out.println("listener: " + heard[0] + ", bundle unpacked in " + request.getDownloadedFolder());

		Show.step("the game: showFullscreenAd(request)");
		spotlight.showFullscreenAd(request);
		// The ad screen's intent is peeked before Show.run drains and prints it.
		Intent adScreen = shadowOf(app).peekNextStartedActivity();
		Show.run(0);
		FullScreenAdView adView = Robolectric.buildActivity(FullScreenAdView.class, adScreen).setup().get();
		// This depends on the view order: the content view's first child is the ad layout, and
		// that layout's first child is the WebView.
		ViewGroup layout = (ViewGroup) ((ViewGroup) adView.findViewById(android.R.id.content)).getChildAt(0);
		WebView webView = (WebView) layout.getChildAt(0);
		Show.page(webView);

		// The interface object registered under JS_INTERFACE_OBJECT is called directly, as the
		// page's script would call it.
		Show.step("the page's Install button: spotlight.openGooglePlay('com.example.advertisedgame')");
		((JavascriptInterface) shadowOf(webView).getJavascriptInterface(JavascriptInterface.JS_INTERFACE_OBJECT))
				.openGooglePlay("com.example.advertisedgame");
		Intent store = shadowOf(app).peekNextStartedActivity();
		Show.run(0);
		System.out.println("store link: " + store.getData());
		System.out.println("ad screen finishing: " + adView.isFinishing());

		// The "referrer" query parameter of the store link is handed back as the broadcast's
		// extra, as the store does after an install.
		Show.step("the store installs the game and sends INSTALL_REFERRER");
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", store.getData().getQueryParameter("referrer")));
		Show.run(0);
		// A fresh PhoneState shows the impression and app key left behind by the referrer
		// broadcast.
		PhoneState phoneState = new PhoneState(app);
		System.out.println("PhoneState referrer: impression " + phoneState.getReferrerAdImpressionKey()
				+ ", app key " + phoneState.getReferrerAppKey());

		Show.step("what the cloud recorded, and the analytics hits");
		// AdCloudServer's static lists and counter hold the requests it answered during this run.
		for (Map<String, String> device : AdCloudServer.devices)
			System.out.println("device report: app_key=" + device.get("app_key") + " app_package=" + device.get("app_package")
					+ " model=" + device.get("device_model") + " screen=" + device.get("screen_width") + "x" + device.get("screen_height"));
		for (Map<String, String> event : AdCloudServer.appEvents)
			System.out.println("app event: app_key=" + event.get("app_key") + " event=" + event.get("event"));
		System.out.println("impressions served: " + AdCloudServer.impressions);
		for (ShadowLog.LogItem hit : ShadowLog.getLogsForTag("GoogleAnalytics"))
			System.out.println("analytics hit: " + hit.msg);
	}
}
