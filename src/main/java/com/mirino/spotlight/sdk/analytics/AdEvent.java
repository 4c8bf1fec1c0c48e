/*
 * An event tied to one ad impression. The private constructor means it can only be built through
 * `create`, which sets the impression id.
 */
package com.mirino.spotlight.sdk.analytics;

public class AdEvent extends Event {
    private String mImpressionId;

    private AdEvent(EVENT_NAME eventName) {
        super(eventName);
    }

    /**
     * A null impression id is stored as-is.
     */
    public static AdEvent create(EVENT_NAME eventName, String impressionId) {
        AdEvent adEvent = new AdEvent(eventName);
        adEvent.setImpressionId(impressionId);
        return adEvent;
    }

    public String getImpressionId() {
        return mImpressionId;
    }

    public void setImpressionId(String impressionId) {
        this.mImpressionId = impressionId;
    }
}
