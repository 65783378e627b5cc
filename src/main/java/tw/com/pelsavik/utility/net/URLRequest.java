/*
 * Sends form-encoded POST requests over HttpURLConnection. send runs sendSynchronousRequest on a
 * new thread and posts its result to the main looper, so the callback may touch the UI.
 * sendSynchronousRequest blocks and returns the body, or null on any failure.
 */
package tw.com.pelsavik.utility.net;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class URLRequest {
    private static final String TAG = "URLRequest";

    /**
     * Posts on a background thread and hands the body, or null on failure, to the callback on the
     * main thread.
     */
    public static void send(final String url, final String post, final Map<String, String> headers, final URLRequestCallback callback) {
        // Each call starts its own thread, so the request never blocks the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = sendSynchronousRequest(url, post, headers);
                // With a null callback the request still runs and its result is dropped.
                if (callback != null) {
                    // The request ran on the worker thread; the Handler moves only the result back
                    // to the main thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.response(data);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * @return the response body, or null when the request failed or did not answer 200
     */
    public static String sendSynchronousRequest(String url, String post, Map<String, String> headers) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each time out after 10 seconds, and the timeout ends in the null
            // return.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Set before the caller's headers, so a Content-Type entry in that map replaces it.
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            OutputStream out = connection.getOutputStream();
            out.write(post.getBytes(StandardCharsets.UTF_8));
            out.close();
            // Any status but 200 returns null, including other 2xx codes.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, url + " answered " + connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the response declares.
            return body.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "request to " + url + " failed", e);
            return null;
        } finally {
            // Runs on success, on a non-200 status and after an IOException alike.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
