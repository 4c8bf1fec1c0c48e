package com.app.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import com.app.pokktsdk.util.Logger;

/**
 * Talks to the offer server: a form POST whose reply body is returned as text.
 */
public class HttpProcess {

	/** Posts the pairs form-encoded; returns the body, or "-1" when the server can't be reached. */
	public static String postDataOnServerPOST(String url, List<NameValuePair> nameValuePairs) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(URLEncodedUtils.format(nameValuePairs, "UTF-8").getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; in != null && (n = in.read(buffer)) != -1;)
				body.write(buffer, 0, n);
			connection.disconnect();
			return body.toString("UTF-8");
		} catch (Exception e) {
			Logger.e("postDataOnServerPOST " + url + " failed: " + e);
			return "-1";
		}
	}
}
