/*
 * Posts a data-sync JSON body in the background. On HTTP 200 it calls registerTask(1) on the given
 * DatabaseHandler from the main thread. Only the first API argument is used; with none, or on any
 * failure, the result is -1.
 */
package com.greedygame.android.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.greedygame.android.ads_native.DatabaseHandler;
import com.greedygame.android.ads_native.NetworkHandler;
import com.greedygame.android.helper.GreedyAPI.API;
import com.greedygame.android.helper.Utilities;

import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;

public class DataSyncTask extends AsyncTask<API, Void, Integer> {
	
	Context launcherActivity = null;
	DatabaseHandler dataHandler=null;
	String url=null;

	public DataSyncTask(Context _launcherActivity,DatabaseHandler _dataHandler)
	{
		launcherActivity = _launcherActivity;
		dataHandler =_dataHandler;
	}
	
    @Override
    protected Integer doInBackground(API... apis) {

		try {
			int noOfApi = apis.length;
			if (noOfApi > 0)
			{
				API api = apis[0];
				// Kept so onPostExecute can log which URL the status came from.
				url = api.url;
				NetworkHandler netHandler = new NetworkHandler(launcherActivity);
				HttpResponse response = netHandler.postJSON(api.url, api.jsonObj);
				int statusCode = response.getStatusLine().getStatusCode();
				return statusCode;
			}
		} catch (Exception e) {
			Utilities.LogE("Error in http connection " + e.toString(), e);
		}
		return -1;
    }

    @Override
    protected void onPostExecute(Integer status) {

    	Utilities.LogD( "Status ["+status+" from "+url);
    	// A failed request returns -1, which never equals 200, so no task is registered. A null
    	// handler also skips registration.
    	if (status == HttpURLConnection.HTTP_OK && dataHandler!=null)
    	{
    		dataHandler.registerTask(1);
    	}
    }
    

}
