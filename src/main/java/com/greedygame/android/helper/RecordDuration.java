/*
 * Tracks one timed session per process and reports its start and end to the server as "ggstart"
 * and "ggstop" events. One shared instance holds startTime. start fires only when no session is
 * open. stop fires only once at least three seconds have passed, so a too-early stop sends nothing
 * and leaves the session open for a later stop.
 */
package com.greedygame.android.helper;

import android.content.Context;

import com.greedygame.android.GreedyGameAgent;
import com.greedygame.android.GreedyGlobals;
import com.greedygame.android.tasks.ReportEventTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RecordDuration {

	/**
	 * Created on the first getInstance call; contexts passed to later calls are ignored.
	 */
	private static RecordDuration mInstance= null;
	private long startTime;
	private Context context=null;
	
	public static RecordDuration getInstance(Context ctx)
	{
		if (mInstance == null)
		{
			mInstance = new RecordDuration(ctx);
		}
		return mInstance;
	}
		
	private RecordDuration(Context ctx)
	{	
		context = ctx;
		// -1 marks that no session is open.
		startTime=-1;
	}
	
	public void start()
	{
		if (startTime < 0)
		{
			startTime = System.currentTimeMillis();
			recordEvent("ggstart");
		}
	}
	
	public void stop()
	{
		long stopTime = System.currentTimeMillis();
		long diff = stopTime - startTime;
		// Example: start at 10000 ms and stop at 12500 ms gives diff 2500, so nothing is sent and
		// startTime is kept. A stop at 13000 ms then sends ggstop and resets startTime.
		if (startTime >= 0 && diff >= 3000)
		{
			recordEvent("ggstop");
			startTime = -1;
		}
	}
	
	/**
	 * Sends the event asynchronously through ReportEventTask, tagged with the current game, theme
	 * and random values. Any exception is logged, never thrown to the caller.
	 */
	private void recordEvent(String event)
	{
		try {
			Utilities.LogD("[6.2] Recording event "+event);
			String game_id = GreedyGameAgent.gameId;
			String theme_id = GreedyGlobals.getInstanceWithContext(context).getTheme();
			String random = GreedyGlobals.getInstanceWithContext(context).getRandom();
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
	        params.add(new BasicNameValuePair("game_id", game_id));
	        params.add(new BasicNameValuePair("theme_id", theme_id));
	        params.add(new BasicNameValuePair("random", random));
			GreedyAPI.API sync_api = GreedyAPI.apiEvent(event,params);
			ReportEventTask task = new ReportEventTask(context);
			task.execute(sync_api);
		} catch (Exception e) {
			Utilities.LogE("SDK Warning", e);
		}
	}
	
}
