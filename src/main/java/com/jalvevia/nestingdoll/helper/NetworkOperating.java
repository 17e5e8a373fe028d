/*
 * Network helpers: a check that some network is connected, and a blocking GET that returns the
 * whole response body as a string.
 */
package com.jalvevia.nestingdoll.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalvevia.nestingdoll.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkOperating {
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network the manager returns null, which counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * GETs path below the content server's address (string server_url) and returns the body; a missing file throws.
     */
    public static String getContent(Context context, String path) throws IOException {
        // The path is appended to the server_url string with nothing added between them.
        URL url = new URL(context.getString(R.string.server_url) + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            // getInputStream connects and blocks. For an HTTP error status it throws an
            // IOException (FileNotFoundException for 404), which the parsers turn into their empty
            // results. On Android, network access like this must run off the main thread, where it
            // throws NetworkOnMainThreadException.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, read);
            }
            // The body is decoded only once all bytes are in, so a multi-byte UTF-8 character
            // split across two 4096-byte reads still comes out whole.
            return body.toString("UTF-8");
        } finally {
            // Runs on success and failure alike, releasing the connection.
            connection.disconnect();
        }
    }
}
