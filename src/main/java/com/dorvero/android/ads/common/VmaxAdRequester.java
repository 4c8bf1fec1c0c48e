/*
 * Sends an ad request through a ConnectionManager and, on success, sorts the response by its
 * headers into a controller. Mediation and native responses become a VmaxAdController, html/xhtml
 * and unrecognised markup become an MRAID controller, and vast becomes the VastAdController. The
 * chosen controller is kept in mAdController along with the isMediation and isNative flags, which
 * callers read afterwards. Failures are reported to the ad view passed to downloadAd. downloadAd
 * must run first, because it creates the connection manager and stores the ad view that the other
 * methods reuse.
 */
package com.dorvero.android.ads.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.common.mraid.controller.MraidAdController;
import com.dorvero.android.ads.common.vast.controller.VastAdController;
import com.dorvero.android.ads.network.ConnectionManager;
import com.dorvero.android.ads.util.FileUtils;
import com.dorvero.android.ads.util.Utility;
import com.dorvero.android.ads.vast.VmaxVastAd;
import com.dorvero.android.ads.volley.Response;
import com.dorvero.android.ads.volley.VolleyError;

import java.util.Map;

public class VmaxAdRequester {

	/**
	 * These public fields are filled only by the two mediation branches of the success listener,
	 * so that the raw response, headers and listener can be read back later; other branches leave
	 * their earlier values in place.
	 */
	public String adResponse = null;
	public BaseManager.AdDownloadListener adListener = null;
	public Map<String, String> adHeaders = null;
	public boolean isMediation;
	public boolean isNative;

	private ConnectionManager mConnectionManager;
	private VmaxAdView mVmaxAdView;
	public BaseManager mAdController;
	private Context mcontext;

	/**
	 * Each call replaces the connection manager and ad view, so cancelAd and downloadRecommendAd
	 * act on the most recent request only.
	 */
	public void downloadAd(String zoneId, Context context, int requestTimeout,
			VmaxAdView vmaxAdView, String advId, User mUser,
			Map<String, String> headers, int requestedOrientation,
			boolean testMode, String lid, String iap,
			String inc, String sec,
			String loa, BaseManager.AdDownloadListener adDownloadListener,
			int prevOrientationReq, String vservUniversalContex, Map<String, String> adSettings) {

		mVmaxAdView = vmaxAdView;
		mConnectionManager = new ConnectionManager();
		mcontext = context;
		mConnectionManager.isFrameAd(mVmaxAdView.isFrameAd());
		mConnectionManager.setAdSettings(adSettings);
		mConnectionManager.downloadAd(context, requestTimeout,
				getAdSuccessListener(adDownloadListener, vmaxAdView),
				getAdFailuerListener(), zoneId, advId, mUser, headers,
				requestedOrientation, testMode, lid, iap,
				inc, sec, loa,
				prevOrientationReq, vservUniversalContex);
	}

	/**
	 * Downloads a recommended ad from the given url.
	 * 
	 * @param url
	 *            the recommendedAd Url
	 * @param adManager
	 * @param vmaxAdView
	 */
	public void downloadRecommendAd(String url,	BaseManager.AdDownloadListener adManager, VmaxAdView vmaxAdView) {
		// Nothing is sent if downloadAd has not yet created a connection manager.
		if (mConnectionManager != null) {
			mConnectionManager.downloadRecommendAd(url,getRecommendAdSuccessListener(adManager, vmaxAdView),getAdFailuerListener());
		}

	}

	/**
	 * Stops any ad request that this requester is in the process of completing.
	 */
	public void cancelAd() {
		// Any exception thrown while cancelling is swallowed, so cancelling an idle or finished
		// request has no visible effect.
		try {
			if (mConnectionManager != null) {
				mConnectionManager.cancelAdRequest();
			}
		} catch (Exception e) {}
	}



