/*
 * Tests the Tellalin mediation adapters for six video ad networks inside a Robolectric-built Unity
 * MainActivity. Calls come in through NotifyAndroid, as Unity makes them, and the replies to Unity
 * are read back through UnityCalls.heard. Some tests go the whole way from caching a campaign to
 * playing it; others call one adapter's init and SDK callbacks directly to see which message each
 * outcome sends. functions and params pull a function name or parameter back out of the text
 * UnityCalls.message builds.
 */
package com.tellalin.thirdparty;

import static com.tellalin.unity.TellalinNativeExtension.NotifyAndroid;
import static com.tellalin.unity.UnityCalls.heard;
import static com.tellalin.unity.UnityCalls.idle;
import static com.tellalin.unity.UnityCalls.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.app.pokktsdk.AdNetwork;
import com.app.pokktsdk.model.Network;
import com.jirbo.adcolony.AdColonyAd;
import com.mopub.mobileads.MoPubErrorCode;
import com.tellalin.unity.TellalinNativeExtension;
import com.tellalin.unity.TellalinState;
import com.tellalin.unity.UnityCalls;
import com.tellenex.cricketunlimited.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class NetworkAdaptersTest {

	/**
	 * Kept in sorted order, because the played lists are sorted before they are compared with it.
	 */
	static final List<String> NETWORKS = List.of("AdColony", "MoPub", "Supersonic", "TapJoy", "Unity3DAd", "Vungle");
	MainActivity unity;

	@Before
	public void unityIsUp() {
		unity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void eachNetworkCachesAndPlaysThroughItsSdk() {
		// Nothing is cached at the start, so the six VideoDownloadCompleted messages after idle
		// all come from this call.
		UnityCalls.startWithNothingCached();
		int before = heard().size();
		NotifyAndroid("cacheVideoCampaign", null);
		idle();
		assertEquals(Collections.nCopies(6, "VideoDownloadCompleted"), functions(heard().subList(before, heard().size())));

		before = heard().size();
		// Six plays use up one video from each network: every network shows up in each list
		// exactly once, and after that no video is left.
		for (int i = 0; i < 6; i++)
			NotifyAndroid("getVideo", "Pavilion");
		List<String> played = heard().subList(before, heard().size());
		assertEquals(new TreeSet<>(NETWORKS), new TreeSet<>(params(played, "VideoDisplayed")));
		assertEquals(NETWORKS, params(played, "VideoCompleted").stream().sorted().toList());
		assertEquals(NETWORKS, params(played, "VideoClosed").stream().sorted().toList());
		assertFalse(TellalinNativeExtension.isVideoAvailableOnAndroid());
	}

	@Test
	public void aMissingCustomDataKeyFailsInitWithTheNetworksMessage() throws Exception {
		Map<String, String> none = Map.of();
		assertInitFails("AdColony Init Configurations Error!", new AdColonyNetwork(), none);
		assertInitFails("MoPub Network Init Configurations Error!", new MoPubNetwork(), none);
		assertInitFails("SupersonicNetwork Init Configurations Error!", new SupersonicNetwork(), none);
		assertInitFails("TapJoyNetwork Init Configurations Error!", new TapJoyNetwork(), none);
		// A partial map is still refused: TapJoy with only sdkKey and Unity3DAd with only gameId
		// fail with the same message as an empty one.
		assertInitFails("TapJoyNetwork Init Configurations Error!", new TapJoyNetwork(), Map.of("sdkKey", "k"));
		assertInitFails("Unity3DAdNetwork Init Configurations Error!", new Unity3DAdNetwork(), Map.of("gameId", "1"));
		assertInitFails("Vungle Init Configurations Error!", new VungleNetwork(), none);
	}

	@Test
	public void aSkippedVideoReachesUnityWithoutReward() throws Exception {
		Unity3DAdNetwork unityAds = new Unity3DAdNetwork();
		unityAds.initNetwork(unity, TellalinState.config, new Network("Unity3DAd", Map.of("gameId", "1012345", "rewardAmount", "10")));
		unityAds.onVideoStarted();
		// A true second argument marks the video as skipped, so Unity gets VideoSkipped instead of
		// VideoCompleted or any reward.
		unityAds.onVideoCompleted("default", true);
		unityAds.onHide();
		assertEquals(List.of(message("VideoDisplayed", "Unity3DAd"), message("VideoSkipped", "Unity3DAd"),
				message("VideoClosed", "Unity3DAd")), heard());
	}

	@Test
	public void aVideoThatCannotPlayFailsToUnity() throws Exception {
		MoPubNetwork moPub = new MoPubNetwork();
		moPub.cacheVideo(new Network("MoPub", Map.of("AdUnitId", "u")));
		// Both the MoPub load failure and its playback error report VideoFailed, and the AdColony
		// zone with no ad adds two more, in the order shown.
		moPub.onRewardedVideoLoadFailure("u", MoPubErrorCode.NETWORK_NO_FILL);
		moPub.playVideo();
		moPub.onRewardedVideoPlaybackError("u", MoPubErrorCode.NETWORK_NO_FILL);
		AdColonyNetwork adColony = new AdColonyNetwork();
		Network noAdZone = new Network("AdColony", Map.of("clientOptions", "", "appId", "a", "allZoneIds", "z", "zoneId", "none"));
		adColony.initNetwork(unity, TellalinState.config, noAdZone);
		adColony.cacheVideo(noAdZone);
		adColony.playVideo();
		adColony.onAdColonyAdAttemptFinished(new AdColonyAd());
		adColony.onActivityDestroyed(unity);
		assertEquals(List.of("MoPub", "MoPub", "AdColony", "AdColony"), params(heard(), "VideoFailed"));
	}

	@Test
	public void aNetworkThatFailedToStartFailsItsPlayAndStartsOnTheNextInit() throws Exception {
		TapJoyNetwork tapJoy = new TapJoyNetwork();
		// An empty sdkKey or appKey makes the start fail with the SDK's own error text, and a play
		// on the Supersonic adapter that didn't start reports VideoFailed.
		tapJoy.initNetwork(unity, TellalinState.config, new Network("TapJoy", Map.of("sdkKey", "", "placement_name", "rewarded_video")));
		SupersonicNetwork supersonic = new SupersonicNetwork();
		supersonic.initNetwork(unity, TellalinState.config, new Network("Supersonic", Map.of("appKey", "")));
		supersonic.playVideo();
		Network tapJoyKey = new Network("TapJoy", Map.of("sdkKey", "k", "placement_name", "rewarded_video"));
		// Calling init again with a key starts each adapter, and caching then completes with
		// "0.0".
		tapJoy.initNetwork(unity, TellalinState.config, tapJoyKey);
		tapJoy.cacheVideo(tapJoyKey);
		Network supersonicKey = new Network("Supersonic", Map.of("appKey", "k"));
		supersonic.initNetwork(unity, TellalinState.config, supersonicKey);
		supersonic.cacheVideo(supersonicKey);
		assertEquals(List.of(message("VideoDownloadFailed", "TapJoy connection failed"), message("VideoDownloadFailed", "505: Init failed: no app key"),
				message("VideoFailed", "Supersonic"), message("VideoDownloadCompleted", "0.0"), message("VideoDownloadCompleted", "0.0")), heard());
	}

	@Test
	public void aRecreatedUnityActivityStillGetsAdColonyRewardsAfterInitAgain() {
		UnityCalls.startWithNothingCached();
		// Recreating the activity and calling initTellalin again must leave AdColony playing and
		// rewarding 10.0.
		Robolectric.buildActivity(MainActivity.class).setup().recreate();
		int before = heard().size();
		NotifyAndroid("initTellalin", null);
		NotifyAndroid("cacheVideoCampaign", null);
		NotifyAndroid("getVideo", "Pavilion");
		List<String> played = heard().subList(before, heard().size());
		assertEquals(List.of("AdColony"), params(played, "VideoDisplayed"));
		assertTrue(played.contains(message("VideoGratified", "10.0")));
	}

	void assertInitFails(String expected, AdNetwork adapter, Map<String, String> customData) {
		// Every adapter gets the same network name "x", so only customData decides whether init
		// fails.
		Exception e = assertThrows(Exception.class, () -> adapter.initNetwork(unity, TellalinState.config, new Network("x", customData)));
		assertEquals(expected, e.getMessage());
	}

	static List<String> functions(List<String> messages) {
		// The function name is the second part when a message is split on ", ".
		return messages.stream().map(m -> m.split(", ")[1]).toList();
	}

	static List<String> params(List<String> messages, String function) {
		// message(function, "") with ")" removed is the prefix of every message for that function;
		// what lies between that prefix and the closing character is the parameter.
		String start = message(function, "").replace(")", "");
		return messages.stream().filter(m -> m.startsWith(start)).map(m -> m.substring(start.length(), m.length() - 1)).toList();
	}
}
