/*
 * Runs a full-screen Android activity that shows an offer screen and reports earned coins back to
 * the host app by broadcast. A host calls getInstance and its setters to fill a TellalinPackage,
 * then getCoins or getPendingCoins, which store their options in Settings and start this activity
 * or check a stored transaction. onCreate adds device details and an MD5 token to that package and
 * shows GetCoinScreen. When the user comes back after leaving through the screen, onResume posts
 * the stored transaction id to the server in CheckTransactionOperation. Its reply decides the
 * broadcast, the Settings cleanup and whether the activity closes.
 */
package com.app.pokktsdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.app.network.HttpProcess;
import com.app.pokktsdk.util.Logger;
import com.app.util.Settings;
import com.app.util.comman;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TellalinManager extends Activity {
	/**
	 * loading dialog
	 */
	ProgressDialog dialog;
	/**
	 * The offer screen shown in onCreate and again after each check; set to null when back can no
	 * longer navigate inside it.
	 */
	GetCoinScreen adscreen;
	/**
	 * Action of the result broadcast; the next constants are the extra keys sendBoradCast puts in
	 * it.
	 */
	public static final String ACTION = "tellalin_receiver";
	static final int CAMPAIGN_DETAIL = 0;
	public static final String TRANSACTION_ID = "transaction_id";
	public static final String COINS_STATUS = "coin_status";
	public static final String COINS = "coins";
	public static final String MESSAGES = "message";
	TellalinPackage tellalinPackage = new TellalinPackage();
	/**
	 * Set only by getInstance, so setters called on that object reach the package that onCreate
	 * later adopts.
	 */
	static TellalinManager tellalinManager;
	String sdk_verstion = "1.0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		TellalinManager.this.context_publisher = this;
		Logger.e("onCreate");
		String application_id = String.valueOf(ManifestData.get(getBaseContext(), "application_id"));
		String security_key = String.valueOf(ManifestData.get(getBaseContext(), "security_key"));
		Settings setting = Settings.getInstance(TellalinManager.this);
		setting.setWebdirect(false);
		setting.setAppInstall(false);
		Logger.e("app id " + application_id);

		// Reuses the package filled through getInstance and its setters (maturity rating, pub
		// meta, mobile number, email) instead of starting empty.
		if (tellalinManager != null) tellalinPackage = tellalinManager.tellalinPackage;
		// Asset value and close flag come back from Settings, where getCoins or getPendingCoins
		// stored them before the activity started.
		tellalinPackage.setAsset_value(setting.getPRE_ASSET_VALUE());
		tellalinPackage.setClose_on_success_slag(setting.getPRE_CLOSE_ON_SUCCESS_FLAG());

String email = "";
// A SecurityException, for example when account access is denied, leaves the uid as the empty
// string.
try {
    email = UserEmailFetcher.getEmail(TellalinManager.this);
} catch (SecurityException e) {
    e.printStackTrace();
}
Logger.e("email " + email);
tellalinPackage.setUid(email);
tellalinPackage.setAppid(application_id);
tellalinPackage.setSecurity_key(security_key);
String present_time = "" + comman.getTimestamp();
tellalinPackage.setOs_version(comman.getOsVersion(TellalinManager.this));
tellalinPackage.setTimestamp(present_time);
tellalinPackage.setAndroidID(comman.getAndroidId(TellalinManager.this));
tellalinPackage.setMac_address(comman.getMacAddress(TellalinManager.this));
tellalinPackage.setDevice_type(comman.getTablet(TellalinManager.this));
tellalinPackage.setConnection_type(comman.getNetworkClass(TellalinManager.this));
tellalinPackage.setScreen_density_x(comman.screen_density_x(TellalinManager.this));
tellalinPackage.setScreen_density_y(comman.screen_density_y(TellalinManager.this));
tellalinPackage.setScreen_height(comman.screen_height(TellalinManager.this));
tellalinPackage.setCarrier_name(comman.getcarrier_name(TellalinManager.this));
tellalinPackage.setApp_bundle_name(comman.getPackageName(TellalinManager.this));
Logger.e("bundle publisher " + comman.getPackageName(TellalinManager.this));
Logger.e("bundle current " + comman.getPackageName(TellalinManager.this));

tellalinPackage.setScreen_density_category(comman.screenDensityCategory(TellalinManager.this));
tellalinPackage.setCarrier_name(comman.getcarrier_name(TellalinManager.this));
tellalinPackage.setApp_version(comman.appVerstion(TellalinManager.this));
tellalinPackage.setSdk_version(sdk_verstion);
tellalinPackage.setDevice_id(comman.getIMEINo(TellalinManager.this));
tellalinPackage.setDevice_model(comman.getDeviceName());
tellalinPackage.setLanguage(comman.language());
tellalinPackage.setPage(comman.page());

// token = MD5(android id + timestamp + security key)
String md5_token = "";
try {
    // The parts are joined with no separator, and present_time is the same string sent as
    // timestamp, so token and timestamp match; if hashing throws, the token stays empty.
    String MD5Value = "" + tellalinPackage.getAndroidID() + present_time + tellalinPackage.getSecurity_key();
    md5_token = comman.MD5(MD5Value);
    Logger.e("md5_token id " + md5_token);

} catch (NoSuchAlgorithmException e) {
    e.printStackTrace();
} catch (UnsupportedEncodingException e) {
    e.printStackTrace();
}
tellalinPackage.setToken(md5_token);

adscreen = new GetCoinScreen(TellalinManager.this, tellalinPackage);
adscreen.show();

// A non-empty id means an earlier transaction was never settled; pending mode makes the broadcast
// carry that id.
if (!setting.getT_id().equals("")) {
    new CheckTransactionOperation(setting.getT_id(), true).execute();
}

}

