/*
 * Exposes ad actions to the ad page's JavaScript. Each method reports an ad event carrying the
 * current impression id through the activity interface, then dismisses the ad. `openGooglePlay`
 * also sends the user to the store listing. On Android these annotated methods are called on a
 * WebView background thread, not the UI thread.
 */
package com.mirino.spotlight.sdk.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mirino.spotlight.sdk.analytics.AdEvent;
import com.mirino.spotlight.sdk.analytics.Event;

public class JavascriptInterface {

    public static final String JS_INTERFACE_OBJECT = "spotlight";
    private Context mContext;
    private AdActivityInterface mAdActivityInterface;

    public JavascriptInterface(AdActivityInterface adActivityInterface) {
        // The activity is kept as the context used to launch the store intent.
        mContext = adActivityInterface.getActivity();
        mAdActivityInterface = adActivityInterface;
    }

    @android.webkit.JavascriptInterface
    public void openGooglePlay(String packageName) {
        //  Ad Event
        AdEvent clickEvent = AdEvent.create(Event.EVENT_NAME.AdClicked, mAdActivityInterface.getAdImpressionId());
        mAdActivityInterface.reportAdEvent(clickEvent);

        // `setPackage` limits the view intent to the Play Store app.
        Intent myIntent = new Intent(Intent.ACTION_VIEW);
        myIntent.setPackage("com.android.vending");

        String uri = "market" + "://details?id=" + packageName;
        if (mAdActivityInterface.getInstallReferrer() != null) {
            uri += "&referrer=" + mAdActivityInterface.getInstallReferrer();
        }
        myIntent.setData(Uri.parse(uri));

        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        // Passes false, so the dismissal counts as not done by the user. The ad is closed before
        // the store opens.
        mAdActivityInterface.dismissAd(false);
        mContext.startActivity(myIntent);
    }

    @android.webkit.JavascriptInterface
    public void dismissAd() {
        //  Ad Event
        AdEvent dismissEvent = AdEvent.create(Event.EVENT_NAME.AdDismissed, mAdActivityInterface.getAdImpressionId());
        mAdActivityInterface.reportAdEvent(dismissEvent);

        // Passes true, marking this as a dismissal by the user.
        mAdActivityInterface.dismissAd(true);
    }

    @android.webkit.JavascriptInterface
    public void answerAd(String answer) {
        //  Ad Event
        AdEvent answerEvent = AdEvent.create(Event.EVENT_NAME.AdAnswer, mAdActivityInterface.getAdImpressionId());
        // Whatever string the page passes goes into the event's data unchanged.
        answerEvent.setData(answer);
        mAdActivityInterface.reportAdEvent(answerEvent);

        mAdActivityInterface.dismissAd(false);
    }
}
