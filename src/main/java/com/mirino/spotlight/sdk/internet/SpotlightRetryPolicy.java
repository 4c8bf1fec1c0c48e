package com.mirino.spotlight.sdk.internet;

import com.android.volley.DefaultRetryPolicy;

/**
 * Asking for an ad is not retried: a second GetAd would make a second impression.
 */
public class SpotlightRetryPolicy extends DefaultRetryPolicy {
    private static final int TIMEOUT_MS = 10000;

    public SpotlightRetryPolicy() {
        super(TIMEOUT_MS, 0, DEFAULT_BACKOFF_MULT);
    }
}
