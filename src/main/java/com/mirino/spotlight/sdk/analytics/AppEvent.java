/*
 * An app-level event that can turn itself into JSON for reporting. It is built only through
 * `create`.
 */
package com.mirino.spotlight.sdk.analytics;

import com.mirino.spotlight.sdk.utils.SpotlightLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AppEvent extends Event {

    private AppEvent(EVENT_NAME eventName) {
        super(eventName);
    }

    public static AppEvent create(EVENT_NAME eventName) {
        return new AppEvent(eventName);
    }

    /**
     * Builds {"name", "user_time", "value"}, leaving out "value" when the data is null. Returns
     * null if the JSON cannot be built.
     */
    public JSONObject toJson() {
        JSONObject event = null;
        try {
            event = new JSONObject();
            event.put("name", getEventName());
            event.put("user_time", getEventTime());
            if (getData() != null)
                event.put("value", getData());
        } catch (JSONException e) {
            SpotlightLog.e("Error in constructing json");
            event = null;
        }
        return event;
    }

    @Override
    public String toString() {
        // The enum's `toString` gives the wire name, for example "Event : app_open".
        return String.format("Event : %s", mEventName);
    }
}
