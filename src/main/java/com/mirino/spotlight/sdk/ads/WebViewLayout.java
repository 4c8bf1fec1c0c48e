/*
 * A relative layout that wraps a single ad web view. Its constructors only build the layout.
 * `init` must be called before `loadUrl`, because it creates the web view, fills the parent with
 * it and wires it to the activity interface.
 */
package com.mirino.spotlight.sdk.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class WebViewLayout extends RelativeLayout {
    private AdWebView mWebView;
    private Context mContext;
    private AdActivityInterface mAdActivityInterface;

    public WebViewLayout(Context context) {
        super(context);
    }

    public WebViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns this, so it can be chained after construction. Calling it twice adds a second web
     * view.
     */
    public WebViewLayout init(AdActivityInterface adActivityInterface) {
        mAdActivityInterface = adActivityInterface;
        mContext = mAdActivityInterface.getActivity();
        mWebView = new AdWebView(mContext).init(mAdActivityInterface);
        mWebView.setScrollContainer(false);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The web view already fills its parent; this rule pins it to the bottom edge as well.
        params.addRule(ALIGN_PARENT_BOTTOM);
        mWebView.setLayoutParams(params);
        addView(mWebView);
        return this;
    }

    /**
     * Throws a NullPointerException if `init` has not been called, since the web view is null
     * until then.
     */
    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }
}
