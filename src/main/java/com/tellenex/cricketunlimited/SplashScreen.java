/*
 * Shows a splash layout, then opens MainActivity after 1500 ms and finishes itself. Because it
 * extends MainActivity, it also sets up Tellalin and registers the receiver. The isClosed flag is
 * shared between the back-key handler and the delayed task, which stops the redirect once back is
 * pressed.
 */
package com.tellenex.cricketunlimited;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;

public class SplashScreen extends MainActivity {
	
	Handler handler;
	boolean isClosed;
	
	public SplashScreen(){
		isClosed=false;
		// The Handler binds to the looper of the thread that builds the activity, so posted tasks
		// run there.
		handler = new Handler();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.com_facebook_picker_activity_circle_row);

		getApplicationContext().getCacheDir();
		
		redirectMenuScreen();	
	}
	
	// Opens MainActivity after a short delay unless the splash was closed with back
	void redirectMenuScreen()
	{
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				if (!isClosed) {
					Intent intent = new Intent(getBaseContext(),
							MainActivity.class);
					// If MainActivity is already in the task, the activities above it are cleared
					// instead of stacking a new copy.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);					
					finish();
				}
			}
		}, 1500);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isClosed = true;
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// A null token removes every pending callback, so the redirect cannot fire after this
		// activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