	private Response.ErrorListener getAdFailuerListener() {

		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if(error != null){
					if(error.networkResponse !=null){
					Log.d("vmax", "HTTP onErrorResponse = "
					+ error.networkResponse.statusCode);
				}
					Log.d("vmax", "HTTP onErrorResponse = " + error.getMessage());
				}
				// A host lookup failure, detected by searching the error message text, means the
				// device is offline; when the view is set to display offline, it is first forced
				// visible before the failure is reported.
				if(error != null && error.getMessage() !=null && error.getMessage().indexOf("java.net.UnknownHostException") != -1 ){
					if(mVmaxAdView.getDisplayOffline()){
						mVmaxAdView.showViewMandatory();
						mVmaxAdView.didFailedToLoadAd(error.getMessage());
					}else{
						mVmaxAdView.didFailedToLoadAd(error.getMessage());
					}
				}else{
					mVmaxAdView.didFailedToLoadAd(error.getMessage());
				}
			}
		};
	}



	private Response.Listener<String> getAdSuccessListener(final BaseManager.AdDownloadListener adDownloadListener, final VmaxAdView vmaxAdView) {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response, Map<String, String> headers) {
				// A response that arrives without headers is dropped silently, because every
				// branch below depends on header values.
				if ((response != null) && (headers != null)) {
					Log.d("vmax", "Response headers = "+ headers.toString());
					Log.d("vmax", "Response  = ");
					if (response != null) {
						Utility.longInfo(response);
					}

					// Both ids are persisted before branching, so they are saved even when the ad
					// itself is later rejected.
					saveUniversalIdtoPref(vmaxAdView.getContext(), headers);
					saveStoreIdtoPref(vmaxAdView.getContext(), headers);

						// Branch order matters: the mediation header is tested first, so a
						// response that also carries native or vast markup is still handled as
						// mediation.
						if (headers.containsKey("X-VSERV-MEDIATION")

								&& isNativeResponsePresent(headers)) {
							// Mediation Native AD

								Log.d("vmax", "Mediation Native AD.");
								isMediation = true;
								isNative = true;

								adResponse = response.trim();
								adHeaders = headers;
								adListener = adDownloadListener;

								mAdController = new VmaxAdController(response.trim(),headers,adDownloadListener, vmaxAdView);
								// Mediation branches pass null to onAdDownloaded, while the direct
								// native branch passes the trimmed markup.
								adDownloadListener.onAdDownloaded(null);


						} else if (headers.containsKey("X-VSERV-MEDIATION")) {
							// Mediation AD
							Log.d("vmax", "Mediation AD");
								isMediation = true;
								isNative = false;

								adResponse = response.trim();
								adHeaders = headers;
								adListener = adDownloadListener;

								mAdController = new VmaxAdController(response.trim(),headers,adDownloadListener,vmaxAdView);
								adDownloadListener.onAdDownloaded(null);


						} else if (isNativeResponsePresent(headers)
								&& !headers.containsKey("X-VSERV-MEDIATION")) {
							// Vserv Native AD.
							Log.i("vmax", "Vserv Native Ad");

							if (response.trim() != null
									&& !response.trim().equals("")) {

									isNative = true;
									isMediation = false;

									mAdController = new VmaxAdController(response.trim(), headers,adDownloadListener,
											vmaxAdView);
									adDownloadListener.onAdDownloaded(response.trim());

							} else {
								// Native markup with an empty body counts as no fill and is
								// reported to the ad view as a load failure.
								mVmaxAdView.didFailedToLoadAd("No Ad in Inventory");
							}

						} else if (isMraid_Or_HtmlResponsePresent(headers)
								&& !headers.containsKey("X-VSERV-MEDIATION")) {

							// HTML or MRAID AD
							Log.i("vmax", "Vserv Mraid or HTML Ad");

							isMediation = false;
							isNative = false;

							// Unlike the native branches, this listener does not call
							// onAdDownloaded here; the MRAID controller receives the listener
							// instead.
							mAdController = new MraidAdController(
									response.trim(), headers, adDownloadListener,
									vmaxAdView);
							((MraidAdController) mAdController)
							.setMraid(true);

						 }
						else if (!headers.containsKey("X-VSERV-MEDIATION") && isVastResponsePresent(headers)) {
							Log.i("vmax", "Vserv Vast Ad");
							{
								isMediation = false;
								isNative = false;

								// The VAST markup is attached to the view only when the extraction
								// header equals exactly "1"; any other value, or no header at all,
								// clears it to null.
								if (headers.containsKey("X-VSERV-ALLOW-EXTRACTION")) {
									if(headers.get("X-VSERV-ALLOW-EXTRACTION").equals("1")){
										VmaxVastAd vmaxVastAd = new VmaxVastAd();
										vmaxVastAd.setVastMarkup(response);
										vmaxAdView.setVastAD(vmaxVastAd);
									}else{

										vmaxAdView.setVastAD(null);
									}

								}else{
										vmaxAdView.setVastAD(null);
								}

								// The controller comes from getInstance and is then initialised
								// with this response, rather than being built with a constructor
								// as in the other branches.
								mAdController = VastAdController.getInstance();
								((VastAdController) mAdController).init(response, headers,	adDownloadListener,	vmaxAdView);
							}
						} else {
							// default Handling
							isMediation = false;
							isNative = false;

							// Markup that is missing or unrecognised falls back to MRAID handling,
							// the same way as html.
							mAdController = new MraidAdController(response.trim(),
									headers, adDownloadListener, vmaxAdView);
							((MraidAdController) mAdController).setMraid(true);
						}

				}
			}
		};
	}


	private Response.Listener<String> getRecommendAdSuccessListener(final BaseManager.AdDownloadListener adDownloadListener,final VmaxAdView vmaxAdView)
	{
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response, Map<String, String> headers) {
				// A recommended ad is always treated as a Vserv native ad, and its headers are not
				// inspected; an empty body is reported as no fill.
				if (response != null && !response.trim().equals("")) {
					Log.d("vmax", "Recommend AD Response headers = " + headers.toString());
					Log.d("vmax", "Recommend AD Response  = " + response);

					// Vserv Native AD.
					Log.i("vmax", "Vserv Recommended Native Ad");
					isNative = true;
					isMediation = false;
		
					
					mAdController = new VmaxAdController(response.trim(), headers, adDownloadListener, vmaxAdView);
					adDownloadListener.onAdDownloaded(response.trim());	
					
				} else {
					mVmaxAdView.didFailedToLoadAd("No Ad in Inventory");
				}
			}
		};
	}



	/**
	 * These three checks all read the X-VSERV-MARKUP header and need an exact lowercase match.
	 */
	public boolean isMraid_Or_HtmlResponsePresent(Map<String, String> headers) {
		return (headers.containsKey("X-VSERV-MARKUP")
				&& !TextUtils.isEmpty(headers.get("X-VSERV-MARKUP"))
				&& (headers.get("X-VSERV-MARKUP").equals("html") || headers.get("X-VSERV-MARKUP").equals("xhtml")));

	}

	public boolean isVastResponsePresent(Map<String, String> headers) {
		return (headers.containsKey("X-VSERV-MARKUP")
				&& !TextUtils.isEmpty(headers.get("X-VSERV-MARKUP"))
				&& headers.get("X-VSERV-MARKUP").equals("vast"));

	}

	private boolean isNativeResponsePresent(Map<String, String> headers) {
		return (headers.containsKey("X-VSERV-MARKUP")
				&& !TextUtils.isEmpty(headers.get("X-VSERV-MARKUP"))
				&& headers.get("X-VSERV-MARKUP").equals(
				"native"));
	}

	public BaseManager getAdController() {
		return mAdController;
	}
	public void setAdController(BaseManager adController) {
		mAdController = adController;
	}

	private void saveUniversalIdtoPref(final Context context,final Map<String, String> headers) {
		if (headers.containsKey("X-VSERV-UNIVERSAL")) {
			Runnable runnable = new Runnable() {
				public void run() {
					// An empty header value is stored as "blank_header", so an empty id is never
					// written to the file.
					FileUtils.storeFile(context,TextUtils.isEmpty(headers.get("X-VSERV-UNIVERSAL"))? "blank_header": headers.get("X-VSERV-UNIVERSAL"));
				}
			};
			// run() is called directly, so the file write happens on the calling thread, before
			// the branching below.
			runnable.run();
		}
	}

	private void saveStoreIdtoPref(Context context,final Map<String, String> headers) {
		if (headers.containsKey("X-VSERV-STORE")) {
			// The store id is kept in the private "vser_app_preference" file; commit writes it
			// synchronously.
			SharedPreferences sharedpreferences = context.getSharedPreferences("vser_app_preference", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedpreferences.edit();
			editor.putString("X-VSERV-STORE",TextUtils.isEmpty(headers.get("X-VSERV-STORE"))? "blank_header": headers.get("X-VSERV-STORE"));
			editor.commit();
		}
	}
}
