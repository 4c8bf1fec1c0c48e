/*
 * Sends an event as a form POST of the API's value list in the background and only logs the
 * resulting HTTP status; nothing is returned to the caller. Only the first API argument is used,
 * and none or any failure yields -1.
 */
package com.greedygame.android.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.greedygame.android.ads_native.NetworkHandler;
import com.greedygame.android.helper.GreedyAPI.API;
import com.greedygame.android.helper.Utilities;

import org.apache.http.HttpResponse;

public class ReportEventTask extends AsyncTask<API, Void, Integer> {
	
	Context context = null;
	String url=null;
	
	public ReportEventTask(Context _context)
	{
		context = _context;
	}
	
    @Override
    protected Integer doInBackground(API... apis) {

		try {
			int noOfApi = apis.length;
			if (noOfApi > 0)
			{
				API api = apis[0];
				url = api.url;
				NetworkHandler netHandler = new NetworkHandler(context);
				// api.value is the list built by GreedyAPI.apiEvent: the event name followed by
				// any extra pairs.
				HttpResponse response = netHandler.post(api.url, api.value);
				int statusCode = response.getStatusLine().getStatusCode();
				return statusCode;
			}
		} catch (Exception e) {
			Utilities.LogE("[6.3] Error in http connection " + e.toString(), e);
		}
		return -1;
    }

    @Override
    protected void onPostExecute(Integer status) {

    	// The status, including -1 on failure, is only logged; no retry follows.
    	Utilities.LogD( "[6.4] EventReport with "+status);
    }
    

}
