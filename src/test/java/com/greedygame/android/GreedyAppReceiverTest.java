package com.greedygame.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.EventApiServer;

@RunWith(RobolectricTestRunner.class)
public class GreedyAppReceiverTest {

	private final PausedExecutorService background = new PausedExecutorService();
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// ReportEventTask is an AsyncTask: queue its work here, run it with runAll()
		ShadowPausedAsyncTask.overrideExecutor(background);
		EventApiServer.start();
	}

	/**
	 * Sends the broadcast as Android does: to each receiver the manifest's filters resolve it to
	 * (Robolectric registers manifest receivers by action alone, so each gets it by name).
	 */
	private void broadcast(Intent intent) {
		for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0))
			app.sendBroadcast(new Intent(intent).setClassName(app, receiver.activityInfo.name));
		finishTasks();
	}

	/** Runs the receiver, the task's background work and its onPostExecute. */
	private void finishTasks() {
		shadowOf(Looper.getMainLooper()).idle();
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void packageAddedAndRemovedAreReportedToTheEventApi() {
		broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
		broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.game")));
		assertEquals(List.of(
				Map.of("event", "package_added", "package_name", "package:com.example.game"),
				Map.of("event", "package_removed", "package_name", "package:com.example.game")),
				EventApiServer.events());
	}

	@Test
	public void noDataSendsUnknownAndAnUnreachableApiIsLogged() {
		new GreedyAppReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED));
		finishTasks();
		assertEquals(List.of(Map.of("event", "package_added", "package_name", "unknown")), EventApiServer.events());

		// the stand-in servers stop: nothing answers on this machine's ports
		((Runnable) System.getProperties().get("standin.server.stop")).run();
		broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
		assertEquals(1, EventApiServer.events().size());
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GreedyGame Agent");
		String last = logs.get(logs.size() - 1).msg;
		assertTrue(last, last.startsWith("[6.3] Error in http connection java.net.ConnectException"));
	}
}