/**
 * Posts one transaction id to the checkTransaction endpoint off the main thread and acts on the
 * reply on the main thread.
 */
public class CheckTransactionOperation extends AsyncTask<String, Void, String> {
    String t_id;
    Settings setting;
    /**
     * When true, a successful broadcast includes the stored transaction id; the onResume check
     * passes false and sends an empty id.
     */
    boolean isPendingCallback = false;

    public CheckTransactionOperation(String t_id, boolean isPendingCallback) {
	this.t_id = t_id;
	this.isPendingCallback = isPendingCallback;
	setting = Settings.getInstance(TellalinManager.this);
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {
	String url = "https://www.coinsdk.example/mobile/checkTransaction?fields=";
	try {

	    JSONObject json = new JSONObject();
	    // Adds is_installed for an app-install offer and is_opened for any other type, e.g.
	    // {"is_installed":"yes","t_id":"42"}; with the install flag off only t_id is sent.
	    if (setting.getAppInstall()) {
		if (setting.getAPPINSTALLED_TYPE().equalsIgnoreCase("appinstall")) {
		    json.put("is_installed", "yes");
		} else {
		    json.put("is_opened", "yes");
		}

	    }
	    json.put("t_id", t_id);

	    Logger.e("request " + json.toString());
	    // The JSON travels encoded in the single form field fields, and the reply is decoded with
	    // getDecodedValue in onPostExecute.
	    String encode_value = comman.getEncodedValue(json.toString());

	    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	    nameValuePairs.add(new BasicNameValuePair("fields", encode_value));
	    return HttpProcess.postDataOnServerPOST(url, nameValuePairs);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	// Any exception yields the sentinel "-1", which onPostExecute treats as a connection problem.
	return "-1";

    }

    @Override
    protected void onPostExecute(String data) {
	hideLoading();
	// Both flags are reset on every reply, so a later onResume will not check the same transaction
	// again.
	setting.setWebdirect(false);
	setting.setAppInstall(false);
	Log.e("result", "" + data);
	if (!data.equals("-1")) {
	    data = comman.getDecodedValue(data);
	    String status = "";
	    try {
		JSONObject jobj = new JSONObject(data);
		// If the key "status" is absent, the same key with a trailing space is tried; if both are
		// missing, status stays empty and falls to the failure toast below.
		try {
		    status = jobj.getString("status");
		} catch (JSONException e1) {
		    status = jobj.getString("status ");
		}
		String message = "";
		try {
		    message = jobj.getString("message");
		} catch (JSONException e1) {
		    message = jobj.getString("message ");
		}

	    } catch (JSONException e) {

	    }
	    // Status "-1" and "0" only wipe the stored transaction, with no broadcast; "1" broadcasts
	    // the stored points, wipes the transaction and then closes or re-shows the screen.
	    if (status.equals("-1")) {
		clearData();
	    } else if (status.equals("0")) {
		clearData();
	    } else if (status.equals("1")) {
		if (isPendingCallback) {
		    sendBoradCast("1", setting.getPoints(), setting.getT_id(), "");
		} else {
		    sendBoradCast("1", setting.getPoints(), "", "");
		}
		clearData();
		isFinishNeeded();
	    } else {
		Toast.makeText(TellalinManager.this.context_publisher, "Failed. Try again", Toast.LENGTH_SHORT).show();
		clearData();
	    }
	} else {
	    Toast.makeText(TellalinManager.this.context_publisher,
		    "Problem connecting to the internet. Please Check your Internet connection.", Toast.LENGTH_SHORT)
		    .show();
	    isFinishNeeded();
	}

    }
}

/**
 * Builds the result intent and restricts delivery to the publisher context's package, so only that
 * app's receivers get it.
 */
private void sendBoradCast(String coin_status, String coin, String transaction_id, String error) {
    final Intent intent = new Intent();
    intent.setAction(ACTION);
    intent.putExtra(COINS_STATUS, coin_status);
    intent.putExtra(COINS, coin);
    intent.putExtra(TRANSACTION_ID, transaction_id);
    intent.putExtra(MESSAGES, error);
    intent.setPackage(context_publisher.getPackageName());
    context_publisher.sendBroadcast(intent);

}

/**
 * Display the Loading text in dialog box
 */
public void showLoadingDialog() {
    // Any old dialog is dismissed first, so at most one loading dialog is tracked in the field.
    if (!isFinishing()) {
	hideLoading();
	runOnUiThread(new Runnable() {
	    public void run() {
		dialog = ProgressDialog.show(TellalinManager.this, "", "Loading...");
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	    }
	});
    }
}

/**
 * Posted to the UI thread so it can be called from onPostExecute or elsewhere; does nothing when
 * no dialog is showing.
 */
public void hideLoading() {
    runOnUiThread(new Runnable() {
	public void run() {
	    if (dialog != null && dialog.isShowing()) {
		dialog.dismiss();
	    }
	}
    });
}

/**
 * Creates a plain object, not a running activity, and keeps it statically so onCreate can adopt
 * its package; each call replaces the previous one.
 */
public static TellalinManager getInstance(Context context) {
    tellalinManager = new TellalinManager();
    return tellalinManager;
}

// How long an ad network may take to load a video: its "timeout" custom data in seconds, else 30 s.
public static long getTimeOutDuration(Context context, com.app.pokktsdk.model.Network network) {
    String timeout = network.getCustomData().get("timeout");
    // For example, a timeout of "45" gives 45000 ms; a value that is not a number makes parseLong
    // throw.
    return timeout == null ? 30000 : Long.parseLong(timeout) * 1000;
}

// The version sent as sdk_version.
public static String getSDKVersion() {
    return new TellalinManager().sdk_verstion;
}

@Override
public boolean onCreateOptionsMenu(Menu menu) {
    return true;
}

/**
 * Where broadcasts and toasts go: the activity itself after onCreate, or the caller's context
 * after checkPermission.
 */
Context context_publisher;

public void getPendingCoins(Context context) {

    // checkPermission only broadcasts an error; execution continues here either way.
    checkPermission(context);
    this.context_publisher = context;
    Settings setting = Settings.getInstance(this.context_publisher);
    // Clears the stored asset value and close flag, so a later onCreate does not reuse options
    // from an earlier getCoins.
    setting.setPRE_ASSET_VALUE("");
    setting.setPRE_CLOSE_ON_SUCCESS_FLAG(false);
    if (!setting.getT_id().equals("")) {
	new CheckTransactionOperation(setting.getT_id(), true).execute();
    } else {
	// With no stored transaction the host gets status "0" at once and no request is made.
	sendBoradCast("0", "", "", "No pending coins available");
    }

}

public void getCoins(Context context, String asset_value,
	boolean close_on_success_flag) {

    checkPermission(context);
    Settings setting = Settings.getInstance(context);
    setting.setPRE_ASSET_VALUE(asset_value);
    setting.setPRE_CLOSE_ON_SUCCESS_FLAG(close_on_success_flag);
    // Options are passed through Settings, not intent extras; NEW_TASK lets a non-activity context
    // start the activity, and CLEAR_TOP reuses an instance already in the task.
    Intent intent = new Intent(context, TellalinManager.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);

}

/**
 * Same as the three-argument getCoins, but with an empty asset value.
 */
public void getCoins(Context context, boolean close_on_success_slag) {

    checkPermission(context);
    Settings setting = Settings.getInstance(context);
    setting.setPRE_ASSET_VALUE("");
    setting.setPRE_CLOSE_ON_SUCCESS_FLAG(close_on_success_slag);
    Intent intent = new Intent(context, TellalinManager.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);

}

public void setMaturity_rating(String maturity_rating) {
    this.tellalinPackage.setMaturity_rating(maturity_rating);
}

public void setAsset_value(String asset_value) {
    this.tellalinPackage.setAsset_value(asset_value);
}

public void setPub_meta(String Name, String Age, String Sex,
	String Location, String Martial_Status, String Birthday,
	String Facebook_ID, String Twitter_Handle,
	String Education_Information, String Nationality,
	String Employment_Status, String Content_type, String[] pubs) {
    String pub_meta = comman.pub_meta_json(Name, Age, Sex, Location,
	    Martial_Status, Birthday, Facebook_ID, Twitter_Handle,
	    Education_Information, Nationality, Employment_Status,
	    Content_type, pubs);
    this.tellalinPackage.setPub_meta(pub_meta);
}

public void setMobile_no(String mobile_no) {
    this.tellalinPackage.setMobile_no(mobile_no);
}

public void setEmail_address(String email_address) {
    this.tellalinPackage.setEmail_address(email_address);
}

@Override
public boolean onKeyUp(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
	if (adscreen != null) {
	    // Back first walks the screen's web view history; only when none is left is the screen
	    // dropped and the activity finished.
	    if (adscreen.adview != null && adscreen.adview.canGoBack()) {
		Logger.e("onKeyUp go back", "yes ");
		adscreen.adview.goBack();
		return true;
	    } else {
		adscreen = null;
	    }
	}
	Logger.e("onKeyUp in reciever", "yes ");
	this.finish();

    }

    return super.onKeyUp(keyCode, event);
}

@Override
protected void onResume() {
    Log.e("onresume", "yes");
    Settings setting = Settings.getInstance(TellalinManager.this);
    if (adscreen != null) {
	// onCreate resets both flags, so this check runs only after the screen set one of them and the
	// user returns, e.g. from a browser or an install.
	if (setting.getWebdirect() || (setting.getAppInstall())) {
	    adscreen.show();
	    Log.e("in webdirect iner", "d" + setting.getPoints());
	    new CheckTransactionOperation(setting.getT_id(), false).execute();

	}
    }

    super.onResume();

}

// helper methods
private void isFinishNeeded() {
    try {
	// Closes after success when the host asked for it, otherwise shows the screen again; any
	// exception here, such as a null screen, also finishes.
	if (tellalinPackage.getClose_on_success_flag()) {
	    finish();
	} else {
	    adscreen.show();
	}
    } catch (Exception e) {
	finish();
    }
}

/**
 * Checks in a fixed order and broadcasts only the first problem found, so at most one error
 * message per call.
 */
private void checkPermission(Context context) {
    context_publisher = context;
    // checking app required permission
    if (!ManifestData.checkPermission(context,
	    "android.permission.INTERNET")) {
	sendBoradCast("0", "", "",
		"Undefined permission: android.permission.INTERNET");
    } else if (!ManifestData.checkPermission(context,
	    "android.permission.READ_PHONE_STATE")) {
	sendBoradCast("0", "", "",
		"Undefined permission: android.permission.READ_PHONE_STATE");
    } else if (!ManifestData.checkPermission(context,
	    "android.permission.ACCESS_NETWORK_STATE")) {
	sendBoradCast("0", "", "",
		"Undefined permission: android.permission.ACCESS_NETWORK_STATE");
    } else if (!ManifestData.checkPermission(context,
	    "android.permission.GET_ACCOUNTS")) {
	sendBoradCast("0", "", "",
		"Undefined permission: android.permission.GET_ACCOUNTS permission: android.permission.INTERNET");
    } else if (context == null) {
	sendBoradCast("0", "", "", "Context is null.");
    } else if (!comman.isNetworkAvailable(context)) {
	sendBoradCast("0", "", "",
		"Problem connecting to the internet. Please Check your Internet connection.");
    }

}

/**
 * Wipes every stored transaction field, so neither onCreate nor getPendingCoins finds a pending id
 * afterwards.
 */
private void clearData() {
    Settings setting = Settings.getInstance(TellalinManager.this);
    setting.setAPPINSTALLED_TYPE("");
    setting.setPakcage_install("");
    setting.setPoints("");
    setting.setT_id("");
    setting.setWebdirect(false);
    setting.setAppInstall(false);
}

}
