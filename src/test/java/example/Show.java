/*
 * Prints what the app did since the previous call, for the example runs. Started activities are
 * drained from Robolectric's queue, so each appears once. Broadcasts, Unity log lines and toasts
 * keep growing, so the static counters mark how many were already printed.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.time.Duration;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Prints what the app did since the last call: screens opened, broadcasts, Unity messages, toasts. */
public class Show {

	private static Application seenApp;
	/**
	 * Counts of broadcasts, "UnityPlayer" log lines and toasts already printed for seenApp.
	 */
	private static int unitySeen, toastsSeen, broadcastsSeen;

	public static void step(String what) {
		System.out.println();
		System.out.println("== " + what);
	}

	public static void page(WebView view) {
		System.out.println("page loaded: " + shadowOf(view).getLastLoadedUrl());
	}

	/** Lets the main thread run what is due in the next given milliseconds, then prints what happened. */
	public static void run(long millis) {
		// With 0 ms, only tasks that are already due run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		Application app = RuntimeEnvironment.getApplication();
		// A different Application means a new test environment whose lists start empty, so the
		// counts restart at 0.
		if (app != seenApp) {
			seenApp = app;
			unitySeen = toastsSeen = broadcastsSeen = 0;
		}
		// getNextStartedActivity removes each intent it returns, so this loop empties the queue.
		for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null;)
			System.out.println("screen opened: " + started);
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		for (Intent broadcast : broadcasts.subList(broadcastsSeen, broadcasts.size()))
			System.out.println("broadcast: " + broadcast.getAction() + " " + broadcast.getExtras());
		broadcastsSeen = broadcasts.size();
		List<ShadowLog.LogItem> unity = ShadowLog.getLogsForTag("UnityPlayer");
		for (ShadowLog.LogItem item : unity.subList(unitySeen, unity.size()))
			System.out.println("Unity got: " + item.msg);
		unitySeen = unity.size();
		// Only the latest toast text is printed: with toastsSeen 1 and three toasts shown, one
		// line with the third toast's text appears.
		if (ShadowToast.shownToastCount() > toastsSeen)
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		toastsSeen = ShadowToast.shownToastCount();
	}
}
