package example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.tellalin.unity.TellalinNativeExtension;
import com.tellenex.cricketunlimited.MainActivity;

/** The Unity bridge: plays Unity's calls to TellalinNativeExtension and prints what Unity got. */
@RunWith(RobolectricTestRunner.class)
public class BridgeExample {

	@Test
	public void start() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		Show.step("config: setDebug, setApplicationId, setSecurityKey, setThirdPartyUserId, setAutoCaching");
		TellalinNativeExtension.NotifyAndroid("setDebug", "true");
		TellalinNativeExtension.NotifyAndroid("setApplicationId", "cricket-app-1");
		TellalinNativeExtension.NotifyAndroid("setSecurityKey", "sample-security-key");
		TellalinNativeExtension.NotifyAndroid("setThirdPartyUserId", "player-7");
		TellalinNativeExtension.NotifyAndroid("setAutoCaching", "true");
		Show.step("initTellalin (auto-caching on)");
		TellalinNativeExtension.NotifyAndroid("initTellalin", null);
		Show.run(0);
		Show.step("cacheVideoCampaign");
		TellalinNativeExtension.NotifyAndroid("cacheVideoCampaign", null);
		Show.run(0);
		System.out.println("isVideoAvailableOnAndroid: " + TellalinNativeExtension.isVideoAvailableOnAndroid()
				+ ", getVideoVcOnAndroid: " + TellalinNativeExtension.getVideoVcOnAndroid());
		Show.step("getVideo(\"Pavilion\")");
		TellalinNativeExtension.NotifyAndroid("getVideo", "Pavilion");
		Show.run(0);
		Show.step("getVideoNonIncent(\"Pavilion\")");
		TellalinNativeExtension.NotifyAndroid("getVideoNonIncent", "Pavilion");
		Show.run(0);
		for (int i = 0; i < 5; i++) {
			TellalinNativeExtension.NotifyAndroid("getVideo", "Pavilion");
			Show.run(0);
		}
		System.out.println("getTellalinSDKVersionOnAndroid: " + TellalinNativeExtension.getTellalinSDKVersionOnAndroid());
	}
}
