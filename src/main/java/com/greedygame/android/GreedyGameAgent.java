package com.greedygame.android;

import android.Manifest;
import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.Toast;

import com.greedygame.android.ads_native.DatabaseHandler;
import com.greedygame.android.helper.GreedyAPI;
import com.greedygame.android.helper.IGreedyGameInterface;
import com.greedygame.android.helper.RecordDuration;
import com.greedygame.android.helper.Utilities;
import com.greedygame.android.tasks.DownloadTask;
import com.greedygame.android.tasks.InitTask;
import com.greedygame.android.tasks.ReportEventTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GreedyGameAgent implements IGreedyGameInterface {
	public enum FETCH_TYPE {
		DOWNLOAD_BY_ID, DOWNLOAD_BY_PATH
	}
	public enum OnINIT_EVENT
	{
		BUSY,
		CAMPAIGN_NOT_AVAILABLE,
		CAMPAIGN_CACHED,
		CAMPAIGN_FOUND,
		CAMPAIGN_FORCED
	};
	/**
	 * Written by every constructor call from the activity held by the globals, so the last agent
	 * created wins.
	 */
	public static int ScreenHeight, ScreenWidth;
	protected static Activity gameActivity;
	private static InitTask initApi = null;
	public static String gameId = null;
	private String cachedTheme = null;
	private String debugTheme = null;
	FETCH_TYPE fetch_type;
	private String[] units = null;
	private GreedyGlobals ggGlobals = null;
	private IAgentListner agentListner = null;
	private boolean hasPermission = false;
	private DownloadListner downloadListner = new DownloadListner();
	public static boolean isDownloading = false;
	DownloadTask dt = null;
	private DatabaseHandler dataHandler;
	public GreedyGameAgent(final Activity currentActivity, IAgentListner ggListner) {
		gameActivity = currentActivity;
		this.agentListner = ggListner;
		ggGlobals = GreedyGlobals.getInstance();
		// Both permissions are required. They are checked once here, and init refuses to run while
		// either is missing.
		hasPermission = ggGlobals.isPermissionGranted(Manifest.permission.READ_PHONE_STATE)
				&& ggGlobals.isPermissionGranted(Manifest.permission.INTERNET);
		if (!hasPermission) { 
			Toast.makeText(currentActivity, "Greedy : Required permission is not added", Toast.LENGTH_LONG).show();
		}

		DisplayMetrics metrics = new DisplayMetrics();
		Activity act = GreedyGlobals.getInstance().getGameActivity();
		Display display = act.getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
		ScreenWidth = metrics.widthPixels;
		ScreenHeight = metrics.heightPixels;
		dataHandler = new DatabaseHandler(currentActivity);
	}
	
	@Override
	public void init(String _gameId, String[] _units, FETCH_TYPE _fetch_type) {
		debugTheme = ggGlobals.getDebugTheme();
		cachedTheme = dataHandler.getCurrentTheme();
		ggGlobals.setGameId(_gameId);
		fetch_type = _fetch_type;
		// While a download is running, init only refreshes the debug theme, cached theme, game id
		// and fetch type, then returns without validating input or sending a new request.
		if (isDownloading) { 
			Utilities.LogD("[0.0] Downloading is progress no need to start again. But this time doing it in background");
			return;
		}
		if (_gameId == null || _gameId.isEmpty() || _units == null || _units.length == 0) { 
			Utilities.LogE("[0.0] Plugin will not run because either game_id is null or units length is Zero or null "
					+ String.format("gameID = %s, units =%s", _gameId, _units), null);
			return;
		}
		if (!hasPermission) {
			Utilities.LogE("[0.0] Plugin will not run because manifest doen't have required permissions", null);
			Toast.makeText(gameActivity, "Greedy : Required permission is not added", Toast.LENGTH_LONG).show();
			return;
		}

		Utilities.LogD(String.format("[1.0] Init with version %s, game = %s and unit.length = %d", ggGlobals.getVersion(), _gameId,
				_units.length));
		gameId = _gameId;
		// Copies the array so later changes to the caller's array don't alter the units passed to
		// the download.
		units = Arrays.copyOf(_units, _units.length, String[].class);
		final CampaignUrl campaignUrl = new CampaignUrl(gameActivity);
		String params = campaignUrl.getInitUrlParams();
		if (debugTheme != null) {
			// there is a theme to test running that rather than the one
			// prescribed by server
			try {
				// Builds the init response locally so the globals hold the debug theme as if the
				// server had sent it; no InitTask runs and nothing is downloaded.
				String responseString = String.format("{\"theme_id\": \"%s\", \"random\": \"00000000\"}", debugTheme);
				JSONObject jsonObj = new JSONObject(responseString);
				GreedyGlobals.getInstance().setValues(jsonObj);
				agentListner.onInit(OnINIT_EVENT.CAMPAIGN_CACHED);
				// do not do any download but tell it is cached
				gameActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(gameActivity, String.format("Running debug theme '%s'", debugTheme),
								Toast.LENGTH_LONG).show();
					}
				});
			} catch (JSONException e) {
				// Clearing the debug theme makes activeTheme and getActivePath fall back to the
				// stored theme. No onInit is sent on this path.
				debugTheme = null;
				e.printStackTrace();
			}

		} else {
			initApi = new InitTask(gameId, params, gameActivity, new InitApiListner());
			initApi.execute();
		}
	}

	private class InitApiListner implements InitTask.IInitListner {

		@Override
		public void onDone(Boolean success) {
			try {
				// Outcome map: a failed request or a null incoming theme gives
				// CAMPAIGN_NOT_AVAILABLE, a theme differing from the stored one gives
				// CAMPAIGN_FOUND, and an equal theme keeps CAMPAIGN_CACHED. A null cachedTheme
				// with a non-null incoming theme counts as FOUND.
				OnINIT_EVENT content = OnINIT_EVENT.CAMPAIGN_CACHED;
				String incomingTheme = ggGlobals.getTheme();
				Utilities.LogD(String.format("[2.1] incoming theme-id = %s and cached = %s", incomingTheme, cachedTheme));
				if (success) {
					// The onInit event is reported only when the request succeeded.
					sendBackgroundEvent("onInit");
					if (incomingTheme == null) { 
						content = OnINIT_EVENT.CAMPAIGN_NOT_AVAILABLE;
					} 
					else if (!incomingTheme.equals(cachedTheme)) { // not equal
						// theme
						Utilities.LogD(String.format("[2.2] current mis-match with cached, %s != %s", incomingTheme, cachedTheme));
						content = OnINIT_EVENT.CAMPAIGN_FOUND;
					}
				} else {
					content = OnINIT_EVENT.CAMPAIGN_NOT_AVAILABLE;
				}
				Utilities.LogD(String.format("[2.4] Sending to listner as OnINIT_EVENT = %s", content));
				agentListner.onInit(content);
				// A cached campaign needs no download, so progress is reported as complete right
				// away.
				if (content == OnINIT_EVENT.CAMPAIGN_CACHED) {
					agentListner.onProgress(100);
				}
				if (content == OnINIT_EVENT.CAMPAIGN_FOUND) {
					Utilities.deleteChild(ggGlobals.getThemeLocalPath(""), incomingTheme);
					_download();
				} 
				else if (content == OnINIT_EVENT.CAMPAIGN_NOT_AVAILABLE && success) {
					Utilities.LogD("[2.5] Cleanup data folder");
					dataHandler.emptyThemeTable();
					Utilities.delete(ggGlobals.getThemeLocalPath(""));
				}
			} 
			catch (Exception e) {
				Utilities.LogE("[2.5] error in post api", e);
				if (agentListner != null) agentListner.onInit(OnINIT_EVENT.CAMPAIGN_NOT_AVAILABLE);
			}
		 }

	 }

	private class DownloadListner implements DownloadTask.DownloadListenerInterface {
		
		@Override
		public void onStart() {
		}

		@Override
		public void onProgress(float percent) {
			agentListner.onProgress(percent);
		}

		@Override
		public void onDone(boolean success) {
			isDownloading = false;
			// The stored theme changes only on success, so after a failed download activeTheme
			// still returns the previous theme.
			if (success) {
				dataHandler.setCurrentTheme(ggGlobals.getTheme());
			}
			agentListner.onDownload(success);
		}

		@Override
		public void onCancelled() {
			// A cancel is reported as a failed download and leaves the stored theme untouched.
			agentListner.onDownload(false);
		}
	}

	private void _download() {

		// A null fetch_type falls back to download by id.
		boolean isByPath = false;
		if (fetch_type == FETCH_TYPE.DOWNLOAD_BY_ID)
			isByPath = false;
		else if (fetch_type == FETCH_TYPE.DOWNLOAD_BY_PATH)
			isByPath = true;
		Utilities.LogD("[3.1] Started downloading with fetch_type = " + fetch_type);
		dt = new DownloadTask(gameActivity, gameId, isByPath, downloadListner);
		dt.execute(units);
	}

	//region Interface methods
	/**
	 * IGreedyGameInterface.activeTheme()
	 * @return - The currently active theme in the game directory
	 */
	@Override
	public String activeTheme() {
		// A debug theme always overrides the stored one.
		if (debugTheme != null)
			return debugTheme;
		return dataHandler.getCurrentTheme();
	}

	/**
	 * IGreedyGameInterface.newTheme()
	 * @return - The theme fetched from the Server on init call
	 */
	@Override
	public String newTheme() {
		return ggGlobals.getTheme();
	}

	/**
	 * IGreedyGameInterface.isForceUpdate()
	 * @return - Whether the fetched theme is a forced campaign
	 */
	@Override
	public boolean isForceUpdate() {
		return ggGlobals.isForce();
	}

	/**
	 * Checks whether any debug theme is available or if not the current active theme is returned
	 * @return - An absolute directory path string for the active theme in the game directory which can be used to read the theme.json
	 */
	@Override
	public String getActivePath() {
		// Returns null when there is no debug theme and no non-empty stored theme.
		String path = null;
		if (debugTheme != null) 
			path = ggGlobals.createPathIfNot("greedygame/units/debug/" + debugTheme, null);
		else 
		{
			String activeTheme = activeTheme();
			if (activeTheme != null && !activeTheme.isEmpty()) {
				path = ggGlobals.createPathIfNot("greedygame/units/" + activeTheme, null);
			}
		}
		return path;
	}

	/**
	 * IGreedyGameInterface.get_version()
	 * @return - The version of the integrated SDK
	 */
	@Override
	public String get_verison() {
		return ggGlobals.getVersion();
	}

	@Override
	public void setDebug(boolean isDebug) {
		Utilities.setDebug(isDebug);
	}

	@Override
	public void useSecureConnection(boolean secure) {
		GreedyAPI.useSecure(secure);
	}

	/**
	 * IGreedyGameInterface.onResume()
	 * 
	 * Starts the duration clock; call from the game activity's onResume.
	 */
	@Override
	public void onResume() {
		onClockStart();
	}

	/**
	 * IGreedyGameInterface.onPause()
	 *
	 * Stops the duration clock; call from the game activity's onPause.
	 */
	@Override
	public void onPause() {
		onClockStop();
	}

	/**
	 * IGreedyGameInterface.onCustomEvent(event_name)
	 * @param (eventName) The name of the event to report
	 * The implementation of the event is open ended depending on the needs of the integrating game.  It can be used to track different points or stages in the game like "onLevelEnded", "onHighScoreGained", "onAchievementUnlocked", "onGameScreenLoaded", "onLightSaberAcquired", "onEnemyTrampled", "onAliasingBugInvestigated" etc.
	 */
	@Override
	public void onCustomEvent(String eventName) {
		sendBackgroundEvent(eventName);
	}

	/**
	 * IGreedyGameInterface.setAdHeadAnimation(isAnimationEnabled)
	 * @param (isAnimationEnabled) Sets whether the ad head animation is enabled or disabled
	 */
	@Override
	public void setAdHeadAnimation(boolean isAnimationEnabled) {
		ggGlobals.setAnimation(isAnimationEnabled);
	}

	/**
	 * IGreedyGameInterface.cancelDownload()
	 *
	 * Cancels an on-going download unless the campaign is forced.
	 */
	@Override
	public void cancelDownload() {
		// A forced campaign can't be cancelled, and this does nothing before the first download
		// starts.
		if (!isForceUpdate() && dt != null) 
			dt.cancel(true);
		else 
			Utilities.LogD("This is forced campaign or has not started!");
	}
	//end region interface

	//region Internal methods
	
	/**
	 * Reports an event for the current game and theme to the server
	 * @param event - name of the sending event
	 */
	private void sendBackgroundEvent(String event) {
		// Failures are only logged, and the event is dropped.
		try {

			Utilities.LogD("[6.2] Recording event " + event);
			String game_id = gameId;
			// Theme and random are read when the event is sent, so they reflect the last init
			// response.
			String theme_id = GreedyGlobals.getInstanceWithContext(gameActivity).getTheme();
			String random = GreedyGlobals.getInstanceWithContext(gameActivity).getRandom();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("game_id", game_id));
			params.add(new BasicNameValuePair("theme_id", theme_id));
			params.add(new BasicNameValuePair("random", random));
			GreedyAPI.API sync_api = GreedyAPI.apiEvent(event, params);
			ReportEventTask task = new ReportEventTask(gameActivity);
			task.execute(sync_api);
		} catch (Exception e) {
			Utilities.LogE("SDK Warning", e);
		}
	}

	@Override
	public void onClockStart() {
		RecordDuration.getInstance(gameActivity).start();
	}

	@Override
	public void onClockStop() {
		RecordDuration.getInstance(gameActivity).stop();
	}
	//endregion
}
