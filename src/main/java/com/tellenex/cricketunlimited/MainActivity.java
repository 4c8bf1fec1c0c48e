/*
 * Runs the Unity player and connects it to the Tellalin library. onCreate gets the manager and
 * registers a receiver for "tellalin_receiver" broadcasts, and onDestroy unregisters it. The
 * get...FromTellalin methods pass requests to the manager. When a broadcast reports coin_status
 * "1", the receiver forwards the coins value to the Unity object "PokketDemo".
 */
package com.tellenex.cricketunlimited;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.app.pokktsdk.TellalinManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity
{	
	EditText edt_points;
	int points= 0;	
	CheckBox chbox_close_success ;
	WebView v;
	ProgressDialog pd;
	Context context;
	
	TellalinManager tellalinManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before the window content is created, so this call
		// comes before super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);	
		context= this;
		
		// Initialize Tellalin library
		tellalinManager=TellalinManager.getInstance(this);
		
		if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			Log.e("after ", "ICE_CREAM_SANDWICH");
			
		}
		
		else
			Log.e("before ", "");
	
		registerBroadcastReceiver();
		
	}

	private void registerBroadcastReceiver() {
		try
		{
			// Only intents whose action is "tellalin_receiver" reach the receiver.
			IntentFilter intentFilter=new IntentFilter("tellalin_receiver");
			receiver=new MyReceiver();	
			// Senders must hold the COINS permission for their broadcast to be delivered. The null
			// scheduler makes onReceive run on the main thread.
			registerReceiver(receiver, intentFilter, "com.tellenex.cricketunlimited.permission.COINS", null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}


	// Method to Un Register Broadcast Receiver
	private void unregisterBroadcastReceiver() {
		try
		{
			unregisterReceiver(receiver);	
		}
		catch(Exception e)
		{
			e.printStackTrace();	
		}
	}


	/** Broadcast Receiver to receive updated Points from Tellalin
	 */
	
	MyReceiver receiver;
	public class MyReceiver extends android.content.BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) 
		{

			try
			{
				// Intents without extras are ignored. The action is checked again here even though
				// the filter already limits it.
				if(intent.getExtras()!=null && intent.getAction().equals("tellalin_receiver"))
				{				
					Bundle b=intent.getExtras();

					String coinStatus=b.getString("coin_status"); // Status of Coins, "1" means successful.
					String coins = b.getString("coins"); // Coins earned.
					String transaction_id=b.getString("transaction_id"); // Transaction id of the points earned.
					b.getString("message");
					
					if(coinStatus.equals("1"))
					{
						transaction_id.equals("");
						System.out.println("inside coins earned Eclipse Tester");
						
						// Calls coinsResponseListener on the Unity object "PokketDemo" with the
						// coins string. For example, coins "50" sends "50", and a missing value
						// sends "null".
						UnityPlayer.UnitySendMessage("PokketDemo", "coinsResponseListener", "" +coins);
							
					}

					// Removes the sticky copy of this broadcast so a later registration is not
					// handed it again. This runs for every status, not just "1".
					removeStickyBroadcast(intent); 
				}
			}
			catch(Exception e)
			{

			}
		}
	}	
	
	
	public void getfreecoinsFromTellalin() {

			tellalinManager.getCoins(context, true);
			
	}
	
	public void getfreecoinsFromTellalinAssetvalue() {

		// requests coins for asset id "5"
		tellalinManager.getCoins(context, "5",  true);
		System.out.println("inside Asset Value");
	}
	
	
	public void getPendingCoinsFromTellalin() {

		tellalinManager.getPendingCoins(context);
		System.out.println("inside Asset Value");
	}
	

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// If registration failed in onCreate, unregistering throws, and the catch here absorbs it.
		unregisterBroadcastReceiver();
	}


}
