package com.ralnevel.android.http;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A POST on the calling thread; the caller must not be the main thread.
 */
public class HttpBlockingPostRequest {

    private final String url;

    public HttpBlockingPostRequest(String url) {
        this.url = url;
    }

    /**
     * Sends params as form fields and data as a JSON body (either may be null).
     *
     * @param loggerAction 2 prints the failure's stack trace
     * @return the reply body, or null when the request failed or the status is not 2xx
     */
    public String doPost(HashMap<String, String> params, String data, int loggerAction) {
        HttpURLConnection connection = null;
        try {
            connection = HttpURLConnectionUtility.createConnection(new URL(url));
            connection.setRequestMethod("POST");
            connection.addRequestProperty("Content-Type", "application/json");
            if (params != null) {
                List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    pairs.add(new BasicNameValuePair(param.getKey(), param.getValue()));
                }
                HttpURLConnectionUtility.setPostEntity(connection, new UrlEncodedFormEntity(pairs));
            }
            if (data != null) {
                HttpURLConnectionUtility.setStringEntity(connection, data);
            }
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            return new String(HttpURLConnectionUtility.read(connection.getInputStream()), "UTF-8");
        } catch (Exception e) {
            if (loggerAction == 2) {
                e.printStackTrace();
            }
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
