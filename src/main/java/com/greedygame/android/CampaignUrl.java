/*
 * Builds the URL-encoded query string sent when a campaign is initialised. Location, device,
 * network, identifier and screen values come from the GreedyGlobals singleton, while the carrier
 * name, package name and app version come from the Context. The public constants are the short
 * query keys. Each pair is appended only when its value is non-null, so absent data simply drops
 * its key instead of sending an empty one.
 */
package com.greedygame.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.telephony.TelephonyManager;

import com.greedygame.android.helper.Utilities;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class CampaignUrl {
	
	// locations
	public static final String  LATITUDE_LONGITUDE = "ll";
	public static final String  LOCATION_ACCURACY = "lla";
	// time
	public static final String  NETWORK_TIME_MS = "nt";
	// device
	public static final String  DEVICE_OS = "os";  
	public static final String  DEVICE_MODEL = "model";      
	// carrier
	public static final String  CARRIER_NAME = "carrier";
	// connection
	public static final String  CONNECTION_NAME = "netn";
	public static final String  CONNECTION_TYPE = "ct";     
	// app base
	public static final String  IMEI = "imei";                          
	public static final String  IS_DEBUG = "debug";                
	public static final String  APP_VERSION = "appv";                     
	public static final String  ANDORID_ID = "ai";                    
	public static final String  ANDORID_ID_MD5 = "ai5";                 
	public static final String  BUNDLE = "bundel";                         
	// UI
	public static final String  SCREEN_DENSITY = "d";                 
	public static final String  IS_FLOAT_AD = "fad";                     
	// miscs.
	public static final String  AGE = "ua";                            
	public static final String  GENDER = "ug";                         
	public static final String 	CONNECTION_ON_ROAM = "cr";
	public static final String  RANDOM = "r";                              
	           
	
	/**
	 * Used for the telephony service, the package name and the package manager; it must be
	 * non-null before getInitUrlParams is called.
	 */
	Context context = null;
	Location location = null;
	String longitude_longitude = null;
	public CampaignUrl(Context _ctx){
		context  = _ctx;
		
	}
	                                   
	                                
	
	/**
	 * Returns null when the telephony service is unavailable, and getInitUrlParams then leaves out
	 * the carrier key.
	 */
	String getCarrierName(){
		TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String carrierName = null;
		if (manager != null) 
		{
			carrierName = manager.getNetworkOperatorName();
		}
		return carrierName;
	}
	
	/**
	 * Pairs are encoded in the order they are appended, joined as key=value with ampersands.
	 * Values are form-encoded in UTF-8, so a model value "A B" is sent as "model=A+B".
	 */
	public String getInitUrlParams(){
		List<NameValuePair> arr = new ArrayList<NameValuePair>();
		String cord = null;
		String s = null;
		
		cord  = GreedyGlobals.getInstance().getLocation();
		if(cord !=null)
			arr.add(new BasicNameValuePair(LATITUDE_LONGITUDE,cord));
		
		s = GreedyGlobals.getInstance().getLocationAccuracy();
		if(s !=null)
			arr.add(new BasicNameValuePair(LOCATION_ACCURACY,s));
		
		// The debug flag is the only pair always sent, and it is always "1".
		arr.add(new BasicNameValuePair(IS_DEBUG,"1"));
		
		s = GreedyGlobals.getInstance().getDeviceOS();
		if(s !=null)
			arr.add(new BasicNameValuePair(DEVICE_OS,s));
		
		s = GreedyGlobals.getInstance().getDeviceModel();
		if(s!=null)
			arr.add(new BasicNameValuePair(DEVICE_MODEL,s));
		
		s = getCarrierName();
		if(s!=null)
			arr.add(new BasicNameValuePair(CARRIER_NAME,s));
			
		s = GreedyGlobals.getInstance().getConnectionName();
		if(s!=null)
			arr.add(new BasicNameValuePair(CONNECTION_NAME,s));
		
		s = GreedyGlobals.getInstance().getConnectionType();
		if(s!=null)
			arr.add(new BasicNameValuePair(CONNECTION_TYPE,s));
		
		s = GreedyGlobals.getInstance().getDeviceOrAndroidMd5ID();
		if(s != null)
			arr.add(new BasicNameValuePair(ANDORID_ID_MD5,s));
		
		s = GreedyGlobals.getInstance().getAndroidID();
		if(s != null)
			arr.add(new BasicNameValuePair(ANDORID_ID,s));
		
		// Takes the package name from the application context; it fills the key spelled "bundel".
		s = context.getApplicationContext().getPackageName();
		if(s!=null) 
			arr.add(new BasicNameValuePair(BUNDLE,s));
		
		s = GreedyGlobals.getInstance().getDeviceID();
		if(s!=null) 
			arr.add(new BasicNameValuePair(IMEI,s));
		
		
		s= GreedyGlobals.getInstance().getRandom();
		if(s!=null){
			arr.add(new BasicNameValuePair(RANDOM,s));
		}
		
		try {
			// Joins the version code and version name with a colon, so code 12 and name "1.3" give
			// "appv=12:1.3". If the package lookup fails, the key is left out and the error is
			// logged.
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			int code = pInfo.versionCode;
			String ver = pInfo.versionName;
			s = Integer.toString(code) +":"+ver;
			arr.add(new BasicNameValuePair(APP_VERSION,s));
		} catch (PackageManager.NameNotFoundException e) {
			Utilities.LogE("finding app build", e);
		}
		s = GreedyGlobals.getInstance().getScreenDensity();
		if(s!=null)
			arr.add(new BasicNameValuePair(SCREEN_DENSITY,s));
		
		return URLEncodedUtils.format(arr, "utf-8");
	}

}
