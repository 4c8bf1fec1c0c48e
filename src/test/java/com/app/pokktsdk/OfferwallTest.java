package com.app.pokktsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import com.app.util.Settings;
import com.tellalin.unity.UnityCalls;
import com.tellenex.cricketunlimited.MainActivity;

import standin.OfferServer;

@RunWith(RobolectricTestRunner.class)
public class OfferwallTest {

	static final String[] PERMISSIONS = { "android.permission.INTERNET", "android.permission.READ_PHONE_STATE",
			"android.permission.ACCESS_NETWORK_STATE", "android.permission.GET_ACCOUNTS" };
	static final int APPINSTALL = 0, APPOPEN = 1, WEBREDIRECT = 2, SELFREDIRECT = 3, DONE = 0;

	Application app = RuntimeEnvironment.getApplication();
	MainActivity main;
	Settings setting;

	@Before
	public void setUp() throws Exception {
		OfferServer.start();
		// the transaction check's background work runs in line; its result is posted to the main looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// the manifest's permissions, as an install grants them
		shadowOf(app).grantPermissions(PERMISSIONS);
		// one Settings per process: a new one for this test's application
		Field settings = Settings.class.getDeclaredField("settings");
		settings.setAccessible(true);
		settings.set(null, null);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		setting = Settings.getInstance(main);
	}

	/** Unity asks for coins; the screen MainActivity starts comes up. */
	ActivityController<TellalinManager> openOfferwall() {
		main.getfreecoinsFromTellalinAssetvalue();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(TellalinManager.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(TellalinManager.class, started).setup();
	}

	/** The offer links of the page the WebView loaded, fetched from the offer server. */
	static List<String> offers(WebView view) throws Exception {
		String page;
		try (InputStream in = new URL(shadowOf(view).getLastLoadedUrl()).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		List<String> links = new ArrayList<>();
		for (Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(page); m.find();)
			links.add(m.group(1));
		return links;
	}

	/** Follows a link as a tap in the page does: the client takes it, or the WebView loads it. */
	static boolean tap(WebView view, String link) {
		WebViewClient client = shadowOf(view).getWebViewClient();
		boolean taken = client.shouldOverrideUrlLoading(view, link);
		if (!taken) {
			view.loadUrl(link);
			client.onPageStarted(view, link, null);
			client.onPageFinished(view, link);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return taken;
	}

	/** Follows one offer of the page; answers its link. */
	static String follow(ActivityController<TellalinManager> offerwall, int offer) throws Exception {
		WebView view = offerwall.get().adscreen.adview;
		String link = offers(view).get(offer);
		tap(view, link);
		return link;
	}

	Bundle lastBroadcast() {
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		Intent last = broadcasts.get(broadcasts.size() - 1);
		assertEquals(TellalinManager.ACTION, last.getAction());
		assertEquals(app.getPackageName(), last.getPackage());
		return last.getExtras();
	}

	static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, digest));
	}

	@Test
	public void getCoinsShowsTheOfferPageAndCreditsAnInstallOnReturn() throws Exception {
		TellalinManager.getInstance(main).setEmail_address("player+1@example.com");
		ActivityController<TellalinManager> offerwall = openOfferwall();
		assertEquals("5", setting.getPRE_ASSET_VALUE());
		assertTrue(setting.getPRE_CLOSE_ON_SUCCESS_FLAG());
		WebView view = offerwall.get().adscreen.adview;
		String url = shadowOf(view).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://www.rewards.example/mobile/userInfo?uid="));
		Uri page = Uri.parse(url);
		assertEquals("cricket-app-1", page.getQueryParameter("appid"));
		assertEquals("5", page.getQueryParameter("asset_value"));
		assertEquals("player+1@example.com", page.getQueryParameter("email_address"));
		assertEquals(md5(page.getQueryParameter("androidID") + page.getQueryParameter("timestamp") + "sample-security-key"),
				page.getQueryParameter("token"));

		String link = offers(view).get(APPINSTALL);
		assertTrue(tap(view, link));
		assertEquals("market://details?id=com.example.demogame", shadowOf(app).getNextStartedActivity().getDataString());
		String t_id = setting.getT_id();
		assertTrue(link, link.contains("/50/" + t_id + "/"));
		assertEquals("50", setting.getPoints());

		offerwall.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		Bundle coins = lastBroadcast();
		assertEquals("1", coins.getString(TellalinManager.COINS_STATUS));
		assertEquals("50", coins.getString(TellalinManager.COINS));
		assertEquals("", coins.getString(TellalinManager.TRANSACTION_ID));
		assertEquals(List.of("UnitySendMessage(PokketDemo, coinsResponseListener, 50)"), UnityCalls.heard());
		assertEquals("", setting.getT_id());
		assertTrue(offerwall.get().isFinishing());
	}

