/*
 * run builds one address from url and params, opens it with
 * HttpURLConnectionUtility.createConnection and reads the reply text with
 * HttpURLConnectionUtility.read. It then disconnects and hands the text and the stored action code
 * to HttpCallback.onResponse. Each instance holds one request and no state is shared between
 * instances.
 */
package com.ralnevel.android.http;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * A GET request to run on a worker thread. The params are URL-encoded and appended to the query
 * string. The body (also of an error status) or null on failure goes to the callback.
 */
public class HttpRequest implements Runnable {

    private final String url;
    private final HashMap<String, String> params;
    private final int action;
    private final HttpCallback callback;

    public HttpRequest(String url, HashMap<String, String> params, int action, HttpCallback callback) {
        this.url = url;
        this.params = params;
        this.action = action;
        this.callback = callback;
    }

    @Override
    public void run() {
        String response = null;
        HttpURLConnection connection = null;
        try {
            StringBuilder address = new StringBuilder(url);
            if (params != null) {
                // A url that already has a query string gets the first param joined with '&':
                // "a?x=1" plus {y: "2"} gives "a?x=1&y=2", while "a" gives "a?y=2".
                char separator = url.indexOf('?') < 0 ? '?' : '&';
                for (Map.Entry<String, String> param : params.entrySet()) {
                    address.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
                    separator = '&';
                }
            }
            connection = HttpURLConnectionUtility.createConnection(new URL(address.toString()));
            connection.setRequestMethod("GET");
            // A status of 400 or more is read from the error stream, which can be null when there
            // is no body; response then stays null even though the server answered.
            boolean error = connection.getResponseCode() >= 400;
            if (!error || connection.getErrorStream() != null) {
                response = new String(HttpURLConnectionUtility.read(
                        error ? connection.getErrorStream() : connection.getInputStream()), "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // The callback runs after disconnect and outside the try, so an exception thrown by
        // onResponse is not caught here and reaches whoever called run.
        if (callback != null) {
            callback.onResponse(response, action);
        }
    }
}
