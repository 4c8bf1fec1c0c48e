/*
 * A plain holder for one installed app's name, package and version, with conversion to a JSON
 * object.
 */
package com.mirino.spotlight.sdk.analytics;

import com.mirino.spotlight.sdk.utils.SpotlightLog;

import org.json.JSONException;
import org.json.JSONObject;

public class InstalledApp {
    public String appName;
    public String packageName;
    public int versionCode;
    public String versionName;

    /**
     * Writes the keys "name", "package", "version_code" and "version_name". Returns null if the
     * JSON cannot be built.
     */
    public JSONObject toJson() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("name", appName);
            json.put("package", packageName);
            json.put("version_code", versionCode);
            json.put("version_name", versionName);
        } catch (JSONException e) {
            SpotlightLog.e("Failed generating json");
            json = null;
        }
        return json;
    }
}
