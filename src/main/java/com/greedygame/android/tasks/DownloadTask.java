/*
 * Downloads each unit's asset for the current theme, one after another on a background thread. It
 * reports start, overall progress, completion and cancellation through DownloadListenerInterface.
 * totalUnits and unitDownloaded are shared with the inner DownloadListener, which turns per-file
 * progress into an overall percentage. A file-length mismatch retries the same unit, while an I/O
 * error or cancellation ends the run with false.
 */
package com.greedygame.android.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.greedygame.android.GreedyGlobals;
import com.greedygame.android.ads_native.FileCorruptException;
import com.greedygame.android.ads_native.NetworkHandler;
import com.greedygame.android.ads_native.NetworkHandler.FileDownloadInterface;
import com.greedygame.android.helper.GreedyAPI;
import com.greedygame.android.helper.GreedyAPI.API;
import com.greedygame.android.helper.Utilities;

import java.io.IOException;

public class DownloadTask extends AsyncTask<String[], Void, Boolean> {
	
	private String gameId = null;
	private Activity launcherActivity = null;
	private boolean isDownloadByPath = true;
	private DownloadListenerInterface ggListner = null;
	private int totalUnits = 0;
	private int unitDownloaded = 0;
	
	public interface DownloadListenerInterface
	{
		void onStart();
		void onDone(boolean success);
		void onProgress(float percent);
		void onCancelled();
	}
	
	public DownloadTask(Activity _launcherActivity,String _gameId,boolean _isDownloadByPath,DownloadListenerInterface _ggListner)
	{
		gameId = _gameId;
		launcherActivity = _launcherActivity;
		isDownloadByPath = _isDownloadByPath;
		ggListner = _ggListner;
	}

	@Override
	protected Boolean doInBackground(String[]... units) {
		try {
			// Called on the background thread, not the main thread.
			ggListner.onStart();
		    final String[] _units = units[0];
		    totalUnits = _units.length;
		    Utilities.LogD("[3.2] DownloadTask with units = "+totalUnits);
		    
			// The theme is read once so every unit comes from the same theme; random is read again
			// for each unit.
			String inComingTheme = GreedyGlobals.getInstance().getTheme();
			for (int i = 0; i < _units.length; i++) {

				API api = GreedyAPI.apiDelivery(gameId, inComingTheme, _units[i], 
									GreedyGlobals.getInstance().getRandom(),isDownloadByPath,false);
				try {
					NetworkHandler netHandler = new NetworkHandler(launcherActivity);
					DownloadListener _dListener = new DownloadListener();
					netHandler.download(api.url, GreedyGlobals.getInstance()
							.getUnitLocalPath(_units[i]),_dListener);
				}catch (FileCorruptException e) {
					// The loop's i++ brings i back to the same unit. unitDownloaded-- cancels the
					// increment that still runs below, so the count is unchanged.
					i--;   //reduce index for retry
					unitDownloaded--;
					Utilities.LogE("[3.3] Mismatch in file length. Retrying..",e);
				} catch (IOException e) {
					Utilities.LogE("[3.4] IOException while downloading.",e);
					return false;
				}
				// Cancellation is checked after each unit, so a running download finishes before
				// the loop stops.
				if (isCancelled())
				{
					return false;
				}
				unitDownloaded++;
			}

		} catch (Exception e) {
			Utilities.LogE("[3.5] Exception DownloadTask",e);
			return false;
		}

		return true;
	}

	@Override
	protected void onPostExecute(Boolean success) {
		try {
			Utilities.LogD(String.format("[3.6] DownloadTask.onPostExecute success = %s", success));
			ggListner.onDone(success);
		} catch (Exception e) {
			Utilities.LogE("[3.7] Exception DownloadTask",e);
		}
	}
	
	@Override
	protected void onCancelled() {
		ggListner.onCancelled();
	}
	
	class DownloadListener implements FileDownloadInterface
	{

		@Override
		public void progress(float unitProgress) {
			float percent=0.0f;
			if (totalUnits > 0)
			{
				// Example: with 4 units, 1 finished and the current one at 0.5, the result is
				// (1.5*100)/4 = 37.5.
				percent = ((unitDownloaded+unitProgress)*100)/totalUnits;
			}
			ggListner.onProgress(percent);
		}
		
	}
}
