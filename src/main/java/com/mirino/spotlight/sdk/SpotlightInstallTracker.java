/*
 * Listens for the Play Store install-referrer broadcast and pulls the Spotlight impression id and
 * app key out of the referrer query string. The values it finds are stored in the shared SDK
 * preferences file, where other code can read them later.
 */
package com.mirino.spotlight.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.mirino.spotlight.sdk.utils.SpotlightLog;

import java.net.URLDecoder;

public class SpotlightInstallTracker extends BroadcastReceiver {
    public static final String REFERRER_IMPRESSION_ID = "spotlight_impression_id";
    public static final String REFERRER_APP_KEY = "spotlight_app_key";
    private static final String INTENT_INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            // A null action or null extras throws here. The outer catch logs it, so the receiver
            // never crashes.
            if (intent.getAction().equals(INTENT_INSTALL_REFERRER)) {
                Bundle extras = intent.getExtras();
                String referrer = extras.getString("referrer");
                SpotlightLog.d("Install Referrer: " + referrer);

                // Get referrer
                if (!TextUtils.isEmpty(referrer) && (referrer.contains(REFERRER_IMPRESSION_ID) || referrer.contains(REFERRER_APP_KEY))) {
                    String spotlightImpressionId = null, spotlightAppKey = null;
                    // The cheap `contains` check runs on the raw string first, and the string is
                    // decoded only when a key might be present.
                    referrer = URLDecoder.decode(referrer, "UTF-8");

                    // Take "spotlight_impression_id=abc&utm_source=x": it yields impression "abc"
                    // and ignores the second pair. If a key repeats, the later pair wins.
                    for (String keyValuePair : referrer.split("&")) {
                        String[] kv = keyValuePair.split("=");
                        // Pairs like "a=b=c" or "key=" split into 3 and 1 parts, so they are
                        // skipped. Empty values are never stored.
                        if (kv.length == 2) {
                            // The impression key has to match exactly. The app key only needs to
                            // end the name, so "x_spotlight_app_key" also matches.
                            if (kv[0].equals(REFERRER_IMPRESSION_ID))
                                spotlightImpressionId = kv[1];
                            else if (kv[0].endsWith(REFERRER_APP_KEY))
                                spotlightAppKey = kv[1];
                        }
                    }

                    if (spotlightImpressionId != null || spotlightAppKey != null) {
                        saveReferrer(context, spotlightImpressionId, spotlightAppKey);
                    }
                }
            }
        } catch (Exception e) {
            SpotlightLog.e("Error in install receiver: " + e.toString());
        }
    }

    /**
     * Writes only the non-null values and leaves any stored value alone for a key that is missing.
     * `apply` commits in the background.
     */
    private void saveReferrer(Context context, String spotlightImpressionId, String spotlightAppKey) {
        final SharedPreferences.Editor prefs = context.getSharedPreferences(Spotlight.SPOTLIGHT_PREFS, Context.MODE_PRIVATE).edit();
        if (spotlightImpressionId != null) {
            prefs.putString(REFERRER_IMPRESSION_ID, spotlightImpressionId);
        }

        if (spotlightAppKey != null) {
            prefs.putString(REFERRER_APP_KEY, spotlightAppKey);
        }

        prefs.apply();
    }
}
