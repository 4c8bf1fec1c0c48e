package com.dorvero.android.ads.common.mraid.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.api.VmaxCustomWebview;
import com.dorvero.android.ads.common.BaseManager;
import com.dorvero.android.ads.network.ConnectionManager;
import com.dorvero.android.ads.util.Constants;
import com.dorvero.android.ads.util.FilenameUtils;
import com.dorvero.android.ads.util.IntentUtils;
import com.dorvero.android.ads.util.Utility;
import com.dorvero.android.ads.volley.Response;
import com.dorvero.android.ads.volley.VolleyError;
import com.dorvero.android.ads.webview.WebViewFullscreenActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MraidAdController extends BaseManager implements Constants.MraidJsonKeys, Constants.MraidCommands, View.OnClickListener, PopupWindow.OnDismissListener, BaseManager.BrowserCallBack, Constants.VideoAdParameters {

    /**
     * Turns the header's close-button delay, which is in seconds, into milliseconds for
     * postDelayed; a delay of 5 becomes 5000 ms.
     */
    private static final int ONE_SEC = 1000;
    /**
     * A static receiver shared by every controller. Each expand, resize or billboard show
     * unregisters the current one and registers a new one. cleanUp, dismissExpandView and an empty
     * parse result unregister it.
     */
    public static OrientationBroadcastReceiver mOrientationChangeReceiver;
    /**
     * The view that initnShowPopup last placed in the popup. adaptFrameOrientation resizes it, and
     * it is cast to WebView when the close delay is scheduled.
     */
    private View adWebview;
    /**
     * The container built for frame ads. It holds the frame image, the web view and the close
     * button, in that child order.
     */
    private FrameLayout frameLayout;
    private Configuration screenConfig;
    private int device_width = 0;
    private int device_height = 0;
    /**
     * Padding in dp added around the ad size when the frame image is scaled. Both are 0 until a
     * frame interstitial popup sets them to 50.
     */
    private int f_left = 0;
    private int f_top = 0;
    /**
     * Written by scaleImage with the size of the bitmap it produced, which equals the target size
     * it was given. Readers pass these through convertDpToPixel, so they are used as dp counts.
     */
    private int scaledwidth = 0;
    private int scaledheight = 0;
    /**
     * The ad size in dp from the header, captured when a frame interstitial popup is built.
     * adaptOrientation swaps the two values after a rotation.
     */
    private int server_response_width = 0;
    private int server_response_height = 0;
    /**
     * The Configuration orientation at the time the frame popup was built. adaptOrientation
     * compares it with the current one to decide whether to swap width and height.
     */
    private int current_orientation = 0;
    /**
     * Drawable resource names, resolved at run time through getIdentifier against the app package.
     */
    private String landscape_Frame = "vmax_frame_land";
    private String portrait_Frame = "vmax_frame_port";

    /**
     * The popup that shows expanded, resized and billboard content. It is null until
     * initnShowPopup first runs, and the close, back-key and dismiss paths check it before use.
     */
    private PopupWindow mExpandView;

    /**
     * The whole argument map from the last setResizeProperties command. resize reads its
     * "resizeProperties" entry instead of the resize command's own arguments.
     */
    private Map<String, Object> mResizeArguments;

    /**
     * The root inflated from vmax_billboard_layout for the current popup, which is also the
     * popup's content view.
     */
    public RelativeLayout layout;

    /**
     * Records a hideBillBoardProgress call that came before the billboard's progress bar existed.
     * showBillboardAd applies the flag and then clears it.
     */
    private boolean mHidePogress;

    /**
     * Points to the most recently constructed controller. It is cleared in cleanUp.
     */
    public static BrowserCallBack sBrowserCAllbackListener;

    /**
     * The last orientation properties the creative set. A getOrientationProperties command sends
     * them back to the creative.
     */
    private MraidOrientationProperty mMraidOrientationProperty;


    /**
     * Registers itself as the static browser callback, stores the listener and the ad view, and
     * hands the metadata to the header wrapper. It does not parse here: it queues message 0, so
     * parsing runs later on the handler's looper. The handler field is an instance initializer, so
     * it already exists when this body runs, even though it is declared at the end of the class.
     */
    public MraidAdController(final String response, final Map<String, String> responseMetaData, AdDownloadListener adDownloadListener, VmaxAdView adView) {

        sBrowserCAllbackListener = this;
        mAdLownloListener = adDownloadListener;
        mAdView = adView;
        // Must come before the message is handled, because handleMessage reads the headers through
        // getHeaderWrapper().
        invokeHeaderWrapper(responseMetaData);
        Bundle bundle = new Bundle();
        bundle.putString("response", response);
        Message msg = handler.obtainMessage(0);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Whether the close button is shown. usecustomclose and the expand arguments can change it,
     * and a resize forces it to false.
     */
    private boolean mShouldShowCloseBtn = true;
    /**
     * True once this class has requested a screen orientation. HandleCommandClose uses it to
     * restore the ad view's previous orientation, and then clears it.
     */
    private boolean mIsOrientationSet = false;
    /**
     * True while the popup holds a resized ad rather than an expanded one. The expand, dismiss and
     * collapse notifications check it before they fire.
     */
    private boolean mIsResize = false;
    /**
     * When false, invokeParser passes the response through without wrapping it or adding scripts.
     */
    private boolean mIsMraid = true;

    private VmaxAdView mAdView;

    /**
     * Only affects parsing if it is called before the queued parse message is handled, for example
     * on the same thread right after construction.
     */
    public void setMraid(boolean isMraid) {
        mIsMraid = isMraid;
    }

    /**
     * An empty response clears the ad, drops the orientation receiver and reports null. Otherwise
     * the MRAID path makes sure the markup has an html tag, puts the bridge script and the
     * optional caching flag right after the opening tag, and passes the result to setAd and then
     * to the listener.
     */
    @Override
    public void invokeParser(String jsonResponse, Map<String, String> headers) {

        if (mIsMraid) {
            if (TextUtils.isEmpty(jsonResponse)) {

                setAd(null);
                if ((mOrientationChangeReceiver != null) && (mOrientationChangeReceiver.isRegistered())) {
                    mOrientationChangeReceiver.unregister();
                }
                mAdLownloListener.onAdDownloaded(null);

            } else {
                String responseJsonOrHtml = "";

                // The "<html" check is case-sensitive. Input such as "<div>x</div>" becomes
                // "<html><div>x</div></html>".
                if (!jsonResponse.contains("<html")) {
                    responseJsonOrHtml = responseJsonOrHtml + "<html>" + jsonResponse + "</html>";

                    // inject the scripts right after the opening html tag
                    int contentpos = -1;
                    // After wrapping, "<html" is at index 0 and its '>' at index 5, so contentpos
                    // comes out as 6 and the script goes right after "<html>".
                    int posOfhtmlTag = responseJsonOrHtml.indexOf("<html");
                    if (posOfhtmlTag > -1) {
                        int posOfGreater = responseJsonOrHtml.indexOf('>', posOfhtmlTag);
                        if (posOfGreater > -1) {
                            contentpos = posOfGreater + 1;
                        }
                    }

                    if (contentpos > -1) {
                        responseJsonOrHtml = responseJsonOrHtml.substring(0, contentpos) + "<script>" + Utility.loadJavaScriptFiles(mAdView.getContext(), "mraid.js", this.getClass()) + "</script>" +
                                responseJsonOrHtml.substring(contentpos, responseJsonOrHtml.length());
                    }
                    // The caching flag is added unless the header X-VSERV-DISABLE-MEDIACACHE is
                    // exactly "1". A missing header, an empty value or any other value enables it.
                    if (headers == null || !headers.containsKey("X-VSERV-DISABLE-MEDIACACHE") || TextUtils.isEmpty(headers.get("X-VSERV-DISABLE-MEDIACACHE")) || !headers
                            .get("X-VSERV-DISABLE-MEDIACACHE").equals("1")) {
                        // This is inserted at the same contentpos as the bridge script, so it
                        // lands in front of it and the variable is already defined when mraid.js
                        // runs.
                        responseJsonOrHtml = responseJsonOrHtml.substring(0, contentpos) + "<script>var vservIsCachingEnabled=1;</script>" + responseJsonOrHtml.substring(contentpos, responseJsonOrHtml.length());
                    }

                } else {
                    // For markup that already has a tag, the script goes after the first '>' that
                    // follows "<html". In "<!doctype html><html lang=en><body>" the tag starts at
                    // 15, its '>' is at 28, and the insertion point is 29.
                    responseJsonOrHtml = responseJsonOrHtml + jsonResponse;
                    // inject the scripts right after the opening html tag, so they run before the creative's own
                    int contentpos = responseJsonOrHtml.indexOf('>', responseJsonOrHtml.indexOf("<html")) + 1;
                    responseJsonOrHtml = responseJsonOrHtml.substring(0, contentpos) + "<script>" + Utility.loadJavaScriptFiles(mAdView.getContext(), "mraid.js", this.getClass()) + "</script>" + responseJsonOrHtml.substring(contentpos);
                    if (headers == null || !headers.containsKey("X-VSERV-DISABLE-MEDIACACHE") || TextUtils.isEmpty(headers.get("X-VSERV-DISABLE-MEDIACACHE")) || !headers
                            .get("X-VSERV-DISABLE-MEDIACACHE").equals("1")) {
                        // As in the other branch, inserting at the same position puts the flag
                        // script ahead of the bridge script.
                        responseJsonOrHtml = responseJsonOrHtml.substring(0, contentpos) + "<script>var vservIsCachingEnabled=1;</script>" + responseJsonOrHtml.substring(contentpos);
                    }

                }

                // The listener receives the same modified markup that setAd stored.
                setAd(responseJsonOrHtml);
                mAdLownloListener.onAdDownloaded(responseJsonOrHtml);

            }

        } else {

            // The non-MRAID path handles an empty response the same way, but stores and reports
            // the response unchanged.
            if (TextUtils.isEmpty(jsonResponse)) {
                setAd(null);
                if ((mOrientationChangeReceiver != null) && (mOrientationChangeReceiver.isRegistered())) {
                    mOrientationChangeReceiver.unregister();
                }
                mAdLownloListener.onAdDownloaded(null);
            } else {
                setAd(jsonResponse);
                mAdLownloListener.onAdDownloaded(jsonResponse);
            }

        }

    }

    /**
     * Sends the creative its starting state: screen size in dp, device capabilities, placement
     * type, viewable, the default state and the ad view's size in dp. The ready event goes last,
     * so these properties are already set when the creative's ready handlers run. Any exception
     * stops the sequence silently.
     */
    public void callDefaultEventsOfJS() {
        try {

            DisplayMetrics metrics = mAdView.getContext().getResources().getDisplayMetrics();
            float dpiWidth = Utility.convertPixelsToDp(metrics.widthPixels);
            float dpiHeight = Utility.convertPixelsToDp(metrics.heightPixels);
            fireChangeEventForProperty(MraidScreenSizeProperty.createWithSize(dpiWidth, dpiHeight));
            fireChangeEventForProperty(new MraidSupportsProperty().withTel(IntentUtils.isTelAvailable(mAdView.getContext()))
                    .withSms(IntentUtils.isSmsAvailable(mAdView.getContext()))
                    .withCalendar(IntentUtils.isCalendarAvailable(mAdView.getContext()))
                    .withStorePicture(IntentUtils.isStorePictureSupported(mAdView.getContext()))
                    .withInlineVideo(true));
            fireChangeEventForProperty(MraidPlacementTypeProperty.createWithType(mAdView.getPlacementType()));
            fireChangeEventForProperty(MraidViewableProperty.createWithViewable(true));
            fireChangeEventForProperty(MraidStateProperty.createWithViewState(VmaxAdView.ViewState.DEFAULT));
            // The ad view's current pixel size is converted to dp so that it uses the same units
            // as the screen size above.
            fireChangeEventForProperty(MraidSizeChangeProperty.createWithSize(Utility.convertPixelsToDp(mAdView.getWidth()),
                    Utility.convertPixelsToDp(mAdView.getHeight())));

            fireReadyEvent();

        } catch (Exception e) {
        }
    }

    public void handleMraidJsCallBack(String url) {

        Log.i("unity", "url in handleMraidJsCallBack in MraidAdController " + url);

        String command = url.substring(url.indexOf("mraid://") + 8);
        try {
            JSONObject mraidObjForParsing = new JSONObject(command);
            if (mraidObjForParsing != null) {
                runCommand(mraidObjForParsing);
            }

            // Reports completion with the full URL, after the command has run.
            fireNativeCommandCompleteEvent(url);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads "args" before "functionName". If "args" is missing, the exception fires before the
     * name is read, command stays null and the switch lands on the no-op default. Names must match
     * the enum's wire strings exactly, including case.
     */
    private void runCommand(JSONObject mrididObj) {

        String command = null;
        Map<String, Object> argsMap = new HashMap<String, Object>();
        try {
            JSONObject argsObj = mrididObj.getJSONObject("args");
            command = mrididObj.getString("functionName");
            if (argsObj != null)
                argsMap = Utility.toMap(argsObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        MraidJavascriptCommand mCommand = MraidJavascriptCommand.fromString(command);
        switch (mCommand) {
            case CLOSE:
                if (mExpandView != null && mExpandView.isShowing()) {
                    dismissExpandView();
                }
                break;
            case USECUSTOMCLOSE:
                handleCustomCloseCommand(argsMap);
                break;
            case EXPAND:
                HandleCommandExpand(argsMap);
                break;
            case RESIZE:
                // Uses the map saved by an earlier setResizeProperties. Without one the map is
                // null and HandleCommandResize does nothing.
                HandleCommandResize(mResizeArguments);
                break;
            case SET_RESIZE_PROPERTIES:
                setResizeArguments(argsMap);
                break;
            case OPEN:
                HandleCommandOpen(argsMap);
                break;
            case CREATE_CALENDAR_EVENT:
                handleCommandCreateCallEvent(argsMap);
                break;
            case SUPPORTS:
                handleSupportCommand();
                break;
            case STORE_PICTURE:
                HandleStorePictureCommand(argsMap);
                break;
            case PLAY_VIDEO:
                HandleCommandPLayVideo(argsMap);
                break;
            case SET_ORIENTATION_PROPERTIES:
                setOrientationPropertiesToAdview(argsMap);
                break;
            case GET_ORIENTATION_PROPERTIES:
                if (mMraidOrientationProperty != null) {
                    fireChangeEventForProperty(mMraidOrientationProperty);
                }
                break;
            // The get*, position, max-size and screen-size commands, and unknown names, all reach
            // this branch and do nothing.
            default:
                break;
        }

    }

    /**
     * Needs both allowOrientationChange and forceOrientation. It stores the property, sends it
     * back to the creative and then forces landscape or portrait on the host activity. "none", or
     * any other value, leaves the orientation as it is. Setting mIsOrientationSet makes a later
     * close restore the previous orientation.
     */
    private void setOrientationPropertiesToAdview(Map<String, Object> argsMap) {
        if (argsMap != null && argsMap.containsKey("orientationProperties")) {

            try {
                // The nested value is cast to a raw Map and wrapped in a JSONObject, so that typed
                // getters can read it.
                JSONObject orienTationPropertyObj = new JSONObject((Map) argsMap.get("orientationProperties"));
                if (orienTationPropertyObj != null && orienTationPropertyObj.has("allowOrientationChange") && orienTationPropertyObj.has("forceOrientation")) {

                    mMraidOrientationProperty = MraidOrientationProperty.createWithType(orienTationPropertyObj.getBoolean("allowOrientationChange"), orienTationPropertyObj.getString("forceOrientation"));
                    fireChangeEventForProperty(mMraidOrientationProperty);

                    if (!orienTationPropertyObj.getString("forceOrientation").equals("none")) {
                        if (orienTationPropertyObj.getString("forceOrientation").equals("landscape")) {
                            mIsOrientationSet = true;
                            ((Activity) VmaxAdView.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        } else if (orienTationPropertyObj.getString("forceOrientation").equals("portrait")) {
                            mIsOrientationSet = true;
                            ((Activity) VmaxAdView.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

    }

    /**
     * Only the string "true" hides the close button. Any other value, including a non-string,
     * shows it, and a missing key leaves the flag as it was.
     */
    private void handleCustomCloseCommand(Map<String, Object> argsMap) {
        if (argsMap != null && argsMap.get("shouldUseCustomClose") != null) {
            if (argsMap.get("shouldUseCustomClose").equals("true")) {
                mShouldShowCloseBtn = false;
            } else {
                mShouldShowCloseBtn = true;
            }
        }

    }

    /**
     * Stores the map without checking it; HandleCommandResize checks it later, when resize is
     * called.
     */
    private void setResizeArguments(Map<String, Object> argsMap) {
        mResizeArguments = argsMap;
    }

    /**
     * Replaces the orientation receiver, marks the popup as an expansion, reads the optional close
     * and lock arguments, and moves the web view into a full-size popup. It then sends EXPANDED
     * and the screen size in dp.
     */
    private void HandleCommandExpand(Map<String, Object> argsMap) {
        if (mOrientationChangeReceiver != null) mOrientationChangeReceiver.unregister();
        mOrientationChangeReceiver = new OrientationBroadcastReceiver();
        mOrientationChangeReceiver.register(mAdView.getContext());

        boolean shouldLockOrientation = false;
        mIsResize = false;
        if (argsMap != null) {

            if (argsMap.containsKey("shouldUseCustomClose")) {
                // Same rule as usecustomclose: only the string "true" hides the button.
                mShouldShowCloseBtn = !argsMap.get("shouldUseCustomClose").equals("true");
            }
            if (argsMap.containsKey("lockOrientation")) {
                if (argsMap.get("lockOrientation").equals("true")) {
                    shouldLockOrientation = true;
                } else {
                    shouldLockOrientation = false;
                }
            }

        }

        // -1 equals ViewGroup.LayoutParams.MATCH_PARENT, and initnShowPopup passes it to the
        // popup's setWidth and setHeight, so the popup fills the window.
        showExpandPopup(-1, -1);

        // A null argument makes lockOrientation use the ad view's previous orientation.
        if (shouldLockOrientation) {
            lockOrientation(null);
        }

        DisplayMetrics metrics = mAdView.getContext().getResources().getDisplayMetrics();
        final float width = Utility.convertPixelsToDp(metrics.widthPixels);
        final float height = Utility.convertPixelsToDp(metrics.heightPixels);
        // On KitKat and above the state event goes out at once and the size event 200 ms later.
        // Below KitKat both go out together.
        if (Utility.isKitkatandAbove()) {
            fireChangeEventForProperty(MraidStateProperty.createWithViewState(VmaxAdView.ViewState.EXPANDED));
            mAdView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    fireChangeEventForProperty(MraidSizeChangeProperty.createWithSize(width, height));
                    Log.d("kitkat", "expand in 500ms " + MraidSizeChangeProperty.createWithSize(width, height).toString());
                }
            }, 200);
        } else {
            fireChangeEventForProperty(MraidStateProperty.createWithViewState(VmaxAdView.ViewState.EXPANDED));
            fireChangeEventForProperty(MraidSizeChangeProperty.createWithSize(width, height));
        }

    }

    /**
     * Landscape maps to sensor landscape. Every other value, including -1 and portrait, maps to
     * sensor portrait. The flag it sets tells HandleCommandClose to restore the previous
     * orientation.
     */
    private void lockOrientation(Integer newOrientation) {
        int ro;
        if (newOrientation == null) {

            ro = mAdView.getPreviousOrientation();
        } else {
            ro = newOrientation;
        }
        if (ro == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            ((Activity) VmaxAdView.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        } else {
            ((Activity) VmaxAdView.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        mIsOrientationSet = true;

    }

    /**
     * Reached through onDismiss whenever the popup closes. On Marshmallow and above, for an
     * expansion that was not a resize, it first sends the dismiss or collapse notice and calls
     * dismissExpandView. It then detaches the web view, restores orientation and either puts a
     * banner back in the ad view at header size or destroys a non-banner web view. Refresh resumes
     * in both cases.
     */
    public void HandleCommandClose() {
        Log.i("vmax", "HandleCommandClose");
        if (mExpandView != null) {

            if (Utility.isMarshmallowandAbove()) {

                if (!mIsResize) {
                    if (mAdView.getUxType() != VmaxAdView.UX_BANNER) {
                        Log.i("vmax", "HandleCommandClose willDismissAd");
                        mAdView.willDismissAd();
                    } else if (mAdView.getUxType() == VmaxAdView.UX_BANNER) {
                        Log.i("vmax", "HandleCommandClose onAdCollapsed");
                        mAdView.onAdCollapsedVmax();
                    }
                    dismissExpandView();
                }

            }
            ((ViewGroup) mExpandView.getContentView()).removeView(mAdChildView);

            if (mIsOrientationSet) {
                mIsOrientationSet = false;
                ((Activity) VmaxAdView.context).setRequestedOrientation(mAdView.getPreviousOrientation());
            }
            // Header sizes are in dp and are converted to pixels; a 320 by 50 banner gets
            // convertDpToPixel(320) by convertDpToPixel(50).
            RelativeLayout.LayoutParams partendViewParam = new RelativeLayout.LayoutParams(Utility.convertDpToPixel(getHeaderWrapper().getHeaderAdWidth()), Utility.convertDpToPixel(getHeaderWrapper().getHeaderAdHeight()));
            partendViewParam.addRule(RelativeLayout.CENTER_IN_PARENT);

            // Only banners return to inline display and tell the creative it is back in its
            // default state at header size.
            if (getHeaderWrapper().getHeaderAdType() == VmaxAdView.UX_BANNER) {
                mAdView.addView(mAdChildView, partendViewParam);
                fireChangeEventForProperty(MraidStateProperty.createWithViewState(VmaxAdView.ViewState.DEFAULT));
                fireChangeEventForProperty(MraidSizeChangeProperty.createWithSize(getHeaderWrapper().getHeaderAdWidth(), getHeaderWrapper().getHeaderAdHeight()));
            } else {
                // A non-banner's web view is given the header-size params and then stopped and
                // destroyed; it is not added back.
                mAdChildView.setLayoutParams(partendViewParam);
                //delete existing ad content
                mAdChildView.stopLoading();
                mAdChildView.destroy();

            }

            // Pairs with pauseRefresh in showExpandPopup.
            mAdView.resumeRefresh();

        }
    }

    /**
     * tel, sms and market URLs open an external app through ACTION_VIEW, but only if the matching
     * capability check passes, and willLeaveApp is announced first. Every other scheme counts as a
     * click: banners report expansion, the click URL is tracked, and the URL opens in
     * WebViewFullscreenActivity with the header's orientation.
     */
    private void HandleCommandOpen(Map<String, Object> argsMap) {
        Log.i("vmax", "HandleCommandOpen");
        if (argsMap != null) {

            if (argsMap.get("url") != null) {
                String url = (String) argsMap.get("url");
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                if (scheme.equals("tel") || scheme.equals("sms") || scheme.equals("market")) {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                    if ("sms".equals(uri.getScheme())) {
                        // Splits "sms:12345;body=Hi%20there" into data "sms:12345" and a decoded
                        // sms_body extra of "Hi there". The body starts six characters after
                        // ";body=".
                        if (uri.toString().contains(";")) {

                            intent.setData(Uri.parse(uri.toString().substring(uri.toString().indexOf("sms:"), uri.toString().indexOf(";"))));
                            if (uri.toString().contains(";body="))
                                intent.putExtra("sms_body", Uri.decode(uri.toString().substring(uri.toString().indexOf(";body=") + 6)));


                        } else {
                            intent.setData(Uri.parse(uri.toString()));
                        }
                        if (IntentUtils.isSmsAvailable(mAdView.getContext())) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            mAdView.willLeaveApp();
                            mAdView.getContext().startActivity(intent);
                        }
                    } else if ("tel".equals(uri.getScheme())) {
                        if (IntentUtils.isTelAvailable(mAdView.getContext())) {
                            intent.setData(uri);
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            mAdView.willLeaveApp();
                            mAdView.getContext().startActivity(intent);
                        }
                    } else {
                        Log.i("vmax", "HandleCommandOpen browser");
                        if (IntentUtils.isBrowserAvailable(mAdView.getContext())) {
                            intent.setData(uri);
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            mAdView.willLeaveApp();
                            mAdView.getContext().startActivity(intent);
                        }
                    }
                } else {
                    Log.i("vmax", "HandleCommandOpen browser2");
                    //http, https or anything else
                    if (mAdView.getUxType() == VmaxAdView.UX_BANNER) {
                        mAdView.onAdExpandVmax();
                    }
                    // fireClickEvent sends the tracking request at most once per ad view.
                    fireClickEvent(url);

                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    // Passes -1 when there is no header wrapper.
                    bundle.putInt("screen_orientation", (getHeaderWrapper() != null) ? getHeaderWrapper().getHeaderOrientation(mAdView.getRequestedOrientation()) : -1);


                    Intent inlineBrowserIntent = new Intent(mAdView.getContext(), WebViewFullscreenActivity.class);
                    inlineBrowserIntent.putExtras(bundle);
                    inlineBrowserIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    mAdView.getContext().startActivity(inlineBrowserIntent);

                }


            }
        }
    }

    /**
     * Uses the "resizeProperties" map from the saved setResizeProperties arguments. Width and
     * height in dp are turned into pixels, and the popup is sized to them; for "300" and "250" it
     * gets convertDpToPixel(300) by convertDpToPixel(250). The close button is always hidden. The
     * size event reports the full screen in dp, not the resized size.
     */
    private void HandleCommandResize(Map<String, Object> argsMap) {
        Log.i("vmax", "HandleCommandResize");
        if (argsMap != null && argsMap.get("resizeProperties") != null) {

            if (mOrientationChangeReceiver != null) mOrientationChangeReceiver.unregister();
            mOrientationChangeReceiver = new OrientationBroadcastReceiver();
            mOrientationChangeReceiver.register(mAdView.getContext());

            // The resize flag and the hidden close button are set before parsing. A parse or cast
            // failure therefore leaves them set even though no popup is shown.
            mShouldShowCloseBtn = false;

            Map<String, Object> resizeSrgs = (HashMap<String, Object>) argsMap.get("resizeProperties");
            mIsResize = true;
            try {
                // Both values must be strings to be parsed as integers; in every other case both
                // are cast to Integer. A mixed pair throws ClassCastException, which is caught
                // below.
                if (resizeSrgs.get("width") instanceof String && resizeSrgs.get("height") instanceof String) {
                    showExpandPopup(Utility.convertDpToPixel(Integer.valueOf((String) resizeSrgs.get("width"))), Utility.convertDpToPixel(Integer.valueOf((String) resizeSrgs.get("height"))));
                } else {
                    showExpandPopup(Utility.convertDpToPixel((Integer) resizeSrgs.get("width")), Utility.convertDpToPixel((Integer) resizeSrgs.get("height")));
                }

                fireChangeEventForProperty(MraidStateProperty.createWithViewState(VmaxAdView.ViewState.RESIZED));
                DisplayMetrics metrics = mAdView.getContext().getResources().getDisplayMetrics();
                float width = Utility.convertPixelsToDp(metrics.widthPixels);
                float height = Utility.convertPixelsToDp(metrics.heightPixels);
                fireChangeEventForProperty(MraidSizeChangeProperty.createWithSize(width, height));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (ClassCastException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Runs only when start, end, location, summary and description are all present. Each is cast
     * to String and handed to Utility.getCallenderEvent, and the resulting intent is started
     * directly from the ad view's context.
     */
    private void handleCommandCreateCallEvent(Map<String, Object> argsMap) {
        if (argsMap != null) {

            if (argsMap.get("start") != null && argsMap.get("end") != null && argsMap.get("location") != null && argsMap.get("summary") != null && argsMap
                    .get("description") != null) {
                Intent createCalendarEventIntent = Utility.getCallenderEvent((String) argsMap.get("start"), (String) argsMap.get("end"), (String) argsMap.get("location"),
                                                                             (String) argsMap.get("summary"), (String) argsMap.get("description"));
                mAdView.getContext().startActivity(createCalendarEventIntent);
            }
        }
    }

    private void handleSupportCommand() {
    }

    private void HandleCommandPLayVideo(Map<String, Object> argsMap) {
        if (argsMap != null) {
            if (argsMap.get("uri") != null) {

                Intent videoPLayerIntent = new Intent(Intent.ACTION_VIEW);
                videoPLayerIntent.setDataAndType(Uri.parse((String) argsMap.get("uri")), "video/*");
                mAdView.getContext().startActivity(videoPLayerIntent);

            }


        }
    }

    /**
     * Downloads the image through ConnectionManager. On success it is inserted into the MediaStore
     * images collection, titled with the URI's base name and with an empty description. Download
     * errors are only logged.
     */
    private void HandleStorePictureCommand(Map<String, Object> argsMap) {
        if (argsMap != null) {
            if (argsMap.get("uri") != null) {
                final String baseName = FilenameUtils.getBaseName((String) argsMap.get("uri"));
                ConnectionManager connectionManager = new ConnectionManager();
                connectionManager.downloadPictureTostore(new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap picBitmap, Map<String, String> headers) {
                        MediaStore.Images.Media.insertImage(mAdView.getContext().getContentResolver(), picBitmap, baseName, "");
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("vmax", error.toString());
                    }
                }, (String) argsMap.get("uri"));

            }
        }
    }

    /**
     * Runs script in the first target available: the child web view while it is not destroyed,
     * then the ad view's first child if it is a WebView, then its second child. KitKat and above
     * use evaluateJavascript; older versions load a javascript: URL. A null script is ignored and
     * any exception is swallowed.
     */
    @SuppressLint("NewApi")
    protected void injectJavaScript(String javascript) {

        try {
            if (javascript != null) {
                if (mAdChildView != null && !mAdChildView.isDestoryed()) {
                    if (Utility.isKitkatandAbove()) {
                        mAdChildView.evaluateJavascript(javascript, null);
                    } else {
                        mAdChildView.loadUrl("javascript:" + javascript);
                    }
                } else if (mAdView != null && mAdView.getChildAt(0) instanceof WebView) {
                    if (Utility.isKitkatandAbove()) {
                        ((WebView) mAdView.getChildAt(0)).evaluateJavascript(javascript, null);
                    } else {
                        ((WebView) mAdView.getChildAt(0)).loadUrl("javascript:" + javascript);
                    }
                } else if (mAdView != null && mAdView.getChildAt(1) instanceof WebView) {
                    if (Utility.isKitkatandAbove()) {
                        ((WebView) mAdView.getChildAt(1)).evaluateJavascript(javascript, null);
                    } else {
                        ((WebView) mAdView.getChildAt(1)).loadUrl("javascript:" + javascript);
                    }
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * property.toString() must produce the body of a JS object literal, because it is wrapped in
     * braces here.
     */
    public void fireChangeEventForProperty(MraidProperty property) {
        String js = "{" + property.toString() + "}";
        injectJavaScript("window.mraidbridge.fireChangeEvent(" + js + ");");
    }

    /**
     * Merges several properties into one change event. The list's "[a, b]" form has its brackets
     * stripped and becomes "{a, b}". An empty list gives "{}".
     */
    protected void fireChangeEventForProperties(ArrayList<MraidProperty> properties) {

        String js = properties.toString();
        if (js.length() >= 2) {
            js = "{" + js.substring(1, js.length() - 1) + "}";
            injectJavaScript("window.mraidbridge.fireChangeEvent(" + js + ");");
        }

    }

    /**
     * The caller supplies the complete argument expression; it is not wrapped or escaped.
     */
    public void fireEvent(String event) {
        injectJavaScript("window.mraidbridge.fireChangeEvent(" + event + ");");
    }

    public void fireReadyEvent() {
        injectJavaScript("window.mraidbridge.fireReadyEvent();");
    }

    /**
     * JSONObject.quote escapes the URL into a quoted JS string literal.
     */
    public void fireNativeCommandCompleteEvent(String command) {
        injectJavaScript("window.mraidbridge.nativeCallComplete(" + JSONObject.quote(command) + ");");
    }

    /**
     * Releases the shared receiver and the static callback. It does not touch the popup or the web
     * view.
     */
    @Override
    public void cleanUp() {
        Log.i("vmax", "cleanUp");

        if ((mOrientationChangeReceiver != null) && (mOrientationChangeReceiver.isRegistered())) {
            mOrientationChangeReceiver.unregister();
        }
        sBrowserCAllbackListener = null;
    }

    /**
     * The creative's web view. It is taken from the ad view by showExpandPopup or passed to
     * showBillboardAd, and injectJavaScript prefers it over the ad view's children.
     */
    private VmaxCustomWebview mAdChildView;
    private ImageView mBillBoardFrame;
    private ProgressBar mBillBoardrogressBar;
    private ImageView mBillBoardCloseBtn;


    /**
     * For frame ads, the click must come from the frame close view. Other ads compare against the
     * iv_close_button resource id. Both paths send the dismiss or collapse notice for the ad type
     * and then dismiss the popup.
     */
    @Override
    public void onClick(View v) {

        Log.i("vmax", "onClick");
        int id = v.getId();

        if (mAdView.isFrameAd()) {
            if (id == mBillBoardFrameClose.getId()) {

                if (mAdView.getUxType() != VmaxAdView.UX_BANNER) {

                    mAdView.willDismissAd();
                } else if (mAdView.getUxType() == VmaxAdView.UX_BANNER) {
                    mAdView.onAdCollapsedVmax();
                }
                dismissExpandView();

            }

        } else {
            if (id == mAdView.getContext().getResources().getIdentifier("iv_close_button", "id", mAdView.getContext().getPackageName())) {
                if (mAdView.getUxType() != VmaxAdView.UX_BANNER) {
                    mAdView.willDismissAd();
                } else if (mAdView.getUxType() == VmaxAdView.UX_BANNER) {
                    mAdView.onAdCollapsedVmax();
                }
                dismissExpandView();

            }
        }

    }

    /**
     * Shows a billboard, meaning a web view passed in by the caller, in a popup without the expand
     * notification or the background drawable. If the popup cannot be shown, it dismisses at once.
     * Otherwise it installs back-key handling, shows or hides the progress bar, schedules the
     * close button and settles the orientation.
     */
    public void showBillboardAd(WebView webview, boolean isOrientationSet) {
        if (mOrientationChangeReceiver != null) mOrientationChangeReceiver.unregister();
        mOrientationChangeReceiver = new OrientationBroadcastReceiver();
        mOrientationChangeReceiver.register(mAdView.getContext());
        mIsResize = false;
        mAdChildView = (VmaxCustomWebview) webview;
        final View layout = initnShowPopup(webview, -1, -1, true);

        if (layout == null) {
            dismissExpandView();
        } else {

            setBackKeyListnrToPopup();
            setBackKeyListnrToWebView();
            mBillBoardrogressBar = (ProgressBar) layout.findViewById(mAdView.getContext().getResources().getIdentifier("pb_billBoard_progress", "id", mAdView.getContext().getPackageName()));
            // Applies a hideBillBoardProgress request that came before this progress bar existed,
            // then clears it so the next billboard starts with its bar visible.
            if (mHidePogress) {
                mBillBoardrogressBar.setVisibility(View.GONE);
                mHidePogress = false;
            }

            if (!mAdView.isFrameAd()) {
                mBillBoardCloseBtn = (ImageView) layout.findViewById(mAdView.getContext().getResources().getIdentifier("iv_close_button", "id", mAdView.getContext().getPackageName()));
                // Frame ads already scheduled their close button inside initnShowPopup.
                setCloseDelaywrtHeader(webview);

            }

            //lock the orientation if it is set to specific orientation
            mIsOrientationSet = isOrientationSet;
            // A header orientation other than -1 is locked directly. With -1, a frame ad that has
            // only one frame drawable is locked to that frame's orientation; otherwise the ad
            // view's setPrevOrientation runs. Without a header wrapper, neither branch runs.
            if ((getHeaderWrapper() != null) && ((getHeaderWrapper().getHeaderOrientation(mAdView.getRequestedOrientation())) != -1)) {
                lockOrientation((getHeaderWrapper() != null) ? getHeaderWrapper().getHeaderOrientation(mAdView.getRequestedOrientation()) : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else if ((getHeaderWrapper() != null) && (getHeaderWrapper().getHeaderOrientation(mAdView.getRequestedOrientation())) == -1) {
                if (mAdView.isFrameAd()) {
                    if (mAdView.isLandFramePresent && !mAdView.isPortFramePresent) {
                        lockOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else if (!mAdView.isLandFramePresent && mAdView.isPortFramePresent) {
                        lockOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        mAdView.setPrevOrientation();
                    }
                } else {
                    mAdView.setPrevOrientation();
                }

            }

        }
    }


    /**
     * Acts only when both frame drawables exist. It picks the frame for the current configuration
     * and swaps the stored width and height if the orientation differs from the one in place when
     * the popup was built. An ad of 480 by 320 built in landscape becomes
     * adaptFrameOrientation(320, 480, portrait frame) after a turn to portrait.
     */
    public void adaptOrientation() {
        if ((mAdView.isLandFramePresent) && (mAdView.isPortFramePresent)) {

            if (mAdView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (mAdView.getContext().getResources().getConfiguration().orientation == current_orientation) {
                    adaptFrameOrientation(server_response_width, server_response_height, landscape_Frame);
                } else {
                    adaptFrameOrientation(server_response_height, server_response_width, landscape_Frame);
                }
            } else if (mAdView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (mAdView.getContext().getResources().getConfiguration().orientation == current_orientation) {
                    adaptFrameOrientation(server_response_width, server_response_height, portrait_Frame);
                } else {
                    adaptFrameOrientation(server_response_height, server_response_width, portrait_Frame);
                }
            }
        }
    }

    /**
     * Reapplies the frame layout for a new size through four posted runnables: the frame image,
     * the container, the web view and the close button. The container runnable reads scaledwidth
     * and scaledheight, which the frame runnable sets through scaleImage.
     */
    private void adaptFrameOrientation(final int t_server_width, final int t_server_height, final String frameName) {
        mBillBoardFrame.post(new Runnable() {

            @Override
            public void run() {
                try {
                    mBillBoardFrame.setImageResource(mAdView.getContext().getResources().getIdentifier(frameName, "drawable", mAdView.getContext().getPackageName()));
                } catch (Exception e) {
                    Log.i("vmax", "res excep : " + e);
                    e.printStackTrace();
                }

                // Ads 600 dp wide or more get padding on both sides, others on one side only. With
                // 50 dp padding, 640 by 480 scales the frame to 740 by 580, and 320 by 480 scales
                // it to 370 by 530.
                if (t_server_width >= 600) {
                    mBillBoardFrame = scaleImage(mBillBoardFrame, t_server_width + f_left + f_left, t_server_height + f_top + f_top);
                } else {
                    mBillBoardFrame = scaleImage(mBillBoardFrame, t_server_width + f_left, t_server_height + f_top);
                }

                int total_frameAd_width = Utility.convertDpToPixel(scaledwidth);
                int total_frameAd_height = Utility.convertDpToPixel(scaledheight);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(total_frameAd_width, total_frameAd_height);
                layoutParams.gravity = Gravity.CENTER;
                mBillBoardFrame.setLayoutParams(layoutParams);
            }
        });
        frameLayout.post(new Runnable() {

            @Override
            public void run() {
                int total_frameAd_width = Utility.convertDpToPixel(scaledwidth);
                int total_frameAd_height = Utility.convertDpToPixel(scaledheight);
                RelativeLayout.LayoutParams rellayoutParams = new RelativeLayout.LayoutParams(total_frameAd_width, total_frameAd_height);
                rellayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                frameLayout.setLayoutParams(rellayoutParams);
            }
        });

        adWebview.post(new Runnable() {

            @Override
            public void run() {
                // The web view keeps exactly the ad size and is centered, so the larger frame
                // shows around it.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Utility.convertDpToPixel(t_server_width), Utility.convertDpToPixel(t_server_height));
                layoutParams.gravity = Gravity.CENTER;
                adWebview.setLayoutParams(layoutParams);
            }
        });

        mBillBoardFrameClose.post(new Runnable() {

            @Override
            public void run() {
                // The 600 dp threshold used for the padding also selects the large or the small
                // close icon. Either one falls back to vmax_close_advertisement when its own
                // drawable is absent.
                if (t_server_width >= 600) {
                    if ((mAdView.isCloseFramePresent)) {
                        mBillBoardFrameClose.setImageResource(mAdView.getContext().getResources().getIdentifier("vmax_close_frame", "drawable", mAdView.getContext().getPackageName()));
                    } else {
                        mBillBoardFrameClose.setImageResource(mAdView.getContext().getResources().getIdentifier("vmax_close_advertisement", "drawable", mAdView.getContext().getPackageName()));
                    }
                } else {
                    if ((mAdView.isCloseSmallFramePresent)) {
                        mBillBoardFrameClose.setImageResource(mAdView.getContext().getResources().getIdentifier("vmax_close_small_frame", "drawable", mAdView.getContext().getPackageName()));
                    } else {

                        mBillBoardFrameClose.setImageResource(mAdView.getContext().getResources().getIdentifier("vmax_close_advertisement", "drawable", mAdView.getContext().getPackageName()));
                    }
                }


                FrameLayout.LayoutParams closelayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                closelayoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
                mBillBoardFrameClose.setLayoutParams(closelayoutParams);
                // Rescheduling restarts the header delay, so after a rotation the close button
                // follows the same visibility rules again.
                setCloseDelaywrtHeader((WebView) adWebview);

            }
        });

    }


    /**
     * Counts large and xlarge screen-size buckets as tablets; a bitwise mask extracts the size
     * bucket.
     */
    public boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Chooses the frame close view for frame ads and the layout's close button otherwise. With
     * custom close on, the button is just hidden. A negative header delay hides it but still
     * attaches the click listener. A zero or positive delay shows it with its listener after that
     * many seconds. Without a header wrapper the delay is 0.
     */
    private void setCloseDelaywrtHeader(final WebView webview) {
        int closeDealy = 0;
        if (mAdView.isFrameAd()) {
            if ((mShouldShowCloseBtn)) {
                closeDealy = ((getHeaderWrapper() != null) ? getHeaderWrapper().getCloseButtonDelay() : 0);
                if (closeDealy < 0) {
                    mBillBoardFrameClose.setVisibility(View.GONE);
                    mBillBoardFrameClose.setOnClickListener(this);
                } else {
                    webview.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mBillBoardFrameClose.setOnClickListener(MraidAdController.this);
                            mBillBoardFrameClose.setVisibility(View.VISIBLE);
                        }
                    }, closeDealy * ONE_SEC);
                }
            } else {
                mBillBoardFrameClose.setVisibility(View.GONE);
            }
        } else {
            if ((mShouldShowCloseBtn)) {
                closeDealy = ((getHeaderWrapper() != null) ? getHeaderWrapper().getCloseButtonDelay() : 0);
                if (closeDealy < 0) {
                    mBillBoardCloseBtn.setVisibility(View.GONE);
                    mBillBoardCloseBtn.setOnClickListener(this);
                } else {
                    webview.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mBillBoardCloseBtn.setOnClickListener(MraidAdController.this);
                            mBillBoardCloseBtn.setVisibility(View.VISIBLE);
                        }
                    }, closeDealy * ONE_SEC);
                }
            } else {
                mBillBoardCloseBtn.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Acts only when the ad view's first child is a VmaxCustomWebview. It moves that view out of
     * the ad view and into a popup of the given size. If the popup is shown, refresh is paused,
     * the progress bar hidden and the close button set from the custom-close flag. Orientation is
     * locked only when the header names one and the ad view asks for a specific orientation.
     */
    private void showExpandPopup(int width, int height) {
        if ((mAdView.getChildAt(0) instanceof VmaxCustomWebview)) {
            mAdChildView = (VmaxCustomWebview) mAdView.getChildAt(0);
            mAdView.removeViewAt(0);

            View layout = initnShowPopup(mAdChildView, width, height, false);

            if (layout == null) {
                dismissExpandView();
            } else {
                mAdView.pauseRefresh();
                ProgressBar progressBar = (ProgressBar) layout.findViewById(mAdView.getContext().getResources().getIdentifier("pb_billBoard_progress", "id", mAdView.getContext().getPackageName()));
                progressBar.setVisibility(View.GONE);

                //close button handling
                ImageView closeBtn;
                // For frame ads, initnShowPopup has just created mBillBoardFrameClose and
                // scheduled its delay. Here its visibility is set again from the custom-close
                // flag.
                if (mAdView.isFrameAd()) {
                    closeBtn = mBillBoardFrameClose;
                } else {
                    closeBtn = mBillBoardCloseBtn = (ImageView) layout.findViewById(mAdView.getContext().getResources().getIdentifier("iv_close_button", "id", mAdView.getContext().getPackageName()));

                }
                if ((mShouldShowCloseBtn)) {
                    closeBtn.setVisibility(View.VISIBLE);
                    closeBtn.setOnClickListener(this);
                } else {
                    closeBtn.setVisibility(View.GONE);
                }

                //lock the orientation if it is set to specific orientation
                if ((getHeaderWrapper() != null) && ((getHeaderWrapper().getHeaderOrientation(mAdView.getRequestedOrientation())) != -1) && mAdView.isSpecificOrientation()) {
                    lockOrientation((getHeaderWrapper() != null) ? getHeaderWrapper().getHeaderOrientation(mAdView.getRequestedOrientation()) : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            }
        }

    }

    /**
     * Recreated for each frame popup in initnShowPopup. onClick, the back-key listeners and the
     * close-delay logic all refer to it.
     */
    private ImageView mBillBoardFrameClose;


    /**
     * Builds the popup around the given view and returns its content view, or null if the host
     * activity is gone or showing fails. The ad type decides the web view params: a frame
     * interstitial uses the header size, any other interstitial wraps its content, and every other
     * type fills the parent. Frame ads are wrapped in a FrameLayout with a scaled frame image and
     * a close view. Width and height go to the popup: -1 fills the window, and positive pixel
     * values size a resize.
     */
    private View initnShowPopup(final View webView, int width, int height, boolean isBillboard) {
        adWebview = webView;
        // Expansion is announced only for a real expand; resizes and billboards skip it.
        if (!mIsResize && !isBillboard) {
            mAdView.onAdExpandVmax();
        }
        LayoutInflater inflater = (LayoutInflater) mAdView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = (RelativeLayout) inflater.inflate(mAdView.getContext().getResources().getIdentifier("vmax_billboard_layout", "layout", mAdView.getContext().getPackageName()), null);
        Rect rectf = new Rect();
        // Both calls measure the same view, since adWebview was just set to webView. Only the left
        // offset of its visible rect is used.
        webView.getLocalVisibleRect(rectf);
        adWebview.getLocalVisibleRect(rectf);
        final int OFFSET_X = rectf.left;
        final int OFFSET_Y = mAdView.getTop();

        RelativeLayout.LayoutParams params = null;
        if ((mAdView.getUxType() == VmaxAdView.UX_INTERSTITIAL)) {
            if (mAdView.isFrameAd()) {
                layout.setBackgroundColor(Color.parseColor("#CC000000"));

                screenConfig = mAdView.getContext().getResources().getConfiguration();

                server_response_width = (getHeaderWrapper() != null) ? getHeaderWrapper().getHeaderAdWidth() : 0;
                server_response_height = (getHeaderWrapper() != null) ? getHeaderWrapper().getHeaderAdHeight() : 0;
                current_orientation = mAdView.getContext().getResources().getConfiguration().orientation;
                DisplayMetrics metrics = new DisplayMetrics();
                ((Activity) mAdView.getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
                device_width = metrics.widthPixels;
                device_height = metrics.heightPixels;
                // The 50 dp padding is what the frame scaling and the 600 dp threshold add to the
                // ad size.
                f_left = 50;
                f_top = 50;

                // A header size of 0 in either dimension falls back to wrap-content params.
                if (server_response_width != 0 && server_response_height != 0) {
                    int dp_width_server = Utility.convertDpToPixel(server_response_width);
                    int dp_height_server = Utility.convertDpToPixel(server_response_height);
                    params = new RelativeLayout.LayoutParams(dp_width_server, dp_height_server);
                } else {
                    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                }
            } else {
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            }
        } else {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        }

        if (mAdView.isFrameAd()) {

            mBillBoardFrame = new ImageView(mAdView.getContext());
            mBillBoardFrameClose = new ImageView(mAdView.getContext());

            String currentFrame = null;
            int server_orientation = -1;
            if (getHeaderWrapper() != null) {
                server_orientation = getHeaderWrapper().getHeaderOrientation(mAdView.getRequestedOrientation());
            }
            // pick the frame for the server orientation, then for the current screen, then whichever exists
            if (server_orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && mAdView.isLandFramePresent) {
                currentFrame = landscape_Frame;
            } else if (server_orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && mAdView.isPortFramePresent) {
                currentFrame = portrait_Frame;
            } else if ((mAdView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    && (mAdView.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) && mAdView.isLandFramePresent) {
                currentFrame = landscape_Frame;
            } else if ((mAdView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                    && (mAdView.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) && mAdView.isPortFramePresent) {
                currentFrame = portrait_Frame;
            } else if ((mAdView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    && mAdView.isLandFramePresent) {
                currentFrame = landscape_Frame;
            } else if (mAdView.isPortFramePresent) {
                currentFrame = portrait_Frame;
            } else if (mAdView.isLandFramePresent) {
                currentFrame = landscape_Frame;
            }

            // If neither frame drawable is present, currentFrame stays null. Any failure while
            // setting the image is logged and ignored.
            try {
                mBillBoardFrame.setImageResource(mAdView.getContext().getResources().getIdentifier(currentFrame, "drawable", mAdView.getContext().getPackageName()));
            } catch (Exception e) {
                Log.i("vmax", "res excep : " + e);
                e.printStackTrace();
            }

            if (server_response_width >= 600) {
                mBillBoardFrame = scaleImage(mBillBoardFrame, server_response_width + f_left + f_left, server_response_height + f_top + f_top);

                if ((mAdView.isCloseFramePresent)) {
                    mBillBoardFrameClose.setImageResource(mAdView.getContext().getResources().getIdentifier("vmax_close_frame", "drawable", mAdView.getContext().getPackageName()));
                } else {
                    mBillBoardFrameClose.setImageResource(mAdView.getContext().getResources().getIdentifier("vmax_close_advertisement", "drawable", mAdView.getContext().getPackageName()));
                }
            } else {
                mBillBoardFrame = scaleImage(mBillBoardFrame, server_response_width + f_left, server_response_height + f_top);
                if ((mAdView.isCloseSmallFramePresent)) {
                    mBillBoardFrameClose.setImageResource(mAdView.getContext().getResources().getIdentifier("vmax_close_small_frame", "drawable", mAdView.getContext().getPackageName()));
                } else {
                    mBillBoardFrameClose.setImageResource(mAdView.getContext().getResources().getIdentifier("vmax_close_advertisement", "drawable", mAdView.getContext().getPackageName()));
                }

            }

            // The container takes the scaled frame's size, converted from dp to pixels.
            int total_frameAd_width = Utility.convertDpToPixel(scaledwidth);
            int total_frameAd_height = Utility.convertDpToPixel(scaledheight);

            mBillBoardFrame.setVisibility(View.VISIBLE);
            frameLayout = new FrameLayout(mAdView.getContext());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(total_frameAd_width, total_frameAd_height);
            layoutParams.gravity = Gravity.CENTER;
            mBillBoardFrame.setLayoutParams(layoutParams);

            frameLayout.addView(mBillBoardFrame);
            // The web view gets exactly the header ad size and is centered inside the larger
            // frame.
            int dp_width_server = Utility.convertDpToPixel(server_response_width);
            int dp_height_server = Utility.convertDpToPixel(server_response_height);
            FrameLayout.LayoutParams webViewLayoutParams = new FrameLayout.LayoutParams(dp_width_server, dp_height_server);
            webViewLayoutParams.gravity = Gravity.CENTER;
            adWebview.setLayoutParams(webViewLayoutParams);

            frameLayout.addView(adWebview);

            FrameLayout.LayoutParams closelayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            closelayoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
            mBillBoardFrameClose.setLayoutParams(closelayoutParams);

            // Added last, so FrameLayout draws the close view above the frame image and the web
            // view. setBackKeyListnrToWebView relies on this child order: frame image, web view,
            // close.
            frameLayout.addView(mBillBoardFrameClose);
            setCloseDelaywrtHeader((WebView) adWebview);
            RelativeLayout.LayoutParams rellayoutParams = new RelativeLayout.LayoutParams(total_frameAd_width, total_frameAd_height);
            rellayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            frameLayout.setLayoutParams(rellayoutParams);

            // Index 0 keeps the inflated layout's own children, such as the progress bar and the
            // close button, drawn above the ad.
            layout.addView(frameLayout, 0);
        } else {
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            webView.setLayoutParams(params);
            layout.addView(webView, 0);
        }

        // Created focusable so it receives key events. The MATCH_PARENT size set here is
        // overwritten just below by the requested width and height.
        mExpandView = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // Billboards are the only popups without the empty BitmapDrawable background.
        if (!isBillboard) {
            mExpandView.setBackgroundDrawable(new BitmapDrawable());
        }
        mExpandView.setWidth(width);
        mExpandView.setHeight(height);
        mExpandView.setOnDismissListener(this);
        // Lets the content view take focus in touch mode, so the back-key listener from
        // setBackKeyListnrToPopup can receive key events.
        mExpandView.getContentView().setFocusableInTouchMode(true);

        try {

            // If the host activity is gone or finishing, the ad is reported as dismissed and null
            // is returned; callers then run dismissExpandView.
            WeakReference<Activity> adParentActivityWeakRef = new WeakReference<Activity>((Activity) VmaxAdView.context);
            if ((adParentActivityWeakRef.get() == null)
                    || (adParentActivityWeakRef.get().isFinishing())) {
                Log.i("vmax", "Ad dismissed trying to show ad on finish of Activity.");
                mAdView.willDismissAd();
                return null;
            } else {
                Log.i("vmax", "WeakReference Activity.");
                ((Activity) VmaxAdView.context).findViewById(android.R.id.content).post(new Runnable() {
                    @Override
                    public void run() {
                        mExpandView.showAtLocation(layout, Gravity.CENTER, Utility.convertPixelsToDp(OFFSET_X), Utility.convertPixelsToDp(OFFSET_Y));
                    }
                });

            }
        } catch (Exception e) {
            Log.i("vmax", "WeakReference Exception ." + e.getMessage());
            mAdView.willDismissAd();
            return null;
        }

        // Returned before the posted show has run, so callers set up views that are not yet on
        // screen.
        return mExpandView.getContentView();
    }

    /**
     * The view's drawable must be a BitmapDrawable. The bitmap is stretched to exactly t_width by
     * t_height without keeping its aspect ratio. As a side effect scaledwidth and scaledheight
     * become those values; for 370 by 530 they end as 370 and 530. A new view is not created; the
     * same view is returned.
     */
    private ImageView scaleImage(ImageView view, int t_width, int t_height) {
        Drawable drawing = view.getDrawable();
        Bitmap bitmap = ((BitmapDrawable) drawing).getBitmap();

// Get current dimensions AND the desired bounding box

        scaledwidth = bitmap.getWidth();
        scaledheight = bitmap.getHeight();

        float xScale = (float) t_width / scaledwidth;
        float yScale = (float) t_height / scaledheight;

        float scale = (xScale <= yScale) ? xScale : yScale;

        Matrix matrix = new Matrix();

        matrix.postScale(scale, scale);

// Create a new bitmap of exactly the target size and convert it to a format
// understood by the ImageView

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, t_width, t_height, false);

        BitmapDrawable result = new BitmapDrawable(scaledBitmap);
        scaledwidth = scaledBitmap.getWidth();

        scaledheight = scaledBitmap.getHeight();
// Apply the scaled bitmap
        view.setImageDrawable(result);

        return view;
    }


    /**
     * On the popup root, every back-key press is consumed. It dismisses only while the close
     * control is visible, so back does nothing during the close delay or with custom close.
     * Resized popups skip the willDismissAd notice.
     */
    private void setBackKeyListnrToPopup() {
        Log.i("vmax", "setBackKeyListnrToPopup");
        if (mExpandView != null) {
            mExpandView.getContentView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean isConsumed = false;
                    if (((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN))) {

                        if (mAdView.isFrameAd()) {

                            if ((mBillBoardFrameClose != null) && (mBillBoardFrameClose.getVisibility() == View.VISIBLE)) {
                                if ((!mIsResize)) {
                                    mAdView.willDismissAd();
                                }
                                dismissExpandView();

                            }
                        } else {

                            // mBillBoardCloseBtn is only assigned on the billboard and expand
                            // paths, so this branch depends on one of them having run first.
                            if ((mBillBoardCloseBtn.getVisibility() == View.VISIBLE)) {
                                if ((!mIsResize)) {
                                    mAdView.willDismissAd();
                                }
                                dismissExpandView();

                            }

                        }
                        isConsumed = true;

                    } else {
                        Log.i("vmax", "dismiss");
                    }
                    return isConsumed;
                }
            });
        }
    }


    /**
     * Attaches the same back-key rule to the web view itself. For normal ads that is the root's
     * first child. For frame ads it is the second child of the frame container, after the frame
     * image. Banners report collapse instead of dismissal, and resized popups send neither notice.
     */
    public void setBackKeyListnrToWebView() {
        Log.i("vmax", "back key on webview");
        if (!mAdView.isFrameAd()) {
            if (mExpandView != null) {
                if (((ViewGroup) mExpandView.getContentView()).getChildAt(0) != null) {
                    ((ViewGroup) mExpandView.getContentView()).getChildAt(0).setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            boolean isConsumed = false;
                            if (((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN))) {
                                if (mBillBoardCloseBtn.getVisibility() == View.VISIBLE) {
                                    if ((!mIsResize)) {
                                        if ((mAdView.getUxType() != VmaxAdView.UX_BANNER)) {
                                            mAdView.willDismissAd();
                                        } else if ((!mIsResize && (mAdView.getUxType() == VmaxAdView.UX_BANNER))) {
                                            mAdView.onAdCollapsedVmax();
                                        }
                                    }
                                    dismissExpandView();
                                }
                                isConsumed = true;
                            }
                            return isConsumed;
                        }
                    });
                }
            }
        } else {
            if (mExpandView != null) {
                if (((ViewGroup) ((ViewGroup) mExpandView.getContentView()).getChildAt(0)).getChildAt(1) != null) {
                    ((ViewGroup) ((ViewGroup) mExpandView.getContentView()).getChildAt(0)).getChildAt(1).setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            boolean isConsumed = false;
                            if (((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN))) {
                                if ((mBillBoardFrameClose != null) && (mBillBoardFrameClose.getVisibility() == View.VISIBLE)) {
                                    if ((!mIsResize)) {
                                        if ((mAdView.getUxType() != VmaxAdView.UX_BANNER)) {
                                            mAdView.willDismissAd();
                                        } else if ((!mIsResize && (mAdView.getUxType() == VmaxAdView.UX_BANNER))) {
                                            mAdView.onAdCollapsedVmax();
                                        }
                                    }
                                    dismissExpandView();
                                }
                                isConsumed = true;
                            }
                            return isConsumed;
                        }
                    });
                }
            }
        }

    }

    /**
     * Hides the bar now if it exists, and also records the request for the next billboard that
     * creates one.
     */
    public void hideBillBoardProgress() {
        mHidePogress = true;
        if (mBillBoardrogressBar != null) {
            mBillBoardrogressBar.setVisibility(View.GONE);
        }
    }


    /**
     * Every popup dismissal, whichever path started it, runs through HandleCommandClose.
     */
    @Override
    public void onDismiss() {
        Log.i("vmax", "onDismiss");
        HandleCommandClose();
    }

    /**
     * Called back from the in-app browser. Without a back press the ad is closed as if its close
     * button had been tapped. With a back press the popup stays, the web view's back-key listener
     * is reattached, and a non-resized banner reports collapse.
     */
    @Override
    public void onCallBack(boolean isBackPressed) {
        Log.i("vmax", "onCallBack : " + isBackPressed);
        if ((!isBackPressed)) {
            if (mAdView.getUxType() != VmaxAdView.UX_BANNER) {
                mAdView.willDismissAd();
            } else if ((mAdView.getUxType() == VmaxAdView.UX_BANNER && !mIsResize)) {
                mAdView.onAdCollapsedVmax();
            }
            dismissExpandView();
        } else {
            setBackKeyListnrToWebView();
            if ((mAdView.getUxType() == VmaxAdView.UX_BANNER && !mIsResize)) {
                mAdView.onAdCollapsedVmax();
            }
        }
    }

    /**
     * Each step checks for null, so this can run before any popup exists. Dismissing the popup
     * triggers onDismiss and thus HandleCommandClose, and the orientation receiver is dropped.
     */
    public void dismissExpandView() {
        Log.i("vmax", "dismissExpandView");
        if (mExpandView != null) {
            mExpandView.dismiss();
        }
        if (mAdView != null)
            mAdView.dismissDummyPopupImmediat();
        if ((mOrientationChangeReceiver != null) && (mOrientationChangeReceiver.isRegistered())) {
            mOrientationChangeReceiver.unregister();
        }
    }


    /**
     * Tracks at most one click per ad view, using the isClickTracked flag and the view's
     * advertising id.
     */
    public void fireClickEvent(String mTrackingUrl) {
        Log.i("vmax", "mraidadcontroller fireClickEvent");
        if (mAdView != null) {
            Log.i("vmax", "mraidadcontroller fireClickEvent mAdView not null");
            if ((!mAdView.isClickTracked)) {
                mAdView.isClickTracked = true;
                ConnectionManager connectionManager = new ConnectionManager();
                connectionManager.fireClickTrackEvent(mAdView.mAdvertisingId, mTrackingUrl);
            }
        }

    }

    /**
     * On configuration changes, such as rotation, it sends the creative the display size in dp. On
     * KitKat and above the event is delayed by 200 ms.
     */
    public class OrientationBroadcastReceiver extends BroadcastReceiver {

        /**
         * Holds the context it registered with. It is non-null exactly while the receiver counts
         * as registered.
         */
        private Context mContext;

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The isRegistered check drops broadcasts that arrive after unregister has cleared
                // the context.
                if (isRegistered() && intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
                    DisplayMetrics metrics = mAdView.getContext().getResources().getDisplayMetrics();
                    final float width = Utility.convertPixelsToDp(metrics.widthPixels);
                    final float height = Utility.convertPixelsToDp(metrics.heightPixels);
                    if (Utility.isKitkatandAbove()) {
                        mAdView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fireChangeEventForProperty(MraidSizeChangeProperty.createWithSize(width, height));
                                Log.d("kitkat", "onreceive onrientation change wifth :" + width + "  height :" + height);
                            }
                        }, 200);

                    } else {
                        fireChangeEventForProperty(MraidSizeChangeProperty.createWithSize(width, height));
                    }
                }
            } catch (Exception e) {
            }
        }

        public boolean isRegistered() {
            return mContext != null;
        }

        /**
         * Registers once. A second call while registered does nothing, and any exception is
         * swallowed.
         */
        public void register(Context context) {
            try {
                if (!isRegistered()) {
                    mContext = context;
                    context.registerReceiver(this, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
                }
            } catch (Exception e) {
            }
        }

        /**
         * Unregisters through the same context that registered it, then clears it, so repeated
         * calls are harmless.
         */
        public void unregister() {
            try {
                if (isRegistered()) {
                    mContext.unregisterReceiver(this);
                    mContext = null;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Maps the functionName strings sent by the bridge script to commands. The strings are
     * compared exactly, so "usecustomclose" must be all lower case while the others use camel
     * case.
     */
    enum MraidJavascriptCommand {
        CLOSE("close"),
        EXPAND("expand"),
        USECUSTOMCLOSE("usecustomclose"),
        OPEN("open"),
        RESIZE("resize"),
        GET_RESIZE_PROPERTIES("getResizeProperties"),
        GET_EXPAND_PROPERTIES("getExpandProperties"),
        SET_RESIZE_PROPERTIES("setResizeProperties"),
        SET_EXPAND_PROPERTIES("setExpandProperties"),
        SET_ORIENTATION_PROPERTIES("setOrientationProperties"),
        GET_ORIENTATION_PROPERTIES("getOrientationProperties"),
        GET_PLACEMENT_TYPE("getPlacementType"),
        PLAY_VIDEO("playVideo"),
        STORE_PICTURE("storePicture"),
        GET_CURRENT_POSITION("getCurrentPosition"),
        GET_DEFAULT_POSITION("getDefaultPosition"),
        GET_MAX_SIZE("getMaxSize"),
        SUPPORTS("supports"),
        GET_SCREEN_SIZE("getScreenSize"),
        CREATE_CALENDAR_EVENT("createCalendarEvent"),
        UNSPECIFIED("");

        private MraidJavascriptCommand(String command) {
            this.mCommand = command;
        }

        private String mCommand;

        /**
         * Scans every value in declaration order. A null or unknown name matches none of them and
         * returns UNSPECIFIED, and so does an empty string, which is UNSPECIFIED's own wire value.
         */
        private static MraidJavascriptCommand fromString(String string) {
            for (MraidJavascriptCommand command : MraidJavascriptCommand.values()) {
                if (command.mCommand.equals(string)) {
                    return command;
                }
            }

            return UNSPECIFIED;
        }
    }

    /**
     * Created during instance initialization with the constructing thread's looper, so the
     * constructor must run on a thread that has a Looper. The Handler constructor throws
     * otherwise.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Relies on the header wrapper set up by invokeHeaderWrapper in the
                    // constructor. Any message other than 0 is consumed without effect.
                    invokeParser(msg.getData().getString("response"), getHeaderWrapper().getAllHeaders());
                    break;
            }

            return true;
        }
    });

}