	@Test
	public void pendingCoinsAreCreditedWithTheirTransactionThenNoneArePending() throws Exception {
		ActivityController<TellalinManager> offerwall = openOfferwall();
		follow(offerwall, WEBREDIRECT);
		String t_id = setting.getT_id();
		offerwall.destroy();

		main.getPendingCoinsFromTellalin();
		shadowOf(Looper.getMainLooper()).idle();
		Bundle coins = lastBroadcast();
		assertEquals("1", coins.getString(TellalinManager.COINS_STATUS));
		assertEquals("20", coins.getString(TellalinManager.COINS));
		assertEquals(t_id, coins.getString(TellalinManager.TRANSACTION_ID));
		assertEquals(List.of("UnitySendMessage(PokketDemo, coinsResponseListener, 20)"), UnityCalls.heard());

		main.getPendingCoinsFromTellalin();
		shadowOf(Looper.getMainLooper()).idle();
		coins = lastBroadcast();
		assertEquals("0", coins.getString(TellalinManager.COINS_STATUS));
		assertEquals("No pending coins available", coins.getString(TellalinManager.MESSAGES));
	}

	@Test
	public void aMissingPermissionOrNoNetworkGivesTheErrorBroadcast() {
		shadowOf(app).denyPermissions("android.permission.READ_PHONE_STATE");
		main.getfreecoinsFromTellalinAssetvalue();
		assertEquals("0", lastBroadcast().getString(TellalinManager.COINS_STATUS));
		assertEquals("Undefined permission: android.permission.READ_PHONE_STATE", lastBroadcast().getString(TellalinManager.MESSAGES));

		shadowOf(app).grantPermissions(PERMISSIONS);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		main.getfreecoinsFromTellalin();
		assertEquals("Problem connecting to the internet. Please Check your Internet connection.",
				lastBroadcast().getString(TellalinManager.MESSAGES));
	}

	@Test
	public void withoutMetaDataTheManifestValuesAreNull() {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
		assertNull(ManifestData.getString(app, "application_id"));
	}

	@Test
	public void eachOfferLinkShapeStoresItsTransaction() throws Exception {
		ActivityController<TellalinManager> offerwall = openOfferwall();

		String link = follow(offerwall, WEBREDIRECT);
		assertEquals(link, shadowOf(app).getNextStartedActivity().getDataString());
		assertTrue(setting.getWebdirect());
		assertFalse(setting.getAppInstall());
		assertEquals("20", setting.getPoints());
		assertTrue(link, link.contains("/" + setting.getT_id() + "/"));

		// a self-redirect offer opens in the page; its end, the thank-you page, checks the transaction
		WebView view = offerwall.get().adscreen.adview;
		link = offers(view).get(SELFREDIRECT);
		assertFalse(tap(view, link));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(setting.getWebdirect());
		assertEquals("10", setting.getPoints());
		assertTrue(link, link.contains("/" + setting.getT_id() + "/"));
		follow(offerwall, DONE);
		Bundle coins = lastBroadcast();
		assertEquals("1", coins.getString(TellalinManager.COINS_STATUS));
		assertEquals("10", coins.getString(TellalinManager.COINS));
		assertEquals("", setting.getT_id());
	}

	@Test
	public void withoutAStoreAnInstallOfferOpensTheStorePage() throws Exception {
		shadowOf(app).checkActivities(true);
		Intent storePage = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.demogame"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "com.example.browser.Browser";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(storePage, browser);
		follow(openOfferwall(), APPINSTALL);
		assertEquals(storePage.getDataString(), shadowOf(app).getNextStartedActivity().getDataString());
		assertTrue(setting.getAppInstall());
	}

	@Test
	public void aCreditedOrUnknownTransactionIsClearedWithoutCoins() throws Exception {
		ActivityController<TellalinManager> offerwall = openOfferwall();
		follow(offerwall, SELFREDIRECT);
		String t_id = setting.getT_id();
		follow(offerwall, DONE);
		int broadcasts = shadowOf(app).getBroadcastIntents().size();
		// the offerwall re-checks a stored transaction when it opens: this one is credited already
		setting.setT_id(t_id);
		openOfferwall();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", setting.getT_id());

		setting.setT_id("never-issued");
		main.getPendingCoinsFromTellalin();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", setting.getT_id());
		assertEquals(broadcasts, shadowOf(app).getBroadcastIntents().size());
	}

	@Test
	public void anUnreachableServerToastsAndKeepsTheTransaction() throws Exception {
		ActivityController<TellalinManager> offerwall = openOfferwall();
		follow(offerwall, WEBREDIRECT);
		String t_id = setting.getT_id();
		((Runnable) System.getProperties().get("standin.server.stop")).run();

		offerwall.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Problem connecting to the internet. Please Check your Internet connection.",
				ShadowToast.getTextOfLatestToast());
		assertEquals(t_id, setting.getT_id());
		assertTrue(UnityCalls.heard().isEmpty());
	}
}
