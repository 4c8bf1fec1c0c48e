package com.tellalin.unity;

import android.os.AsyncTask;

import com.app.network.HttpProcess;
import com.app.pokktsdk.util.Logger;
import com.app.util.comman;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One call to the offer server for a Unity operation, made as the offerwall checks a transaction:
 * the request goes encoded as "fields", the answer comes back encoded, and Unity hears
 * "<Operation>Completed" or "<Operation>Failed" with the server's message.
 */
class ServerOperation extends AsyncTask<String, Void, String>
{
    private final String operation;
    private final JSONObject request;

    ServerOperation(String operation, JSONObject request) {
        this.operation = operation;
        this.request = request;
    }

    @Override
    protected String doInBackground(String... params) {
        String url = "https://www.coinsdk.example/mobile/" + operation + "?fields=";
        Logger.d("request " + operation + " " + request);
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("fields", comman.getEncodedValue(request.toString())));
        return HttpProcess.postDataOnServerPOST(url, nameValuePairs);
    }

    @Override
    protected void onPostExecute(String data) {
        String status = "";
        String message = "Problem connecting to the internet. Please Check your Internet connection.";
        if (!data.equals("-1")) {
            try {
                JSONObject reply = new JSONObject(comman.getDecodedValue(data));
                status = reply.getString("status");
                message = reply.getString("message");
                if (status.equals("1")) {
                    completed(reply);
                }
            } catch (JSONException e) {
                message = "Unreadable answer from the server";
            }
        }
        String result = status.equals("1") ? "Completed" : "Failed";
        TellalinNativeExtension.NotifyUnity(Character.toUpperCase(operation.charAt(0)) + operation.substring(1) + result, message);
    }

    /** Keeps what a successful answer brings; most operations need nothing of it. */
    protected void completed(JSONObject reply) throws JSONException {
    }
}
