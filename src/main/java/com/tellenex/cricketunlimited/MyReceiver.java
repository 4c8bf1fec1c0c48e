package com.tellenex.cricketunlimited;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

/** Broadcast Receiver to receive updated Points from Tellalin
	 */
	
	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) 
		{

			try
			{
				if(intent.getExtras()!=null && intent.getAction().equals("tellalin_receiver"))
				{				
					Bundle b=intent.getExtras();

					String coinStatus=b.getString("coin_status"); // Status of Coins, "1" means successful.
					String coins = b.getString("coins"); // Coins earned.
					String transaction_id=b.getString("transaction_id"); // Transaction id of the points earned.
					String message=b.getString("message"); // Message for coins response.
					
					

					if(coinStatus.equals("1"))
					{
						if(!transaction_id.equals(""))					

							Toast.makeText(context, "Points earned "+coins+" with transaction id "+transaction_id, Toast.LENGTH_LONG).show();
						else
							Toast.makeText(context, "Points earned "+coins, Toast.LENGTH_LONG).show();
					}	
					else
					{
						Toast.makeText(context, "Request Failed. Error :"+message, Toast.LENGTH_LONG).show();
					}
				}
			}
			catch(Exception e)
			{

			}
		}
	}
