/*
 * Fetches one floating ad for a unit in the background. The constructor builds a float-ad delivery
 * URL from the game, theme and random values in GreedyGlobals. doInBackground GETs that URL and
 * reads the creative URL and checksum from the JSON reply. It downloads the creative to a
 * unit-local path only when the local file's MD5 differs, then wraps the reply in a BannerContent.
 * The listener receives that content on the main thread, or null when the status isn't 200 or any
 * step fails.
 */
package com.greedygame.android.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.greedygame.android.GreedyGlobals;
import com.greedygame.android.ads_head.BannerContent;
import com.greedygame.android.ads_native.NetworkHandler;
import com.greedygame.android.ads_native.NetworkHandler.FileDownloadInterface;
import com.greedygame.android.helper.GreedyAPI;
import com.greedygame.android.helper.GreedyAPI.API;
import com.greedygame.android.helper.Utilities;

import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 
 *	AsyncTask to fetch a floating ad for a unit
 */
public class AdRequestTask extends AsyncTask<Void, Void, BannerContent>implements FileDownloadInterface{
	Activity launcherActivity = null;
	onUnitTaskDone listner=null;
	String unitId=null;
	API deliveryApi=null;
	
	public interface onUnitTaskDone
	{
		public void onDone(BannerContent bannerContent);
	}
	
	/**
	 * Values are read here at construction, so a theme change made later doesn't alter this
	 * request.
	 */
	public AdRequestTask(String _unitId, onUnitTaskDone _listner)
	{
		String gameId = GreedyGlobals.getInstance().getGameId();
		String theme_id = GreedyGlobals.getInstance().getTheme();
		String random = GreedyGlobals.getInstance().getRandom();
		launcherActivity = GreedyGlobals.getInstance().getGameActivity();
		deliveryApi = GreedyAPI.apiDelivery(gameId, theme_id, _unitId, random, false, true);
		listner = _listner;
		unitId = _unitId;
	}

	@Override
	protected BannerContent doInBackground(Void... params) {
		BannerContent bannerContent = null;
		try {
			Utilities.LogD("[4.2] Fetching Ad_head from = "+deliveryApi.url);
			NetworkHandler netHandler = new NetworkHandler(launcherActivity);
			HttpResponse response = netHandler.get(deliveryApi.url);

			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpURLConnection.HTTP_OK) {
				String responseString = EntityUtils.toString(
						response.getEntity(), "UTF-8");
				Utilities.LogD("[4.3] "+responseString);
				JSONObject jsonObj = new JSONObject(responseString);
				String creativeUrl = jsonObj.getString("creative");
				String checksum = jsonObj.getString("checksum");
				// Example: creative ".../ads/u1.png" for unit "u1" gives file "/u1.png", extension
				// ".png" and local name "u1.png". The extension starts at the first dot of the
				// file name.
				String file = creativeUrl.substring(creativeUrl.lastIndexOf("/"));
				String extension = file.substring(file.indexOf("."));
				String localpath = GreedyGlobals.getInstance().getUnitLocalPath(unitId+extension);
				// Adds the local path to the reply so the BannerContent built below can locate the
				// file.
				jsonObj.put("localpath", localpath);
				String localChecksum = Utilities.getFileCheckSum(localpath); 
				Utilities.LogD("localChecksum = "+localChecksum+", checksum = "+checksum);
				// A missing local file yields a null checksum, so it always triggers a download.
				if (checksum == null || !checksum.equals(localChecksum))
				{
					// The download runs on this background thread before the content is returned;
					// this task receives its progress callbacks.
					netHandler.download(creativeUrl,localpath,this);
				}
				bannerContent = new BannerContent(unitId,jsonObj);
			}
		} catch (Exception e) {
			bannerContent = null;
			Utilities.LogE("[4.6] Error in http connection "+e.toString(),e);
		}
		return bannerContent;
	}
	
	@Override
	protected void onCancelled() {
		Utilities.LogD("[4.8] task cancelled");
	}
	
	@Override
	protected void onPostExecute(BannerContent bannerContent) {
		// The listener must handle a null BannerContent, which signals failure.
		listner.onDone(bannerContent);
	}

	@Override
	public void progress(float fraction) {
		Utilities.LogD("[4.9] downloaded "+fraction);
	}
}
