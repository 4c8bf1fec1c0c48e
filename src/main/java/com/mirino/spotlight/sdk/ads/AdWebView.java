package com.mirino.spotlight.sdk.ads;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The web view an ad bundle runs in: JavaScript and file access on, and the page's "spotlight"
 * object bound to the hosting activity.
 */
public class AdWebView extends WebView {

    public AdWebView(Context context) {
        super(context);
    }

    public AdWebView init(AdActivityInterface adActivityInterface) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        addJavascriptInterface(new JavascriptInterface(adActivityInterface), JavascriptInterface.JS_INTERFACE_OBJECT);
        return this;
    }
}
