/*
 * Posts a URL-encoded form and wraps the status, message, content type and body into an Apache
 * BasicHttpResponse, so callers read the reply through the HttpResponse API. The body is read
 * fully into memory before the finally block disconnects, so the returned entity stays readable
 * afterwards. Errors while connecting or reading propagate to the caller.
 */
package com.greedygame.android.ads_native;

import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * The agent's HTTP client: posts a form (UTF-8) over HttpURLConnection and hands the answer back
 * as an HttpResponse with its status line and body.
 */
public class NetworkHandler {

	Context context = null;

	public NetworkHandler(Context _context)
	{
		context = _context;
	}

	public HttpResponse post(String url, List<NameValuePair> form) throws Exception
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(URLEncodedUtils.format(form, "UTF-8").getBytes("UTF-8"));
			out.close();
			int status = connection.getResponseCode();
			// A status of 400 or more is read from the error stream, which can be null; that case
			// becomes an empty body.
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			// Buffering into a byte array here is what keeps the body usable after disconnect
			// below.
			ByteArrayEntity entity = new ByteArrayEntity(in == null ? new byte[0] : EntityUtils.toByteArray(new InputStreamEntity(in)));
			entity.setContentType(connection.getContentType());
			BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, connection.getResponseMessage());
			response.setEntity(entity);
			return response;
		} finally {
			// Runs on success and on any exception, so the connection is released either way.
			connection.disconnect();
		}
	}
}
