/*
 * Makes the INIT request. The constructor builds the URL from the game ID and optional raw query
 * params. doInBackground GETs it and, on HTTP 200, parses the body as JSON and passes it to
 * GreedyGlobals.setValues. onPostExecute then reports true or false to the listener on the main
 * thread. A non-200 status, unparsable JSON or any network error all give false.
 */
package com.greedygame.android.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.greedygame.android.GreedyGlobals;
import com.greedygame.android.ads_native.NetworkHandler;
import com.greedygame.android.helper.GreedyAPI;
import com.greedygame.android.helper.GreedyAPI.API;
import com.greedygame.android.helper.Utilities;

import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 *	AsyncTask to make INIT call to the server
 *
 */
public class InitTask extends AsyncTask<Void, Void, Boolean>{
	
	Activity launcherActivity = null;
	IInitListner apiListner = null;
	API initApi=null;
	
	public interface IInitListner
	{
		public void onDone(Boolean success);
	}
	
	public InitTask(String gameId,String params,Activity _launcherActivity,IInitListner _apiInterface)
	{
		launcherActivity = _launcherActivity;
		apiListner = _apiInterface;
		initApi = GreedyAPI.apiInit(gameId, params);
	}
	
    @Override
    protected Boolean doInBackground(Void... void_input) {
            boolean status = true;
            try {
                    Utilities.LogD("[1.1] Fetching campaign from = "+initApi.url);
                    NetworkHandler netHandler = new NetworkHandler(launcherActivity);
                    HttpResponse response = netHandler.get(initApi.url);

                    int statusCode = response.getStatusLine().getStatusCode();
                    // The body is read for every status, though only a 200 reply uses it.
                    String responseString = EntityUtils.toString(
                                    response.getEntity(), "UTF-8");

                    if (statusCode != HttpURLConnection.HTTP_OK) {
                            status = false;
                    } else {
                            JSONObject jsonObj = new JSONObject(responseString);
                            // Global values are set on the background thread, before the listener
                            // is told of success.
                            GreedyGlobals.getInstance().setValues(jsonObj);
                    }
            } catch (Exception e) {
                Utilities.LogE("[1.2] Error in http connection "+e.toString(),e);
                status = false;
        	}
            return status;
    }

    @Override
    protected void onPostExecute(Boolean success) {
    	Utilities.LogD(String.format("[1.2] onServerResponse with success= %b", success));
        // The listener is called without a null check, so one must be supplied.
        apiListner.onDone(success);
    }
   
}
