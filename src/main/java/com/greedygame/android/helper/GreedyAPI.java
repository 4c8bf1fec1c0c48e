/*
 * Builds the request descriptors that the SDK's tasks send to the ad server. Each static factory
 * formats a URL from the current base address. It wraps that URL in an API object tagged with a
 * NAME, adding a form-parameter list or a JSON body where the request needs one. The base address
 * is shared static state that useSecure switches between http and https, so the switch must happen
 * before a factory runs to affect that request. Delivery requests also read device details from
 * GreedyGlobals and append them as an encoded query string.
 */
package com.greedygame.android.helper;

import android.annotation.TargetApi;
import android.os.Build;

import com.greedygame.android.GreedyGlobals;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class GreedyAPI {
	
	/**
	 * Tags which endpoint an API object targets, so a task can tell requests apart.
	 */
	public static enum NAME { INIT,DELIVERY,DATA_SYNC,GCM_REG,APP_EVENT };
	/**
	 * Read by every factory at call time; URLs built earlier keep the scheme they were built with.
	 */
	private static String API_BASE="http://api.adservice.example/v1";
	
	/**
	 * Carries one request: its URL plus at most one payload, either form pairs in value or a JSON
	 * body in jsonObj, depending on the constructor used.
	 */
	public static class API {
		public String url;
		public NAME name;
		public JSONObject jsonObj;
		public List<NameValuePair> value;
		
		/**
		 * Leaves jsonObj null; used for form POSTs such as events and GCM registration.
		 */
		public API (String _url,NAME _name,List<NameValuePair> _value)
		{
			url=_url;
			name=_name;
			value =_value;
		}
		
		public API (String _url,NAME _name)
		{
			url=_url;
			name=_name;
			jsonObj = null;
			value=null;
		}
		
		/**
		 * Leaves value null; used for the data-sync JSON POST.
		 */
		public API (String _url,NAME _name,JSONObject _jsonObj)
		{
			url=_url;
			name=_name;
			jsonObj=_jsonObj;
		}
	}
	
	public static void useSecure(boolean secure)
	{
		if (secure)
			API_BASE="https://api.adservice.example/v1";
		else
			API_BASE="http://api.adservice.example/v1";
	}
	
	/**
	 * params is appended as-is, so it must already be URL-encoded; null or empty gives only
	 * format=json. Example: game_id "g1" and params "a=1" give base/init2/g1?format=json&a=1.
	 */
	public static API apiInit(String game_id,String params)
	{
		String url="";
		if (params != null && !params.isEmpty())
		{
			url = String.format("%s/init2/%s?format=json&%s", API_BASE,game_id,params);
		}
		else
		{
			url = String.format("%s/init2/%s?format=json", API_BASE,game_id);
		}
		return (new API(url,NAME.INIT));
	}
	
	public static API apiGCMReg(String game_id,String reg_id)
	{
		String url = String.format("%s/gcm_device/%s?format=json", API_BASE,game_id);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("registration_id", reg_id));
        return (new API(url,NAME.GCM_REG,params));
	}
	
	/**
	 * Device values that come back null are skipped, but fad is always added. As a result param is
	 * never empty and the extra query is always appended. Example: density "2.0", other values
	 * null, isFloatAd true gives "...?format=json&d=2.0&fad=1".
	 */
	public static API apiDelivery(String game_id,String theme_id,String unit,String random,boolean isDownloadByPath,boolean isFloatAd)
	{
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		String screenDensity = GreedyGlobals.getInstance().getScreenDensity();
		if (screenDensity != null)
			parameters.add(new BasicNameValuePair("d",screenDensity));
		String connection_type = GreedyGlobals.getInstance().getConnectionType();
		if (connection_type != null)
			parameters.add(new BasicNameValuePair("ct",connection_type));
		String model = GreedyGlobals.getInstance().getDeviceModel();
		if (model != null)
			parameters.add(new BasicNameValuePair("model",model));
		
		if (isFloatAd)
			parameters.add(new BasicNameValuePair("fad","1"));
		else
			parameters.add(new BasicNameValuePair("fad","0"));
		
		String param="", url="";
		param = URLEncodedUtils.format(parameters, "utf-8");
    	// Path mode puts random before unit and turns spaces in unit into %20, while image mode
    	// puts unit before random and leaves it unescaped.
    	if (isDownloadByPath)
    		url = String.format("%s/delivery/path/%s/%s/%s/%s?format=json",API_BASE,game_id,theme_id,random,unit.replace(" ", "%20"));
    	else
    		url = String.format("%s/delivery/image/%s/%s/%s/%s?format=json",API_BASE,game_id,theme_id,unit,random);
    	
    	if (param !=  null && !param.isEmpty())
    		url = String.format("%s&%s",url,param);

		return (new API(url,NAME.DELIVERY));
	}
	
	/**
	 * Lowercasing with Locale.US keeps the event name the same whatever the device language. Extra
	 * pairs follow the event pair in their given order, and null adds none.
	 */
	public static API apiEvent(String event,List<NameValuePair> extraParam)
	{
		event = event.toLowerCase(Locale.US);
		String url = String.format("%s/events?format=json", API_BASE);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("event", event));
        if (extraParam != null)
        {
        	for (NameValuePair value:extraParam)
        		params.add(value);
        }
        return (new API(url,NAME.APP_EVENT,params));
	}
	
	/**
	 * The JSON object goes out as the request body, which DataSyncTask posts.
	 */
	public static API apiDataSync(JSONObject jsonObj)
	{
		String url = String.format("%s/apps/sync?format=json", API_BASE);
		return (new API(url,NAME.DATA_SYNC,jsonObj));
	}
}
