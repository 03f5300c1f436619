/*
 * Runs one request on a new thread per execute call and posts the outcome to the main looper, so
 * callbacks may touch views. The three-argument constructor passes null params, which makes
 * request use GET; a non-null map turns it into a form-encoded POST. Any exception, including a
 * non-200 status, is printed and reported as onError with no detail.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

// Sends a GET request, or a POST of the params when they are given, off the main thread
// and answers on the main thread: onResponse(body), or onError() when the request fails.
public class HttpTask {
    private final String url;
    private final HashMap<String, String> params;
    private final ResponseCallback callback;

    /**
     * The context is accepted but not stored by either constructor.
     */
    public HttpTask(Context context, String url, ResponseCallback callback) {
        this(context, url, null, callback);
    }

    public HttpTask(Context context, String url, HashMap<String, String> params, ResponseCallback callback) {
        this.url = url;
        this.params = params;
        this.callback = callback;
    }

    public void execute() {
        // Bound to the main looper whatever thread calls execute, so both callbacks always run on
        // the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        // Each call starts a new thread with no way to cancel it; calling execute twice sends the
        // request twice.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String body = request();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // body is the full response text decoded as UTF-8.
                            callback.onResponse(body);
                        }
                    });
                } catch (Exception e) {
                    // Catches every Exception, so malformed URLs, I/O errors and bad statuses all
                    // end in onError.
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError();
                        }
                    });
                }
            }
        }).start();
    }

    private String request() throws IOException {
        // Only spaces are escaped here; callers must encode other query characters themselves, as
        // Login and the list screens do.
        HttpURLConnection connection = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
        if (params != null) {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                // The separator goes before every pair but the first, e.g. entries a=1 and b=2
                // give a=1&b=2, in HashMap iteration order.
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            // Method and output must be set before getOutputStream opens the request body.
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
        }
        // Any status other than 200, e.g. 201 or 404, becomes an IOException and therefore an
        // onError.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads 4096-byte chunks until read returns -1 at end of stream.
        for (int n; (n = in.read(buffer)) != -1; ) {
            result.write(buffer, 0, n);
        }
        in.close();
        // The whole body is buffered before decoding, so multi-byte characters split across chunk
        // boundaries still decode correctly.
        return result.toString("UTF-8");
    }
}
