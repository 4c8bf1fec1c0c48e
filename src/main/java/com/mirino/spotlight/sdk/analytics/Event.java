/*
 * The base class for events: a named event type, an optional string payload and the creation time
 * in whole seconds. Its fields and constructor are package-private, so subclasses in this package
 * use them directly.
 */
package com.mirino.spotlight.sdk.analytics;

import java.util.Date;

public class Event {
    String mData;
    EVENT_NAME mEventName;
    long mEventTime;

    Event(EVENT_NAME eventName) {
        this.mEventName = eventName;

        // set event time
        Date date = new Date();
        // Milliseconds are cut to whole seconds, for example 1234567890123 ms gives 1234567890.
        mEventTime = date.getTime()/1000;
    }

    public String getEventName() {
        // Returns the enum's wire name, for example "clicked", not the constant name.
        return mEventName.toString();
    }

    public EVENT_NAME getEvent() {
        return mEventName;
    }

    public String getEventTime() {
        return String.valueOf(mEventTime);
    }

    public String getData() {
        return mData;
    }

    public void setData(String data) {
        this.mData = data;
    }

    public enum EVENT_NAME {
        // App events
        AppOpen("app_open"),
        AppExit("app_exit"),
        AppInstall("app_install"),
        AppUninstall("app_uninstall"),

        // Ad Events
        AdShown("shown"),
        AdClicked("clicked"),
        AdDismissed("dismissed"),

        // Server Ad Events
        AdRequest("ad_request"),
        AdDownloaded("ad_asset_downloaded"),
        AdNotFound("ad_not_found"),
        AdFound("ad_found"),

        // User answer ad
        AdAnswer("ad_answer");

        private String name;

        /**
         * Each constant carries the string sent in reports, which `toString` returns.
         */
        EVENT_NAME(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
