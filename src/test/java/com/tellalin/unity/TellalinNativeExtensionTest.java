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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.app.pokktsdk.TellalinManager;
import com.app.util.Settings;
import com.tellenex.cricketunlimited.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class TellalinNativeExtensionTest {

	MainActivity unity;

	@Before
	public void unityIsUp() {
		unity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void configSettersRefuseBadNumbersAndAnalyticsNames() {
		assertThrows(NumberFormatException.class, () -> NotifyAndroid("setIntegrationType", "one"));
		assertThrows(NumberFormatException.class, () -> NotifyAndroid("setDefaultSkipTime", "5s"));
		assertThrows(IllegalArgumentException.class, () -> NotifyAndroid("setSelectedAnalyticsType", "Flurry"));
	}

	@Test
	public void getCoinsOpensTheOfferwallWithTheAssetValueAndCloseFlag() {
		NotifyAndroid("setCloseOnSuccessFlag", "TRUE");
		NotifyAndroid("getCoins", "5");
		Intent started = shadowOf(unity).getNextStartedActivity();
		assertEquals(TellalinManager.class.getName(), started.getComponent().getClassName());
		assertEquals("5", Settings.getInstance(unity).getPRE_ASSET_VALUE());
		assertTrue(Settings.getInstance(unity).getPRE_CLOSE_ON_SUCCESS_FLAG());
	}

	@Test
	public void logsGoOutOnlyInDebugAndExportToAFile() throws Exception {
		NotifyAndroid("setDebug", "true");
		NotifyAndroid("showLog", "over 12 bowled");
		NotifyAndroid("setDebug", "True");
		NotifyAndroid("showLog", "not in debug");
		NotifyAndroid("exportLog", null);
		String log = new String(Files.readAllBytes(new File(unity.getFilesDir(), "tellalin_log.txt").toPath()));
		assertTrue(log.contains("D/over 12 bowled\n"));
		assertFalse(log.contains("not in debug"));

		NotifyAndroid("showToast", "Well played");
		idle();
		assertEquals("Well played", ShadowToast.getTextOfLatestToast());
		assertEquals("1.0", TellalinNativeExtension.getTellalinSDKVersionOnAndroid());
	}

	@Test
	public void initTellalinCachesAVideoOnlyWithAutoCaching() {
		UnityCalls.startWithNothingCached();
		assertFalse(TellalinNativeExtension.isVideoAvailableOnAndroid());

		NotifyAndroid("setAutoCaching", "true");
		NotifyAndroid("initTellalin", null);
		idle();
		assertTrue(TellalinNativeExtension.isVideoAvailableOnAndroid());
		assertTrue(heard().contains(message("VideoDownloadCompleted", "10.0")));
	}

	@Test
	public void aVideoPlaysFromTheFirstNetworkCachedAndRewardsOnlyWhenIncentivised() {
		UnityCalls.startWithNothingCached();
		NotifyAndroid("getVideo", "Pavilion");
		List<String> heard = heard();
		assertEquals(message("VideoFailed", "No video available"), heard.get(heard.size() - 1));
		assertEquals(0f, TellalinNativeExtension.getVideoVcOnAndroid(), 0);

		NotifyAndroid("cacheVideoCampaign", null);
		idle();
		assertTrue(TellalinNativeExtension.isVideoAvailableOnAndroid());
		assertEquals(10f, TellalinNativeExtension.getVideoVcOnAndroid(), 0);
		int before = heard().size();
		NotifyAndroid("getVideo", "Pavilion");
		assertEquals(List.of(message("VideoDisplayed", "AdColony"), message("VideoGratified", "10.0"),
				message("VideoCompleted", "AdColony"), message("VideoClosed", "AdColony")), heard().subList(before, heard().size()));

		before = heard().size();
		NotifyAndroid("getVideoNonIncent", "Pavilion");
		heard = heard().subList(before, heard().size());
		assertEquals(message("VideoDisplayed", "Supersonic"), heard.get(0));
		assertEquals(message("VideoClosed", "Supersonic"), heard.get(heard.size() - 1));
		assertFalse(heard.toString().contains("VideoGratified"));
	}
}
