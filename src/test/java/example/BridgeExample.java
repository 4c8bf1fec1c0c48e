/*
 * Plays Unity's side of the bridge by passing operation names and parameters to
 * TellalinNativeExtension.NotifyAndroid in the order a game would. MainActivity is built first,
 * then settings, setup and session calls, video requests before and after caching, a toast and
 * endSession. AsyncTask work runs inline, so the unity helper's Show.run(0) prints each call's
 * results right after it.
 */
package example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.tellalin.unity.TellalinNativeExtension;
import com.tellenex.cricketunlimited.MainActivity;

import standin.OfferServer;

/** The Unity bridge: plays Unity's calls to TellalinNativeExtension and prints what Unity got. */
@RunWith(RobolectricTestRunner.class)
public class BridgeExample {

	@Test
	public void start() throws Exception {
		OfferServer.start();
		// the offer server's calls run in line, so each step shows its answer
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// MainActivity must exist before any bridge call.
		Robolectric.buildActivity(MainActivity.class).setup();
		Show.step("Unity: setApplicationId, setSecurityKey, setThirdPartyUserId, setName, setAutoCaching(false)");
		unity("setApplicationId", "cricket-app-1");
		unity("setSecurityKey", "sample-security-key");
		unity("setThirdPartyUserId", "player-7");
		unity("setName", "Asha");
		// With auto caching off, the first getVideo below finds no video until cacheVideoCampaign
		// runs.
		unity("setAutoCaching", "false");
		System.out.println("getTellalinSDKVersionOnAndroid: " + TellalinNativeExtension.getTellalinSDKVersionOnAndroid());

		for (String operation : new String[] { "initTellalin", "sendAppInfo", "startSession", "checkOfferWallCampaign" }) {
			Show.step("Unity: " + operation);
			unity(operation, null);
		}
		Show.step("Unity: getVideo(\"Pavilion\") with nothing cached");
		unity("getVideo", "Pavilion");
		Show.step("Unity: cacheVideoCampaign");
		unity("cacheVideoCampaign", null);
		// Prints what Unity would poll after caching: whether a video is ready and its value.
		System.out.println("isVideoAvailableOnAndroid: " + TellalinNativeExtension.isVideoAvailableOnAndroid()
				+ ", getVideoVcOnAndroid: " + TellalinNativeExtension.getVideoVcOnAndroid());
		Show.step("Unity: getVideo(\"Pavilion\")");
		unity("getVideo", "Pavilion");
		Show.step("Unity: getVideoNonIncent(\"Pavilion\")");
		unity("getVideoNonIncent", "Pavilion");
		Show.step("Unity: showToast(\"Well played\"), endSession");
		unity("showToast", "Well played");
		unity("endSession", null);
	}

	/**
	 * Sends one operation and then prints what it caused; param may be null for operations that
	 * take none.
	 */
	static void unity(String operation, String param) {
		TellalinNativeExtension.NotifyAndroid(operation, param);
		Show.run(0);
	}
}
