package example;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.EventApiServer;

/**
 * Package events: Android broadcasts a package added and removed; the manifest's GreedyAppReceiver
 * reports each to the event API (ReportEventTask's background work runs at runAll()).
 */
@RunWith(RobolectricTestRunner.class)
public class PackageEventExample {

	@Test
	public void start() throws Exception {
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		EventApiServer.start();
		Application app = RuntimeEnvironment.getApplication();
		for (String action : new String[] { Intent.ACTION_PACKAGE_ADDED, Intent.ACTION_PACKAGE_REMOVED }) {
			Intent intent = new Intent(action, Uri.parse("package:com.example.game"));
			Show.step("Android broadcasts " + action + " for package:com.example.game");
			// delivered to the receivers the manifest resolves it to (Robolectric's own
			// registration of manifest receivers leaves out their data schemes)
			for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0))
				app.sendBroadcast(new Intent(intent).setClassName(app, receiver.activityInfo.name));
			Show.run(0);
			background.runAll();
			Show.run(0);
			System.out.println("event API recorded: " + EventApiServer.events());
		}
	}
}
