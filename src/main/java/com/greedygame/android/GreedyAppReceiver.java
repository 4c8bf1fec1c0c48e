/*
 * Receives broadcasts, takes the last dot-separated part of the intent action as an event name,
 * and reports it with the intent's data URI as package_name through ReportEventTask.
 */
package com.greedygame.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.greedygame.android.helper.GreedyAPI;
import com.greedygame.android.helper.Utilities;
import com.greedygame.android.tasks.ReportEventTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GreedyAppReceiver extends BroadcastReceiver {

	/**
	 * Kept from onReceive so recordEvent can build the reporting task.
	 */
	private Context context;
	@Override
	public void onReceive(Context _ctx, Intent intent) {
		Utilities.LogD( "[7.0] GreedyAppReceiver onReceive");
		context = _ctx;
		String event = null;
		Uri packageUri = null;
		String action = intent.getAction();
		packageUri = intent.getData();
 
		if ( action != null ) {
			// An action such as "android.intent.action.PACKAGE_ADDED" yields the event
			// "PACKAGE_ADDED"; a null action leaves the event null.
			String actionParts[] = action.split( "\\." );
			if ( actionParts.length > 0 ) {
				event = actionParts[actionParts.length-1];
			}
		}
		
		
		// Falls back to "unknown" when the intent has no data; otherwise the whole URI string is
		// sent, scheme included.
		String packageName = "unknown";
		if(packageUri !=null){
			packageName = packageUri.toString();
		}
		
		recordEvent( event, packageName );
		
	}
	
	private void recordEvent(String event, String packageName) {
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("package_name", packageName));
 
		GreedyAPI.API sync_api = GreedyAPI.apiEvent( event, params );

		ReportEventTask task = new ReportEventTask(context);
		task.execute( sync_api);

		
	}
}
