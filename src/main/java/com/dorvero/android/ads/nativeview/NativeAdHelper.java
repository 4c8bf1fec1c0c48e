/*
 * Builds a native ad inside a caller's container view. The NativeAd either registers the container
 * itself, or the class inflates a local layout and fills it from the ad's JSON content.
 * attachNativeAd drives everything: it normalizes size-suffixed keys in the content, reads text
 * fields through getElementValue, inflates a feed or content-stream layout chosen by adType, and
 * starts DwnloadImg to fetch images off the main thread. View references and bitmaps are shared
 * fields that the background task's onPostExecute fills in later, so a layout must be bound before
 * its download finishes. registerClick then hands the inflated view and its call-to-action buttons
 * to the NativeAd, while a NativeViewListener hears of success or failure.
 */
package com.dorvero.android.ads.nativeview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.nativeads.NativeAd;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdHelper {
    private Context context;
    private VmaxAdView vmaxAdView;
    /**
     * Text and URL fields start empty and are overwritten by attachNativeAd from the normalized
     * content. A key missing from the content sets them to null.
     */
    private String title = "";
    private String rating = "";
    private String cta = "";
    private String iconUrl = "";
    private String description = "";
    private String largeImageUrl = "";
    /**
     * nativeJsonObject is the content taken from the NativeAd. customJSONObject is what
     * createJsonWithImageSize returns, and it is the only object getElementValue reads.
     */
    private JSONObject nativeJsonObject, customJSONObject;
    /**
     * Each is set by whichever registerAndShow method ran, then read by registerClick and
     * onPostExecute. The views of the other layout stay null.
     */
    private Button vmax_cta,vmax_cta_cs;
    private ImageView vmax_iv_icon,vmax_iv_icon_cs,vmax_iv_largeimg_cs;
    /**
     * Written by DwnloadImg on the background thread and applied to the image views in its
     * onPostExecute on the main thread.
     */
    private Bitmap mIcon_val,mLargeImg_val,imgBitmap;
    /**
     * Root of the inflated layout, set by the registerAndShow methods and registered with the
     * NativeAd by registerClick.
     */
    private View nativeView;
    /**
     * Set true by CallHttp when its GET request returns 200.
     */
    private boolean isImpressionLocked;
    /**
     * Copied from the VmaxAdView in the constructor and null when none is given. It selects the
     * layout in attachNativeAd and the image targets in onPostExecute.
     */
    private String adType;
    private NativeViewListener nativeViewListener;
    private NativeAd nativeAd;
    /**
     * Reflection state for the optional MediaView class. fbMediaView is the loaded class,
     * fbMediaViewAd is the MEDIA_VIEW value read from the content, and fbMediaClassFound records
     * whether loading and construction succeeded.
     */
    private Class fbMediaView = null;
    private Object fbMediaViewObject = null;
    private Object fbMediaViewAd = null;
    private RelativeLayout fbMediaLayout;
    private boolean fbMediaClassFound;

    /**
     * Captures the content and adType, then probes by reflection whether MediaView can be loaded
     * and built with this Context. Any failure, including a missing class, only clears the flag,
     * so Billboard ads fall back to plain image URLs.
     */
    public NativeAdHelper(Context context, NativeAd nativeAd,
                          VmaxAdView vmaxAdView) {
        this.nativeAd = nativeAd;
        this.context = context;
        this.nativeJsonObject = nativeAd.getContent();
        this.vmaxAdView = vmaxAdView;

        // Without a VmaxAdView, adType stays null. The switch on adType in attachNativeAd then
        // throws, and the catch there reports the failure through onAttachFailed.
        if(vmaxAdView!=null){
            adType = vmaxAdView.getAdType();
        }
        try{
            //Checks whether the Facebook MediaView class is present in the project and creates an instance of it
            fbMediaView = Class.forName("com.facebook.ads.MediaView");
            Constructor fbmedaiviewConst = fbMediaView.getConstructor(new Class[] { Context.class });
            fbMediaViewObject = fbmedaiviewConst.newInstance(context);
            fbMediaClassFound = true;
        }catch(Exception e){
            Log.i("vmax","NativeAdHelper check mediaview class exception: "+e.getMessage());
            fbMediaClassFound = false;
            fbMediaView = null;
            fbMediaViewObject = null;
        }

    }

    public void setNativeViewListener(NativeViewListener nativeViewListener) {
        this.nativeViewListener = nativeViewListener;
    }

    /**
     * Clears the container, then picks a path by the TYPE key. The carousel type and
     * APP_INSTALL_AD or CONTENT_AD let the NativeAd register the container itself. All other
     * content is rendered into an inflated layout, and success is reported before its images
     * download, so a later download error can still reach onAttachFailed after onAttachSuccess.
     */
    public void attachNativeAd(final ViewGroup containerView) {
        try {
            Log.i("vmax", "Inside attachNativeAd");
            if (containerView.getChildCount() > 0) {
                containerView.removeAllViews();
            }
            String tempadtype = null;
            if(nativeJsonObject!=null && nativeJsonObject.has("TYPE")){
                tempadtype = nativeJsonObject.getString("TYPE");
            }

            if(tempadtype != null && tempadtype.equals("Inmobi Carousel")) {
                Log.i("vmax", "Attach Inmobi Carousel");
                // The container is passed as both the parent and the interactive view, with no
                // separate list of click views.
                nativeAd.registerViewForInteraction(vmaxAdView,containerView,containerView,null);
                if (nativeViewListener != null)
                    nativeViewListener.onAttachSuccess();
            }
            else if(tempadtype != null && (tempadtype.equals("APP_INSTALL_AD") || tempadtype.equals("CONTENT_AD"))){
                // Same registration as the carousel path, except that the container is tagged
                // first.
                containerView.setTag("NativeAdHelper");
                nativeAd.registerViewForInteraction(vmaxAdView,containerView,containerView,null);
                if (nativeViewListener != null)
                    nativeViewListener.onAttachSuccess();
            } else {
                // Must run before any getElementValue call, which reads only customJSONObject;
                // before this assignment every lookup returns null.
                this.customJSONObject = createJsonWithImageSize(nativeJsonObject);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                LayoutInflater mInflator = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // This local variable shadows the nativeView field. The field is set inside the
                // registerAndShow methods and later used by registerClick.
                View nativeView = null;

                // The String casts throw ClassCastException if the content holds a non-string
                // under these keys. The outer catch reports it through onAttachFailed.
                title = (String) getElementValue("TITLE_TEXT");
                cta = (String) getElementValue("CALL_TO_ACTION");
                iconUrl = (String) getElementValue("ICON");

                // Banner inflates the feed layout with title, description, icon and button.
                // Billboard inflates the content-stream layout, which adds a large image or media
                // view. Any other adType leaves nativeView null.
                switch (adType) {
                    case "Banner":
                        description = (String) getElementValue("DESCRIPTION");
                        nativeView = mInflator.inflate(context.getResources()
                                        .getIdentifier("vmax_in_feed", "layout",
                                                context.getPackageName()),
                                null, false);
                        registerAndShowNewsFeed(nativeView);
                        break;
                    case "Billboard":
                        description = (String) getElementValue("DESCRIPTION");
                        // When DESCRIPTION is null or empty, REVIEW is used instead. For example,
                        // DESCRIPTION "" with REVIEW "Great app" shows "Great app".
                        if(description == null || (description != null && description.equals(""))){
                            Log.i("vmax","get review as description empty");
                            description = (String) getElementValue("REVIEW");
                        }

                        largeImageUrl = (String) getElementValue("LARGE_IMAGE");

                        // MEDIA_VIEW is looked up only when the MediaView class loaded in the
                        // constructor. Otherwise the value stays null and the image URLs are used.
                        if(fbMediaClassFound){
                            try{
                                fbMediaViewAd = getElementValue("MEDIA_VIEW");
                            }catch(Exception e){
                                fbMediaViewAd = null;
                            }

                        }else{
                            fbMediaViewAd = null;
                        }

                        if(fbMediaViewAd != null){
                            Log.i("vmax","get fb media image");
                        }else{
                            // Without a media view, the large image falls back in the order
                            // LARGE_IMAGE, COVER_IMAGE, SCREENSHOT. Each key is tried only when
                            // the previous result is null or empty.
                            if(largeImageUrl == null || (largeImageUrl != null && largeImageUrl.equals(""))){
                                Log.i("vmax","get cover image");
                                largeImageUrl = (String) getElementValue("COVER_IMAGE");
                            }

                            if(largeImageUrl == null || (largeImageUrl != null && largeImageUrl.equals(""))){
                                Log.i("vmax","get screenshot image");
                                largeImageUrl = (String) getElementValue("SCREENSHOT");
                            }
                        }

                        nativeView = mInflator.inflate(context.getResources()
                                        .getIdentifier("vmax_content_stream", "layout",
                                                context.getPackageName()),
                                null, false);
                        registerAndShowContentStream(nativeView);
                        break;
                    default:
                        break;
                }

                // The layout is added and success reported before any image arrives; DwnloadImg
                // fills the image views later.
                containerView.addView(nativeView, layoutParams);
                if (nativeViewListener != null)
                    nativeViewListener.onAttachSuccess();

                // Runs after the view is in the container, using the nativeView field and the
                // buttons bound by the registerAndShow method.
                registerClick();
            }
            } catch (Exception e) {
                e.printStackTrace();
                if (nativeViewListener != null)
                    nativeViewListener.onAttachFailed(adType, new NativeAdException("Error while attaching Native Ad"));
            }

    }

    /**
     * Looks up view ids by resource name at runtime, so the host app's layout must define them. A
     * name with no id leaves a null view, and the following setText throws into attachNativeAd's
     * catch.
     */
    private void registerAndShowNewsFeed(View nativeView){
        this.nativeView = nativeView;
        TextView vmax_tv_desc = (TextView) (nativeView
                .findViewById(context.getResources().getIdentifier(
                        "vmax_tv_desc", "id", context.getPackageName())));
        TextView vmax_tv_title = (TextView) (nativeView
                .findViewById(context.getResources().getIdentifier(
                        "vmax_tv_title", "id", context.getPackageName())));
        vmax_iv_icon = (ImageView) (nativeView
                .findViewById(context.getResources().getIdentifier(
                        "vmax_iv_icon", "id", context.getPackageName())));
        vmax_cta = (Button) (nativeView.findViewById(context.getResources()
                .getIdentifier("vmax_cta", "id", context.getPackageName())));

        vmax_tv_title.setText(title);
        vmax_tv_desc.setText(description);
        // Passing a single URL makes DwnloadImg fetch the icon only.
        getImg(new String[]{iconUrl});
        vmax_cta.setText(cta);

    }

    /**
     * Binds the content-stream layout. fbMediaLayout and the large image view are kept in fields
     * because onPostExecute decides later which of them to fill.
     */
    private void registerAndShowContentStream(View nativeView){
        this.nativeView = nativeView;
        TextView vmax_tv_title_cs = (TextView) (nativeView
                .findViewById(context.getResources().getIdentifier(
                        "vmax_tv_title_cs", "id", context.getPackageName())));
        vmax_iv_icon_cs = (ImageView) (nativeView
                .findViewById(context.getResources().getIdentifier(
                        "vmax_iv_icon_cs", "id", context.getPackageName())));
        vmax_cta_cs = (Button) (nativeView.findViewById(context.getResources()
                .getIdentifier("vmax_cta_cs", "id", context.getPackageName())));
        vmax_iv_largeimg_cs = (ImageView) (nativeView
                .findViewById(context.getResources().getIdentifier(
                        "vmax_iv_largeimg_cs", "id", context.getPackageName())));
        fbMediaLayout = (RelativeLayout) (nativeView
                .findViewById(context.getResources().getIdentifier(
                        "fb_media_view", "id", context.getPackageName())));
        TextView vmax_tv_desc_cs = (TextView) (nativeView
                .findViewById(context.getResources().getIdentifier(
                        "vmax_tv_desc_cs", "id", context.getPackageName())));

        vmax_tv_title_cs.setText(title);

        // With a media view, only the icon is fetched. Otherwise the two-element array makes
        // DwnloadImg also fetch the large image.
        if(fbMediaClassFound && fbMediaViewAd != null)
            getImg(new String[]{iconUrl});
        else
            getImg(new String[]{iconUrl,largeImageUrl});
        vmax_cta_cs.setText(cta);
        vmax_tv_desc_cs.setText(description);
    }

    /**
     * Starts the download asynchronously and returns before any image is fetched. A failure to
     * start is only logged.
     */
    private void getImg(String[] imageUrls) {
        DwnloadImg dwl;
        try {
            dwl = new DwnloadImg();
            dwl.execute(imageUrls);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills generic keys from size-suffixed ones when the generic key is absent: ICON from
     * ICON_80x80 (checked first) or ICON_48x48, LARGE_IMAGE from LARGE_IMAGE_1200x627, and
     * CALL_TO_ACTION from BUTTON_LABEL. temp_json refers to the passed object, so the puts and
     * removes change it in place and the same reference is returned.
     */
    private JSONObject createJsonWithImageSize(final JSONObject nativeJsonObject) {
        JSONObject temp_json = nativeJsonObject;

        if (nativeJsonObject != null) {
            try {
                if (!nativeJsonObject.has("ICON")) {
                    // For example, content with a non-empty ICON_80x80 and no ICON gains ICON with
                    // that value and ICON_HEIGHT and ICON_WIDTH of "80", then loses ICON_80x80. An
                    // empty value gives empty sizes instead.
                    if (nativeJsonObject.has("ICON_80x80")) {
                        try {
                            temp_json.put("ICON",
                                    nativeJsonObject.getString("ICON_80x80"));
                            if(nativeJsonObject.getString("ICON_80x80")!=null && !nativeJsonObject.getString("ICON_80x80").equals("")) {
                                temp_json.put("ICON_HEIGHT", "80");
                                temp_json.put("ICON_WIDTH", "80");
                            } else {
                                temp_json.put("ICON_HEIGHT", "");
                                temp_json.put("ICON_WIDTH", "");
                            }
                            temp_json.remove("ICON_80x80");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (nativeJsonObject.has("ICON_48x48")) {
                        try {
                            temp_json.put("ICON",
                                    nativeJsonObject.getString("ICON_48x48"));
                            if(nativeJsonObject.getString("ICON_48x48")!=null && !nativeJsonObject.getString("ICON_48x48").equals("")) {
                                temp_json.put("ICON_HEIGHT", "48");
                                temp_json.put("ICON_WIDTH", "48");
                            } else {
                                temp_json.put("ICON_HEIGHT", "");
                                temp_json.put("ICON_WIDTH", "");
                            }
                            temp_json.remove("ICON_48x48");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // If LARGE_IMAGE_1200x627 is also absent, getString throws before any put. The
                // exception is dropped, so no LARGE_IMAGE key is added.
                if (!nativeJsonObject.has("LARGE_IMAGE")) {
                    try {
                        temp_json.put("LARGE_IMAGE",
                                nativeJsonObject.getString("LARGE_IMAGE_1200x627"));
                        if(nativeJsonObject.getString("LARGE_IMAGE_1200x627")!=null && !nativeJsonObject.getString("LARGE_IMAGE_1200x627").equals("")) {
                            temp_json.put("LARGE_IMAGE_HEIGHT", "627");
                            temp_json.put("LARGE_IMAGE_WIDTH", "1200");
                        } else {
                            temp_json.put("LARGE_IMAGE_HEIGHT", "");
                            temp_json.put("LARGE_IMAGE_WIDTH", "");
                        }
                        temp_json.remove("LARGE_IMAGE_1200x627");
                    } catch (JSONException e) {

                    }
                }
                // A missing BUTTON_LABEL likewise throws before the put, so CALL_TO_ACTION stays
                // absent and getElementValue returns null for it.
                if (!nativeJsonObject.has("CALL_TO_ACTION")) {
                    try {
                        temp_json.put("CALL_TO_ACTION",
                                nativeJsonObject.getString("BUTTON_LABEL"));
                        temp_json.remove("BUTTON_LABEL");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return temp_json;
    }

    /**
     * Downloads the icon, and optionally the large image, on a background thread into the outer
     * bitmap fields, then applies them to the bound views on the main thread.
     */
    private class DwnloadImg extends AsyncTask<String[], Void, Void> {
        private NativeAdException nativeAdException;

        @Override
        protected Void doInBackground(String[]... params) {
            URL logoUrl, largeImgUrls;
            InputStream iconStream = null, largeImgStream = null;

            try {
                String[] imgUrlArray = params[0];
                // A one-element array means the icon only. Any longer array uses just its first
                // two entries, as the icon and large image URLs.
                if(imgUrlArray.length==1){
                    String imgUrl = imgUrlArray[0];
                    // A URL that is null or fails the Patterns.WEB_URL match is skipped without
                    // raising an error.
                    if (imgUrl != null
                            && Patterns.WEB_URL.matcher(imgUrl).matches()) {
                        logoUrl = new URL(imgUrl);
                        // decodeStream returns null for data it cannot decode, and a null icon
                        // later stops onPostExecute from applying anything.
                        mIcon_val = BitmapFactory
                                .decodeStream(iconStream = logoUrl.openConnection()
                                        .getInputStream());
                    }
                }else{
                    String imgUrl = imgUrlArray[0];
                    String largeImgUrl = imgUrlArray[1];
                    if (imgUrl != null
                            && Patterns.WEB_URL.matcher(imgUrl).matches()) {
                        logoUrl = new URL(imgUrl);
                        mIcon_val = BitmapFactory
                                .decodeStream(iconStream = logoUrl.openConnection()
                                        .getInputStream());
                    }
                    if (largeImgUrl != null
                            && Patterns.WEB_URL.matcher(largeImgUrl)
                            .matches()) {
                        largeImgUrls = new URL(largeImgUrl);
                        mLargeImg_val = BitmapFactory
                                .decodeStream(largeImgStream = largeImgUrls.openConnection()
                                        .getInputStream());
                    }
                }


            } catch (Exception e) {
                // This runs on the background thread, so the failure is kept for onPostExecute,
                // which reports it to the listener's onAttachFailed on the main thread.
                if (nativeViewListener != null) {
                    // Recorded only when a listener is set at this moment.
                    nativeAdException = new NativeAdException(
                            "Error while downloading Image");
                }
                e.printStackTrace();
            } finally {
                // Both streams are closed whether decoding succeeded or not. Since one try covers
                // both downloads, an icon failure skips the large image entirely.
                try {
                    if (iconStream != null)
                        iconStream.close();
                    if (largeImgStream != null)
                        largeImgStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread. A recorded download error reaches the listener even though
            // attachNativeAd already reported success.
            if (nativeAdException != null && nativeViewListener != null)
                nativeViewListener.onAttachFailed(adType,nativeAdException);

            try{
                // Nothing is applied unless the icon decoded, so for Billboard a missing icon also
                // leaves the large image and media view unplaced.
                if(mIcon_val !=null){
                    switch (adType){
                        case "Banner":
                            vmax_iv_icon.setImageBitmap(mIcon_val);
                            break;
                        case "Billboard":
                            vmax_iv_icon_cs.setImageBitmap(mIcon_val);

                            // The MEDIA_VIEW object is added as a RelativeLayout,
                            // setAutoplay(true) is invoked by reflection, and the layout is shown.
                            // Any failure here is swallowed, and the large image is not used in
                            // its place.
                            if(fbMediaViewAd != null && fbMediaLayout != null){
                                try{
                                    Log.i("vmax","add fb media view to layout");
                                    fbMediaLayout.addView((RelativeLayout) fbMediaViewAd);
                                    Class[] params = new Class[]{boolean.class};
                                    Method method = fbMediaView.getDeclaredMethod("setAutoplay", params);
                                    method.invoke(fbMediaViewAd,true);
                                    fbMediaLayout.setVisibility(View.VISIBLE);
                                }catch(Exception e){

                                }

                            }else{
                                // If the large image was absent or failed to decode, mLargeImg_val
                                // is null, and the view is made visible with no image.
                                vmax_iv_largeimg_cs.setImageBitmap(mLargeImg_val);
                                vmax_iv_largeimg_cs.setVisibility(View.VISIBLE);
                            }
                            break;
                    }
                }


            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /* Returns the value stored under the given key in the ad content, or null */
    private Object getElementValue(String KEY_NAME) {
        // Reads only customJSONObject, so every key returns null until createJsonWithImageSize has
        // run. A key holding JSON null yields JSONObject.NULL, not null, which the String casts in
        // attachNativeAd reject.
        Object value = null;
        if (customJSONObject != null) {
            if (customJSONObject.has(KEY_NAME)) {
                try {
                    value = customJSONObject.get(KEY_NAME);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    /* HTTP GET call; marks the impression as locked on a 200 response */

    private class CallHttp extends AsyncTask<String, String, String> {

        /**
         * Sends the GET on a background thread and sets isImpressionLocked only on a 200 response.
         * Other codes and exceptions leave the flag as it was, and the task always returns null.
         */
        @Override
        protected String doInBackground(String... args) {
            URL url;
            HttpURLConnection urlConnection = null;
            int response;

            try {
                Log.i("vmax", "doInBackground of HandleHttpTask");
                url = new URL(args[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
                response = urlConnection.getResponseCode();

                if (response == HttpURLConnection.HTTP_OK) {
                    isImpressionLocked = true;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

    }

    /**
     * Collects whichever call-to-action buttons the registerAndShow methods bound and passes them
     * as click views, with the nativeView field as both container and view. The field is null
     * until a layout has been inflated, and the ViewGroup cast needs a layout root that is a
     * ViewGroup; any failure is only logged.
     */
    public void registerClick(){
        try{
            List<View> listOfView = new ArrayList<View>();
            if(vmax_cta != null)
                listOfView.add(vmax_cta);
            if(vmax_cta_cs != null)
                listOfView.add(vmax_cta_cs);
            if(nativeAd != null)
                nativeAd.registerViewForInteraction(vmaxAdView,(ViewGroup)nativeView,nativeView,listOfView);

        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
