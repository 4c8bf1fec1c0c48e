/*
 * Runs the Spotlight ad SDK end to end under Robolectric against AdCloudServer. Spotlight.init
 * reports the device and starts SpotlightService, initAd fetches and unzips an ad bundle, and
 * FullScreenAdView shows it in a WebView whose JavaScript interface handles clicks, dismissals and
 * answers. Install-referrer broadcasts are kept and sent in the next device report. setUp nulls
 * the SDK's static state and clears the server's records, so each test starts uninitialised. await
 * pumps the main looper, where results arrive, and hits and hit read analytics hits back from the
 * "GoogleAnalytics" log tag.
 */
package com.mirino.spotlight.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mirino.spotlight.sdk.ads.JavascriptInterface;
import com.mirino.spotlight.sdk.analytics.PhoneState;
import com.mirino.spotlight.sdk.exception.SpotlightException;
import com.mirino.spotlight.sdk.internet.AdDownloader;
import com.mirino.spotlight.sdk.utils.Decompress;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import com.mirino.spotlight.sdk.analytics.GoogleAnalyticsReporter;

import standin.AdCloudServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SpotlightTest {

	/**
	 * The server is started with this key, so ads and device reports are tied to it; a test that
	 * uses any other key gets no ad.
	 */
	static final String KEY = "cricket-app-key";
	Application app;

	/** Records what the listener heard. */
	static class Listener implements AdRequest.AdEventListener {
		/**
		 * Each callback appends in order, so tests wait for the nth entry by its size and compare
		 * the whole list at the end.
		 */
		final List<String> heard = new ArrayList<>();

		public void onAdLoaded() {
			heard.add("loaded");
		}

		public void onAdLoadError() {
			heard.add("error");
		}
	}

	/**
	 * Resetting the statics is what makes Spotlight.getInstance throw InvalidState again in the
	 * first test; without it an instance made by an earlier test would survive.
	 */
	@Before
	public void setUp() throws Exception {
		// The SDK keeps its state in statics, which outlive a test in Robolectric's sandbox.
		for (Class<?> type : new Class<?>[] { Spotlight.class, Cloud.class, GoogleAnalyticsReporter.class })
			for (Field field : type.getDeclaredFields())
				if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()) && !field.getType().isPrimitive()) {
					// Lets set reach fields that aren't public.
					field.setAccessible(true);
					field.set(null, null);
				}
		// The server is started first, then its record lists are cleared, so devices and appEvents
		// only hold what this test caused.
		AdCloudServer.start(KEY);
		AdCloudServer.devices.clear();
		AdCloudServer.appEvents.clear();
		app = RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper (where Volley and AsyncTask deliver) until done holds. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// Checks done before each pass, so a condition that already holds returns at once;
		// otherwise it idles the looper and sleeps 10 ms so network threads can progress, and
		// fails with "timed out" once 10000 ms have passed.
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static List<String> hits() {
		List<String> hits = new ArrayList<>();
		// Log items come back in the order they were logged, so the last element is the latest
		// hit.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics"))
			hits.add(item.msg);
		return hits;
	}

	/**
	 * hit looks for the action with an ampersand on each side: "&ea=shown&an=..." matches
	 * hit("shown"), while a longer action such as "shown_x" does not.
	 */
	static boolean hit(String action) {
		for (String hit : hits())
			if (hit.contains("&ea=" + action + "&"))
				return true;
		return false;
	}

	/**
	 * Waits for the first callback of either kind, so callers still have to check whether it was
	 * "loaded" or "error".
	 */
	AdRequest loadAd(Listener listener) throws InterruptedException {
		AdRequest request = new AdRequest(AdRequest.AD_TYPE.FULLSCREEN, listener);
		Spotlight.init(app, KEY).initAd(request);
		await(() -> !listener.heard.isEmpty());
		return request;
	}

	/**
	 * showFullscreenAd only starts an intent; the test takes that intent from the application and
	 * builds the activity itself through setup, so the WebView exists before page is called.
	 */
	FullScreenAdView show(AdRequest request) {
		Spotlight.getInstance().showFullscreenAd(request);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(FullScreenAdView.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(FullScreenAdView.class, started).setup().get();
	}

	/**
	 * The content view's first child is the ad layout, and that layout's first child is the
	 * WebView; the object returned is the one registered for page scripts, so calling it acts as
	 * the ad's JavaScript would.
	 */
	static JavascriptInterface page(FullScreenAdView view) {
		ViewGroup layout = (ViewGroup) ((ViewGroup) view.findViewById(android.R.id.content)).getChildAt(0);
		return (JavascriptInterface) shadowOf((WebView) layout.getChildAt(0)).getJavascriptInterface(JavascriptInterface.JS_INTERFACE_OBJECT);
	}

	@Test
	public void initStoresTheKeyReportsTheDeviceAndStartsTheService() throws Exception {
		// Before any init every static getter refuses with InvalidState.
		assertThrows(SpotlightException.InvalidState.class, Spotlight::getInstance);
		assertThrows(SpotlightException.InvalidState.class, Spotlight::getAppKey);
		assertThrows(SpotlightException.InvalidState.class, Spotlight::getPhoneState);

		Spotlight.init(app, KEY);
		assertEquals(KEY, Spotlight.getAppKey());
		// The service start is recorded at once; the device report is sent asynchronously, so it
		// has to be awaited.
		assertEquals(SpotlightService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		await(() -> !AdCloudServer.devices.isEmpty());
		Map<String, String> device = AdCloudServer.devices.get(0);
		assertEquals(KEY, device.get("app_key"));
		assertEquals(app.getPackageName(), device.get("app_package"));
		assertEquals("1", device.get("app_version_code"));
		// "unknown" is what the report carries when no install referrer was ever received.
		assertEquals("unknown", device.get("referrer_app_key"));
		// installed_apps is sent as a JSON array string, and its first entry is this app.
		JSONObject installed = new org.json.JSONArray(device.get("installed_apps")).getJSONObject(0);
		assertEquals(app.getPackageName(), installed.getString("package"));
	}

	@Test
	public void onStartSendsTheAppOpenEventAndItsHit() throws Exception {
		Spotlight.init(app, KEY).onStart();
		await(() -> !AdCloudServer.appEvents.isEmpty());
		Map<String, String> event = AdCloudServer.appEvents.get(0);
		assertEquals(KEY, event.get("app_key"));
		// The event field is itself JSON text, so it is parsed again to read the name.
		assertEquals("app_open", new JSONObject(event.get("event")).getString("name"));
		// The exact hit fixes the parameter order, and cid carries the app key.
		assertTrue(hits().contains("POST https://www.google-analytics.com/collect v=1&tid=UA-00000000-0&t=event&ec=APP&ea=app_open&an="
				+ app.getPackageName() + "&av=1.0&cid=" + KEY));
	}

	@Test
	public void initAdFetchesAndUnpacksTheBundle() throws Exception {
		Listener listener = new Listener();
		AdRequest request = loadAd(listener);
		assertEquals(List.of("loaded"), listener.heard);
		// On success the request is marked loaded, the server has recorded its impression id, and
		// the bundle sits in a folder named "adbundle" holding index.html.
		assertTrue(request.isLoaded());
		assertTrue(AdCloudServer.impressions.contains(request.getImpressionId()));
		File folder = new File(request.getDownloadedFolder());
		assertEquals("adbundle", folder.getName());
		assertTrue(new File(folder, "index.html").isFile());
		assertTrue(hit("ad_request") && hit("ad_found"));
		// ad_asset_downloaded is the latest hit, after ad_request and ad_found, and carries the
		// impression id as dclid.
		assertTrue(hits().get(hits().size() - 1).contains("ea=ad_asset_downloaded&an=" + app.getPackageName() + "&av=1.0&dclid=" + request.getImpressionId()));
	}

	@Test
	public void theShownAdOpensTheStoreWithItsReferrer() throws Exception {
		// A request that was never loaded is shown with no listener, and no activity starts for
		// it.
		AdRequest request = new AdRequest(AdRequest.AD_TYPE.FULLSCREEN, null);
		Spotlight.init(app, KEY).showFullscreenAd(request);
		assertNull(shadowOf(app).getNextStartedActivity());

		request = loadAd(new Listener());
		FullScreenAdView view = show(request);
		WebView webView = (WebView) ((ViewGroup) ((ViewGroup) view.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		// The WebView loads index.html from the downloaded folder as a file URL, with JavaScript
		// on.
		assertEquals("file://" + request.getDownloadedFolder() + "/index.html", shadowOf(webView).getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		assertTrue(hit("shown"));

		page(view).openGooglePlay("com.example.advertisedgame");
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals("com.android.vending", store.getPackage());
		Uri market = store.getData();
		// Everything from "&referrer=" on is cut away so that only the store URI for the
		// advertised package is compared.
		assertEquals("market://details?id=com.example.advertisedgame", market.toString().replaceFirst("&referrer=.*", ""));
		// getQueryParameter decodes the referrer, which carries the impression id and app key in
		// the form that the referrer tests below feed back in.
		assertEquals("spotlight_impression_id=" + request.getImpressionId() + "&spotlight_app_key=" + KEY, market.getQueryParameter("referrer"));
		assertTrue(hit("clicked"));
		// A click also closes the ad activity.
		assertTrue(view.isFinishing());
	}

	@Test
	public void dismissAndAnswerReportTheirEventsAndClose() throws Exception {
		AdRequest request = loadAd(new Listener());
		// The same loaded request is shown twice, so a dismissed ad can be shown again.
		FullScreenAdView dismissed = show(request);
		page(dismissed).dismissAd();
		assertTrue(hit("dismissed"));
		assertTrue(dismissed.isFinishing());

		FullScreenAdView answered = show(request);
		page(answered).answerAd("liked");
		assertTrue(hit("ad_answer"));
		assertTrue(answered.isFinishing());
		// Neither dismissing nor answering opens another activity.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void theInstallReferrerReachesTheNextDeviceReport() throws Exception {
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "spotlight_impression_id%3Dimp-7%26spotlight_app_key%3Dother-app"));
		// The broadcast is only delivered when the main looper idles; whatever it stores is read
		// when init builds the device report.
		shadowOf(Looper.getMainLooper()).idle();

		Spotlight.init(app, KEY);
		await(() -> !AdCloudServer.devices.isEmpty());
		assertEquals("imp-7", AdCloudServer.devices.get(0).get("referrer_impression_id"));
		assertEquals("other-app", AdCloudServer.devices.get(0).get("referrer_app_key"));
	}

	@Test
	public void referrersWithoutSpotlightKeysAreIgnoredAndAPartialOneKeepsTheOtherKey() {
		// A referrer with only foreign keys leaves both values at UNKNOWN.
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=google&utm_medium=cpc"));
		shadowOf(Looper.getMainLooper()).idle();
		PhoneState state = new PhoneState(app);
		assertEquals(PhoneState.UNKNOWN, state.getReferrerAdImpressionKey());
		assertEquals(PhoneState.UNKNOWN, state.getReferrerAppKey());

		// The first referrer sets only the app key, and its key-less "flag" part is ignored; the
		// second sets only the impression id. Each one keeps the value the other stored.
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "spotlight_app_key=other-app&flag"));
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "spotlight_impression_id=imp-8"));
		shadowOf(Looper.getMainLooper()).idle();
		// A new PhoneState is built so that it reads the stored referrer values again.
		state = new PhoneState(app);
		assertEquals("imp-8", state.getReferrerAdImpressionKey());
		assertEquals("other-app", state.getReferrerAppKey());
	}

	@Test
	public void phoneStateHashesTheDeviceIdsAndReadsTheScreen() {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
		PhoneState state = new PhoneState(app);
		assertEquals("abc", state.getAndroidId());
		// The expected strings are the lowercase hex digests that the getters must produce for the
		// id "abc".
		assertEquals("900150983cd24fb0d6963f7d28e17f72", state.getAndroidIdMd5());
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", state.getAndroidIdSha1());
		// The screen values are those of Robolectric's default display.
		assertEquals("medium", state.getScreenDensity());
		assertEquals("normal", state.getScreenSize());
		assertEquals("portrait", state.getScreenOrientation(app));
		assertEquals(String.valueOf(app.getResources().getDisplayMetrics().widthPixels), state.getScreenWidth());
		assertEquals(PhoneState.UNKNOWN, state.getFbAttributionId());
	}

	@Test
	public void noAdAndBadRepliesCallOnAdLoadError() throws Exception {
		Listener listener = new Listener();
		// No ad exists for this key, so the first request reports ad_not_found and calls
		// onAdLoadError.
		Spotlight.init(app, "unknown-app").initAd(new AdRequest(AdRequest.AD_TYPE.FULLSCREEN, listener));
		await(() -> listener.heard.size() == 1);
		assertTrue(hit("ad_not_found"));

		// The replaced route makes GetAd answer 500; the next route answers 200 with a result that
		// holds no ad, and that also has to end in onAdLoadError.
		StandInServer.route(AdCloudServer.HOST, "/V2/Api/GetAd", exchange -> StandInServer.respond(exchange, 500, "text/plain", "server error"));
		Spotlight.getInstance().initAd(new AdRequest(AdRequest.AD_TYPE.FULLSCREEN, listener));
		await(() -> listener.heard.size() == 2);

		StandInServer.route(AdCloudServer.HOST, "/V2/Api/GetAd", exchange -> StandInServer.respond(exchange, 200, "application/json", "{\"result\":true}"));
		AdRequest request = new AdRequest(AdRequest.AD_TYPE.FULLSCREEN, listener);
		Spotlight.getInstance().initAd(request);
		await(() -> listener.heard.size() == 3);
		assertEquals(List.of("error", "error", "error"), listener.heard);
		assertFalse(request.isLoaded());
	}

	/** Zips the entries into file; a name ending in "/" is a folder, any other holds data. */
	static void zip(File file, byte[] data, String... names) throws Exception {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			for (String name : names) {
				out.putNextEntry(new ZipEntry(name));
				if (!name.endsWith("/"))
					out.write(data);
				out.closeEntry();
			}
		}
	}

	@Test
	public void aMissingCutOrUnwritableZipCallsOnAdLoadError() throws Exception {
		Listener listener = new Listener();
		AdRequest request = new AdRequest(AdRequest.AD_TYPE.FULLSCREEN, listener);
		// The URL is set by hand and downloadInterstitialAd is called directly, skipping GetAd;
		// nothing is served at this path, so the download fails.
		request.setUrl("http://" + AdCloudServer.HOST + "/content/none.zip");
		Spotlight.init(app, KEY);
		new AdDownloader(app).downloadInterstitialAd(request);
		await(() -> listener.heard.size() == 1);

		// the cache folder can't be made
		File cache = new File(app.getCacheDir(), "spotlight_ads");
		// A plain file named "spotlight_ads" blocks creating the cache folder; it is deleted
		// afterwards so the next step can make the folder.
		assertTrue(cache.createNewFile());
		Spotlight.getInstance().initAd(new AdRequest(AdRequest.AD_TYPE.FULLSCREEN, listener));
		await(() -> listener.heard.size() == 2);
		cache.delete();

		// a download cut off halfway through the page
		File zip = new File(Files.createTempDirectory("cut").toFile(), "ad.zip");
		byte[] page = new byte[4096];
		// Seed 1 makes the bytes the same on every run. Random data barely compresses, so each
		// entry stays near 4096 bytes, and cutting 2000 bytes off the end lands inside
		// index.html's data, past the central directory.
		new Random(1).nextBytes(page);
		zip(zip, page, "ad/manifest.json", "ad/index.html");
		byte[] cut = Arrays.copyOf(Files.readAllBytes(zip.toPath()), (int) zip.length() - 2000);
		// Content requests now get the truncated zip, which is downloaded for the same request as
		// before.
		StandInServer.route(AdCloudServer.HOST, "/content/", exchange -> StandInServer.respond(exchange, 200, "application/zip", cut));
		new AdDownloader(app).downloadInterstitialAd(request);
		await(() -> listener.heard.size() == 3);
		assertEquals(List.of("error", "error", "error"), listener.heard);
		assertFalse(request.isLoaded());
	}

	@Test
	public void unzipMakesFoldersAndSkipsEntriesThatLeaveTheTarget() throws Exception {
		File dir = Files.createTempDirectory("unzip").toFile();
		File zip = new File(dir, "ad.zip");
		zip(zip, "{}".getBytes(StandardCharsets.UTF_8), "ad/", "ad/sub/", "ad/sub/manifest.json", "ad/img/logo.png", "../outside.txt");
		// The "../outside.txt" entry would resolve to dir/outside.txt; it is skipped while the
		// other entries are written, and unzip still reports true.
		assertTrue(new Decompress(zip, new File(dir, "ad_1")).unzip());
		assertTrue(new File(dir, "ad_1/ad/sub/manifest.json").isFile());
		assertTrue(new File(dir, "ad_1/ad/img/logo.png").isFile());
		assertFalse(new File(dir, "outside.txt").exists());
	}
}
