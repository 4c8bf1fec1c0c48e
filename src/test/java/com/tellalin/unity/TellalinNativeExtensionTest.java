/*
 * Tests TellalinNativeExtension, the bridge Unity calls through NotifyAndroid. It covers config
 * setters and their checks, app info, sessions and the offer-wall check against OfferServer, the
 * coins offerwall, debug logging and export, toasts, and video caching and playback. setUp makes
 * AsyncTasks run on the calling thread, so each server request finishes inside NotifyAndroid;
 * answers posted to the main thread reach Unity only after idle. It also grants the permissions
 * the SDK checks and builds the Unity MainActivity.
 */
package com.tellalin.unity;

import static com.tellalin.unity.TellalinNativeExtension.NotifyAndroid;
import static com.tellalin.unity.UnityCalls.heard;
import static com.tellalin.unity.UnityCalls.idle;
import static com.tellalin.unity.UnityCalls.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import com.app.pokktsdk.TellalinManager;
import com.app.util.Settings;
import com.app.util.comman;
import com.tellenex.cricketunlimited.MainActivity;

import standin.OfferServer;

@RunWith(RobolectricTestRunner.class)
public class TellalinNativeExtensionTest {

	MainActivity unity;

	@Before
	public void unityIsUp() throws Exception {
		OfferServer.start();
		// the server calls run in line; their answers reach Unity when the main thread idles
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.INTERNET",
				"android.permission.READ_PHONE_STATE", "android.permission.ACCESS_NETWORK_STATE", "android.permission.GET_ACCOUNTS");
		unity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void everyConfigSetterReachesTheAppInfoSentToTheServer() throws Exception {
		// Each row holds the setter, the value passed and the key in the saved app info; an
		// optional fourth entry is the stored value when it differs, as with integration type "1"
		// being saved as "UNITY".
		String[][] setters = { { "setApplicationId", "cricket-app-1", "appid" }, { "setThirdPartyUserId", "player-7", "uid" },
				{ "setIntegrationType", "1", "integration_type", "UNITY" }, { "setAutoCaching", "true", "auto_cache_video" },
				{ "setCloseOnSuccessFlag", "true", "close_on_success_flag" }, { "setSkipEnabled", "true", "skip_enabled" },
				{ "setDefaultSkipTime", "5", "default_skip_time" }, { "setCustomSkipMessage", "Skip in 5", "custom_skip_message" },
				{ "setBackButtonDisabled", "true", "back_button_disabled" }, { "setName", "Asha", "name" }, { "setAge", "24", "age" },
				{ "setSex", "F", "sex" }, { "setMobileNo", "5550100", "mobile_no" }, { "setEmailAddress", "asha@example.org", "email_address" },
				{ "setLocation", "Pune", "location" }, { "setBirthday", "2001-04-02", "birthday" }, { "setMaritalStatus", "single", "marital_status" },
				{ "setFacebookId", "fb-1", "facebook_id" }, { "setTwitterHandle", "@asha", "twitter_handle" }, { "setEducation", "BSc", "education" },
				{ "setNationality", "IN", "nationality" }, { "setEmployment", "student", "employment" }, { "setMaturityRating", "12+", "maturity_rating" },
				{ "setGoogleAnalyticsID", "UA-1", "google_analytics_id" }, { "setMixPanelProjectToken", "mp-1", "mixpanel_project_token" },
				{ "setFlurryApplicationKey", "fl-1", "flurry_application_key" }, { "setSelectedAnalyticsType", "FLURRY", "analytics_type" } };
		for (String[] setter : setters)
			NotifyAndroid(setter[0], setter[1]);
		// The security key itself isn't saved; it only goes into the token, which is checked as
		// MD5 of android_id, timestamp and key joined together.
		NotifyAndroid("setSecurityKey", "sample-security-key");
		NotifyAndroid("sendAppInfo", null);
		idle();
		// Unity hears only one message: the reply that the app info was saved.
		assertEquals(List.of(message("SendAppInfoCompleted", "App info of cricket-app-1 saved")), heard());

		JSONObject info = OfferServer.appInfo("cricket-app-1");
		for (String[] setter : setters)
			assertEquals(setter[0], setter[setter.length == 4 ? 3 : 1], info.getString(setter[2]));
		assertEquals(comman.MD5(info.getString("android_id") + info.getString("timestamp") + "sample-security-key"), info.getString("token"));
		assertEquals(TellalinNativeExtension.getTellalinSDKVersionOnAndroid(), info.getString("sdk_version"));
	}

	@Test
	public void configSettersRefuseBadNumbersAndAnalyticsNames() {
		// Number setters parse strictly, so "5s" is refused; the analytics type has to match
		// exactly, case included, so "Flurry" fails where "FLURRY" passed.
		assertThrows(NumberFormatException.class, () -> NotifyAndroid("setIntegrationType", "one"));
		assertThrows(NumberFormatException.class, () -> NotifyAndroid("setDefaultSkipTime", "5s"));
		assertThrows(IllegalArgumentException.class, () -> NotifyAndroid("setSelectedAnalyticsType", "Flurry"));
	}

