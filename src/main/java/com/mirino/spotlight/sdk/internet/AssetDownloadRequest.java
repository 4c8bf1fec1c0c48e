/*
 * A Volley request that downloads a zipped ad, unpacks it on disk and hands the extracted folder's
 * absolute path to its success listener. parseNetworkResponse writes the body to a uniquely named
 * zip in a spotlight_ads cache folder, extracts it with Decompress and deletes the zip. Any write
 * or unzip failure becomes a Volley error; otherwise deliverResponse passes the path on.
 */
package com.mirino.spotlight.sdk.internet;

import android.content.Context;
import android.os.Environment;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.mirino.spotlight.sdk.utils.Decompress;
import com.mirino.spotlight.sdk.utils.Toolkit;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class AssetDownloadRequest extends Request<String> {
    private static final String DEFAULT_CACHE_DIR = "spotlight_ads";
    private Response.Listener<String> mListener;
    private Context mContext;

    /**
     * Leaves the context and success listener unset; only the four-argument constructor sets them.
     */
    public AssetDownloadRequest(int method, String url, Response.ErrorListener listener) {
        super(method, url, listener);
    }

    public AssetDownloadRequest(Context context, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        //A GET request to download the ad file from cloud
        super(Method.GET, url, errorListener);
        mContext = context;
        mListener = listener;
        // The response is not stored in Volley's cache, so each request downloads the zip again.
        setShouldCache(false);
    }


    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // The external cache is chosen only when the app holds the write-storage permission and
        // external storage is mounted; otherwise the internal cache folder is used.
        boolean isExternalStorageAvailable = false;
        String externalStorageState = Environment.getExternalStorageState();
        if (Toolkit.checkAppHasPermission(mContext, "android.permission.WRITE_EXTERNAL_STORAGE")
                && Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
            isExternalStorageAvailable = true;
        }

        File fileDownloadDirectory = new File(mContext.getExternalCacheDir(), DEFAULT_CACHE_DIR);
        if (!isExternalStorageAvailable) {
            fileDownloadDirectory = new File(mContext.getCacheDir(), DEFAULT_CACHE_DIR);
        }
        if (!fileDownloadDirectory.exists()) {
            fileDownloadDirectory.mkdirs();
        }

        // One fresh UUID names both the zip and its extraction folder, for example ad_<uuid>.zip
        // and ad_<uuid>, so parallel downloads do not share files.
        String uuid = UUID.randomUUID().toString();
        String fileName = String.format("ad_%s.zip", uuid);
        File file = new File(fileDownloadDirectory, fileName);

        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                // The whole body is already in memory in response.data and is written in one call.
                fileOutputStream.write(response.data);
            } finally {
                fileOutputStream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return Response.error(new VolleyError(e));
        } catch (IOException e) {
            e.printStackTrace();
            return Response.error(new VolleyError(e));
        }

        File decompressFolder = new File(fileDownloadDirectory, String.format("ad_%s", uuid));
        Decompress decompress = new Decompress(file, decompressFolder);
        boolean unzipped = decompress.unzip();
        // The zip is deleted whether or not extraction succeeded; only the extracted folder is
        // kept.
        file.delete();
        if (!unzipped) {
            return Response.error(new VolleyError("Error unzipping " + file));
        }

        // Returns the extraction folder's absolute path, which AdDownloader then searches for the
        // manifest.
        return Response.success(decompressFolder.getAbsolutePath(), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }
}
