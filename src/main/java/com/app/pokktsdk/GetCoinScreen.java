/*
 * Shows a full-screen WebView on the manager activity that loads a rewards page, passing device
 * and user details as query parameters. It then watches the URLs the page opens. For app-install,
 * web-redirect and self-redirect URLs it splits the trailing path segments into points,
 * transaction id and, for installs, package name and install/open type, saves them in Settings,
 * and starts an outside activity where needed. A loaded page whose URL contains "thank" starts a
 * transaction check through the manager instead. The constructor picks once whether onPageStarted
 * (before Ice Cream Sandwich) or shouldOverrideUrlLoading (from Ice Cream Sandwich on) does this
 * parsing.
 */
package com.app.pokktsdk;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.app.pokktsdk.util.Logger;
import com.app.util.Settings;
import com.tellalin.layout.WebLayout;

class GetCoinScreen {

	WebView adview;

	TellalinManager admanager;

	WebLayout webLayout;

	Settings setting;

	/**
	 * Loading dialog, shown and dismissed only while isDialog is true; nothing in this class sets
	 * isDialog to true.
	 */
	ProgressDialog pd;

	TellalinPackage tellalinPackage;

	private ProgressBar progress;

	String success_url = "tellalin://xxxxxx/";
	String failer_url = "tellalin://failxxxx/";
	boolean isDialog = false;

	/**
	 * Progress value at which a load counts as finished and the bar is hidden.
	 */
	private int ProgressBar_DONE = 100;

	/**
	 * Query string built near the end of show(); the install and web-redirect branches reload the
	 * rewards page with it.
	 */
	String request = "";

	/**
	 * Picks which WebViewClient callback parses reward URLs, so only one of the two ever acts on a
	 * given URL.
	 */
	private boolean isAboveICS;

	public GetCoinScreen(TellalinManager act, TellalinPackage tellalinPackage) {

		admanager = act;
		this.tellalinPackage = tellalinPackage;
		webLayout = new WebLayout(act);
		setting = Settings.getInstance(act);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			isAboveICS = true;
		else
			isAboveICS = false;
		Logger.e("isAboveICS " + isAboveICS);
	}

	void show() {

		// Replaces the activity's content with the web layout, so the findViewById lookups below
		// only find their views after this call.
		admanager.setContentView(webLayout.createLayout());
		adview = (WebView) admanager.findViewById(WebLayout.WEB_VIEW_ID);
		progress = (ProgressBar) admanager.findViewById(WebLayout.PROGRESS_ID);
		// Starts the bar at 10 out of 100 before any progress callback arrives.
		progress.setProgress(10);
		progress.setMax(100);

		adview.getSettings().setJavaScriptEnabled(true);

		adview.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progresss) {

				Log.v("onProgressChanged", "onProgressChanged***");

				// Shows the bar again for each new load, because it was hidden when the previous
				// load reached 100.
				if (progress.getVisibility() == View.GONE)
					progress.setVisibility(View.VISIBLE);

				setValue(progresss);

				if (progresss == ProgressBar_DONE)
					progress.setVisibility(View.GONE);
				super.onProgressChanged(view, progresss);
			}