	@Test
	public void getCoinsOpensTheOfferwallWithTheAssetValueAndCloseFlagAndPendingCoinsAreChecked() {
		// "TRUE" still sets the close flag, while setDebug below treats "True" as off.
		NotifyAndroid("setCloseOnSuccessFlag", "TRUE");
		NotifyAndroid("getCoins", "5");
		Intent started = shadowOf(unity).getNextStartedActivity();
		assertEquals(TellalinManager.class.getName(), started.getComponent().getClassName());
		assertEquals("5", Settings.getInstance(unity).getPRE_ASSET_VALUE());
		assertTrue(Settings.getInstance(unity).getPRE_CLOSE_ON_SUCCESS_FLAG());

		// With an empty t_id there is nothing to claim, and the answer comes back as a broadcast
		// carrying MESSAGES.
		Settings.getInstance(unity).setT_id("");
		NotifyAndroid("getPendingCoins", null);
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("No pending coins available", broadcasts.get(broadcasts.size() - 1).getStringExtra(TellalinManager.MESSAGES));
	}

	@Test
	public void sessionsAndTheOfferwallCheckTellUnityTheServersAnswer() {
		// An empty application id makes startSession fail at once, before any server call.
		NotifyAndroid("setApplicationId", "");
		NotifyAndroid("startSession", null);
		NotifyAndroid("setApplicationId", "cricket-app-1");
		NotifyAndroid("startSession", null);
		NotifyAndroid("checkOfferWallCampaign", null);
		idle();
		List<String> heard = heard();
		assertEquals(message("StartSessionFailed", "No application id"), heard.get(0));
		// The session id is only known from the reply, so it is pulled out with the S-and-digits
		// pattern and used for the checks that follow.
		String session = heard.get(1).replaceAll(".*Session (S\\d+) started\\)", "$1");
		assertEquals(message("StartSessionCompleted", "Session " + session + " started"), heard.get(1));
		assertEquals(message("CheckOfferWallCampaignCompleted", "Offers available for cricket-app-1"), heard.get(2));

		NotifyAndroid("endSession", null);
		idle();
		// The first endSession ends the session and clears it, so the second names no session and
		// fails.
		NotifyAndroid("endSession", null);
		idle();
		heard = heard();
		// The duration differs from run to run, so only the prefix up to it is compared.
		assertTrue(heard.get(3), heard.get(3).startsWith(message("EndSessionCompleted", "Session " + session + " ended after ").replace(")", "")));
		assertEquals(message("EndSessionFailed", "Unknown session "), heard.get(4));
	}

	@Test
	public void logsGoOutOnlyInDebugAndExportToAFile() throws Exception {
		NotifyAndroid("setDebug", "true");
		NotifyAndroid("showLog", "over 12 bowled");
		// "True" is not "true", so debug goes off and the next line is never logged.
		NotifyAndroid("setDebug", "True");
		NotifyAndroid("showLog", "not in debug");
		NotifyAndroid("exportLog", null);
		String log = new String(Files.readAllBytes(new File(unity.getFilesDir(), "tellalin_log.txt").toPath()));
		// Exported lines carry a "D/" prefix and each ends with a newline.
		assertTrue(log.contains("D/over 12 bowled\n"));
		assertFalse(log.contains("not in debug"));

		NotifyAndroid("showToast", "Well played");
		// The toast is posted to the main thread, so it shows only after idle.
		idle();
		assertEquals("Well played", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void initTellalinCachesAVideoOnlyWithAutoCaching() {
		UnityCalls.startWithNothingCached();
		int before = heard().size();
		NotifyAndroid("initTellalin", null);
		idle();
		// Without auto caching, init caches nothing and no VideoDownloadCompleted is sent.
		assertFalse(TellalinNativeExtension.isVideoAvailableOnAndroid());
		assertFalse(heard().subList(before, heard().size()).contains(message("VideoDownloadCompleted", "10.0")));

		NotifyAndroid("setAutoCaching", "true");
		NotifyAndroid("initTellalin", null);
		idle();
		assertTrue(TellalinNativeExtension.isVideoAvailableOnAndroid());
		assertTrue(heard().subList(before, heard().size()).contains(message("VideoDownloadCompleted", "10.0")));
	}

	@Test
	public void aVideoPlaysFromTheFirstNetworkCachedAndRewardsOnlyWhenIncentivised() {
		UnityCalls.startWithNothingCached();
		NotifyAndroid("getVideo", "Pavilion");
		List<String> heard = heard();
		assertEquals(message("VideoFailed", "No video available"), heard.get(heard.size() - 1));
		// With nothing cached, the reward value is 0.
		assertEquals(0f, TellalinNativeExtension.getVideoVcOnAndroid(), 0);

		NotifyAndroid("cacheVideoCampaign", null);
		idle();
		assertTrue(TellalinNativeExtension.isVideoAvailableOnAndroid());
		assertEquals(10f, TellalinNativeExtension.getVideoVcOnAndroid(), 0);
		int before = heard().size();
		NotifyAndroid("getVideo", "Pavilion");
		// An incentivised play takes the first network cached, AdColony, and VideoGratified with
		// the reward comes before VideoCompleted.
		assertEquals(List.of(message("VideoDisplayed", "AdColony"), message("VideoGratified", "10.0"),
				message("VideoCompleted", "AdColony"), message("VideoClosed", "AdColony")), heard().subList(before, heard().size()));

		before = heard().size();
		// The next play takes the following network, Supersonic, and a non-incentivised play sends
		// no VideoGratified.
		NotifyAndroid("getVideoNonIncent", "Pavilion");
		heard = heard().subList(before, heard().size());
		assertEquals(message("VideoDisplayed", "Supersonic"), heard.get(0));
		assertEquals(message("VideoClosed", "Supersonic"), heard.get(heard.size() - 1));
		assertFalse(heard.toString().contains("VideoGratified"));
	}
}