			public void setValue(int progresss) {
				progress.setProgress(progresss);
			}

		});

		adview.setWebViewClient(new WebViewClient() {
			// Values parsed from the latest reward URL, shared by all three callbacks of this
			// client and copied into Settings.
			String trasaction_id, points, install_open, package_name;

			public void onPageFinished(WebView view, String url) {

				try {

					Log.v("onPageFinished", "" + url);
					if (isDialog && pd != null && pd.isShowing())
						pd.dismiss();

					// Reads the last two path segments: for a URL ending "/abc123/50", points is
					// "50" and the transaction id is "abc123".
					if (url.contains("thank")) {
						Logger.e("url in thanks you " + url);
						points = url.substring(url.lastIndexOf('/') + 1);

						String temp1 = url.substring(0, url.lastIndexOf('/'));

						trasaction_id = temp1.substring(temp1.lastIndexOf('/') + 1);

						Logger.e("transaction_id " + trasaction_id);
						Logger.e("points " + points);

						setting.setT_id(trasaction_id);
						setting.setPoints(points);

						// Reads the id back from Settings rather than the local field, then runs
						// the manager's transaction check for it.
						admanager.new CheckTransactionOperation(setting.getT_id(), false).execute();
					}

					super.onPageFinished(view, url);
				} catch (Exception e) {
				}

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				try {

					Log.v("onPageStarted", "" + url);
					// Each new page load replaces any dialog still showing with a fresh,
					// non-cancelable one.
					if (isDialog) {
						if (pd != null && pd.isShowing())
							pd.dismiss();
						pd = ProgressDialog.show(admanager, "", "Loading...");
						pd.setCancelable(false);
					}
					// On older versions the parsing happens here, because shouldOverrideUrlLoading
					// just defers to the default there.
					if (!isAboveICS) {
						if (url.contains("appinstall") || url.contains("market://details?")) {
							// URL ends with .../points/transaction_id/package_name/install_open
							install_open = url.substring(url.lastIndexOf('/') + 1);
							// For a URL ending "/10/t99/com.x.y/1", install_open is "1",
							// package_name "com.x.y", transaction id "t99" and points "10".
							url = url.substring(0, url.lastIndexOf('/'));
							package_name = url.substring(url.lastIndexOf('/') + 1);

							String temp2 = url.substring(0, url.lastIndexOf('/'));
							trasaction_id = temp2.substring(temp2.lastIndexOf('/') + 1);

							String temp1 = temp2.substring(0, temp2.lastIndexOf('/'));
							points = temp1.substring(temp1.lastIndexOf('/') + 1);
							Log.e("pakage name", "" + package_name);
							Log.e("t_id", "" + trasaction_id);
							Log.e("points", "" + points);
							Log.e("install_open", "" + install_open);
							setting.setAPPINSTALLED_TYPE(install_open);
							setting.setPakcage_install(package_name);
							setting.setPoints(points);
							setting.setT_id(trasaction_id);
							setting.setWebdirect(false);

							setting.setAppInstall(true);

							Log.e("is install open", "yes");
							try {

								// Tries the store app's market URI first; if no activity can
								// handle it, the catch opens the same listing through the web
								// store URL.
								Uri marketUri = Uri.parse("market://details?id=" + package_name);

								Intent addReferrer = new Intent(Intent.ACTION_VIEW, marketUri);

								admanager.startActivity(addReferrer);
							} catch (ActivityNotFoundException ex) {
								Uri marketUri = Uri.parse("http://play.google.com/store/apps/details?id="
										+ package_name);
								Intent addReferrer = new Intent(Intent.ACTION_VIEW, marketUri);
								admanager.startActivity(addReferrer);
							}

							// Reloads the rewards page so the WebView does not stay on the install
							// URL.
							adview.loadUrl("https://www.rewards.example/mobile/userInfo?" + request);

						} else if (url.contains("webredirect")) {

							// Keeps the untouched URL, because url is cut short below and the
							// outside viewer must get the full address.
							String url_webdirect = url;

							// Drops the last segment, then takes the next two: for
							// "/25/t7/target", the transaction id is "t7" and points is "25".
							url = url.substring(0, url.lastIndexOf('/'));
							trasaction_id = url.substring(url.lastIndexOf('/') + 1);

							String temp1 = url.substring(0, url.lastIndexOf('/'));

							points = temp1.substring(temp1.lastIndexOf('/') + 1);

							Logger.e("transaction_id " + trasaction_id);
							Logger.e("points " + points);

							setting.setWebdirect(true);
							setting.setPoints(points);
							setting.setT_id(trasaction_id);
							setting.setAppInstall(false);

							Intent i = new Intent(Intent.ACTION_VIEW);

							i.setData(Uri.parse(url_webdirect));

							admanager.startActivity(i);

							adview.loadUrl("https://www.rewards.example/mobile/userInfo?" + request);

						} else if (url.contains("selfredirect")) {
							// Selfredirect redirect
							url = url.substring(0, url.lastIndexOf('/'));
							trasaction_id = url.substring(url.lastIndexOf('/') + 1);

							String temp1 = url.substring(0, url.lastIndexOf('/'));

							points = temp1.substring(temp1.lastIndexOf('/') + 1);

							Logger.e("transaction_id " + trasaction_id);
							Logger.e("points " + points);

							setting.setPoints(points);
							setting.setT_id(trasaction_id);
							setting.setWebdirect(false);
						}
					}
					// url may have been shortened by a branch above, so the super call gets the
					// trimmed string.
					super.onPageStarted(view, url, favicon);
				} catch (Exception e) {

					e.printStackTrace();
				}
			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.v("shouldOverrideUrlLoading", "" + url);

				if (isDialog && pd != null && pd.isShowing())
					pd.dismiss();
				boolean returnBack = false;
				// Returning true stops the WebView from loading the URL itself; the install and
				// web-redirect branches keep it, while the self-redirect branch and other URLs use
				// the default result.
				if (isAboveICS) {
					returnBack = true;
					if (url.contains("appinstall") || url.contains("market://details?")) {
						install_open = url.substring(url.lastIndexOf('/') + 1);
						String temp = url.substring(0, url.lastIndexOf('/'));
						package_name = temp.substring(temp.lastIndexOf('/') + 1);

						String temp2 = temp.substring(0, temp.lastIndexOf('/'));
						trasaction_id = temp2.substring(temp2.lastIndexOf('/') + 1);

						String temp1 = temp2.substring(0, temp2.lastIndexOf('/'));
						points = temp1.substring(temp1.lastIndexOf('/') + 1);

						Log.e("pakage name", "" + package_name);
						Log.e("t_id", "" + trasaction_id);
						Log.e("points", "" + points);
						Log.e("install_open", "" + install_open);
						setting.setAPPINSTALLED_TYPE(install_open);
						setting.setPakcage_install(package_name);
						setting.setPoints(points);
						setting.setT_id(trasaction_id);
						setting.setWebdirect(false);

						setting.setAppInstall(true);

						Log.e("is install open", "yes");
						try {

							Uri marketUri = Uri.parse("market://details?id=" + package_name);

							Intent addReferrer = new Intent(Intent.ACTION_VIEW, marketUri);

							admanager.startActivity(addReferrer);

						} catch (ActivityNotFoundException ex) {
							Uri marketUri = Uri.parse("http://play.google.com/store/apps/details?id=" + package_name);
							Intent addReferrer = new Intent(Intent.ACTION_VIEW, marketUri);
							admanager.startActivity(addReferrer);
						}

					} else if (url.contains("webredirect")) {

						String url_webdirect = url;

						url = url.substring(0, url.lastIndexOf('/'));
						trasaction_id = url.substring(url.lastIndexOf('/') + 1);

						String temp1 = url.substring(0, url.lastIndexOf('/'));

						points = temp1.substring(temp1.lastIndexOf('/') + 1);

						Logger.e("transaction_id " + trasaction_id);
						Logger.e("points " + points);

						setting.setWebdirect(true);
						setting.setPoints(points);
						setting.setT_id(trasaction_id);
						setting.setAppInstall(false);

						Intent i = new Intent(Intent.ACTION_VIEW);

						i.setData(Uri.parse(url_webdirect));

						admanager.startActivity(i);

					} else if (url.contains("selfredirect")) {
						// Selfredirect redirect
						url = url.substring(0, url.lastIndexOf('/'));
						trasaction_id = url.substring(url.lastIndexOf('/') + 1);

						String temp1 = url.substring(0, url.lastIndexOf('/'));

						points = temp1.substring(temp1.lastIndexOf('/') + 1);

						Logger.e("transaction_id " + trasaction_id);
						Logger.e("points " + points);

						setting.setPoints(points);
						setting.setT_id(trasaction_id);
						setting.setWebdirect(false);
						// Settings are updated, but loading is left to default handling, which
						// here receives the trimmed URL.
						returnBack = super.shouldOverrideUrlLoading(view, url);
					} else {
						returnBack = super.shouldOverrideUrlLoading(view, url);
					}
				} else {
					returnBack = super.shouldOverrideUrlLoading(view, url);
				}

				return returnBack;
			}
		});

		// The initial dialog is shown through the activity's UI thread.
		admanager.runOnUiThread(new Runnable() {

			public void run() {

				if (isDialog)
					pd = ProgressDialog.show(admanager, "", "Loading...");
			}
		});

		// Each value is passed through Uri.encode so that characters such as '&' or '=' in a value
		// cannot split the query.
		request = "uid=" + Uri.encode(tellalinPackage.getUid()) + "&appid=" + Uri.encode(tellalinPackage.getAppid()) + "&os_version=" + Uri.encode(tellalinPackage.getOs_version())
				+ "&androidID=" + Uri.encode(tellalinPackage.getAndroidID()) + "&app_version=" + Uri.encode(tellalinPackage.getApp_version()) + "&device_id=" + Uri.encode(tellalinPackage.getDevice_id())
				+ "&Page=" + Uri.encode(tellalinPackage.getPage()) + "&timestamp=" + Uri.encode(tellalinPackage.getTimestamp()) + "&app_bundle_name=" + Uri.encode(tellalinPackage.getApp_bundle_name())
				+ "&sdk_version=" + Uri.encode(tellalinPackage.getSdk_version()) + "&token=" + Uri.encode(tellalinPackage.getToken());

		// Optional fields are added only when non-empty, in this fixed order, after the required
		// ones.
		String request_optional = "";

		if (!tellalinPackage.getMac_address().equals(""))
			request_optional += "&mac_address=" + Uri.encode(tellalinPackage.getMac_address());

		if (!tellalinPackage.getDevice_type().equals(""))
			request_optional += "&device_type=" + Uri.encode(tellalinPackage.getDevice_type());

		if (!tellalinPackage.getMobile_no().equals(""))
			request_optional += "&mobile_no=" + Uri.encode(tellalinPackage.getMobile_no());

		if (!tellalinPackage.getEmail_address().equals(""))
			request_optional += "&email_address=" + Uri.encode(tellalinPackage.getEmail_address());

		if (!tellalinPackage.getConnection_type().equals(""))
			request_optional += "&connection_type=" + Uri.encode(tellalinPackage.getConnection_type());

		if (!tellalinPackage.getScreen_density_x().equals(""))
			request_optional += "&screen_density_x=" + Uri.encode(tellalinPackage.getScreen_density_x());
		if (!tellalinPackage.getScreen_density_y().equals(""))
			request_optional += "&screen_density_y=" + Uri.encode(tellalinPackage.getScreen_density_y());
		if (!tellalinPackage.getScreen_height().equals(""))
			request_optional += "&screen_height=" + Uri.encode(tellalinPackage.getScreen_height());
		if (!tellalinPackage.getCarrier_name().equals(""))
			request_optional += "&carrier_name=" + Uri.encode(tellalinPackage.getCarrier_name());
		if (!tellalinPackage.getScreen_density_category().equals(""))
			request_optional += "&screen_density_category=" + Uri.encode(tellalinPackage.getScreen_density_category());
		if (!tellalinPackage.getDevice_model().equals(""))
			request_optional += "&device_model=" + Uri.encode(tellalinPackage.getDevice_model());
		if (!tellalinPackage.getLanguage().equals(""))
			request_optional += "&language=" + Uri.encode(tellalinPackage.getLanguage());
		if (!tellalinPackage.getMaturity_rating().equals(""))
			request_optional += "&maturity_rating=" + Uri.encode(tellalinPackage.getMaturity_rating());
		if (!tellalinPackage.getAsset_value().equals(""))
			request_optional += "&asset_value=" + Uri.encode(tellalinPackage.getAsset_value());
		if (!tellalinPackage.getPub_meta().equals(""))
			request_optional += "&pub_meta=" + Uri.encode(tellalinPackage.getPub_meta());

		request += request_optional;

		// The first load comes after both clients are set, so its progress and navigation reach
		// the handlers above.
		adview.loadUrl("https://www.rewards.example/mobile/userInfo?" + request);

	}
}
