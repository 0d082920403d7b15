// Stand-in for org.alexd.jsonrpc.JSONRPCClient: a JSON-RPC client that POSTs each call as JSON over HTTP.
package org.alexd.jsonrpc;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Random;

public class JSONRPCClient {

    private static final String TAG = "JSONRPCClient";
    private static final Random RANDOM = new Random();

    private final String mServiceUri;
    private boolean mDebug;
    private int mConnectionTimeout;

    private JSONRPCClient(String uri) {
        mServiceUri = uri;
    }

    /** Only JSON-RPC 2.0 is spoken. */
    public static JSONRPCClient create(String uri, JSONRPCParams.Versions version) {
        // The version argument is ignored and each request names 2.0, whereas the library's create
        // builds a client for the version passed.
        return new JSONRPCClient(uri);
    }

    /** Logs each request and reply. */
    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    /** In milliseconds; 0 waits without limit. Reading the reply has no time limit. */
    public void setConnectionTimeout(int connectionTimeout) {
        mConnectionTimeout = connectionTimeout;
    }

    /**
     * Sends {"id", "method", "params", "jsonrpc":"2.0"} with params the single argument when it is a
     * JSONObject (named params), else an array of the arguments. Returns the reply's "result".
     */
    public Object call(String method, Object... params) throws JSONRPCException {
        JSONObject request = new JSONObject();
        try {
            request.put("id", RANDOM.nextInt(Integer.MAX_VALUE));
            request.put("method", method);
            request.put("params", params.length == 1 && params[0] instanceof JSONObject
                    ? params[0] : new JSONArray(Arrays.asList(params)));
            request.put("jsonrpc", "2.0");
        } catch (JSONException e) {
            throw new JSONRPCException("Invalid JSON request", e);
        }
        String body = post(request.toString());
        try {
            JSONObject response = new JSONObject(body.trim());
            if (response.has("error") && !response.isNull("error")) {
                throw new JSONRPCException(response.get("error"));
            }
            return response.get("result");
        } catch (JSONException e) {
            throw new JSONRPCException("Cannot convert result to JSON: " + body, e);
        }
    }

    private String post(String request) throws JSONRPCException {
        if (mDebug) Log.d(TAG, "Request: " + request);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(mServiceUri).openConnection();
            conn.setConnectTimeout(mConnectionTimeout);
            conn.setInstanceFollowRedirects(false);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            byte[] data = request.getBytes("UTF-8");
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.close();
            // the status is not checked: the body carries the result or the error
            InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
                in.close();
            }
            String response = bytes.toString(charset(conn.getContentType()));
            if (mDebug) Log.d(TAG, "Response: " + response);
            return response;
        } catch (IOException e) {
            throw new JSONRPCException("IO error: " + e.getMessage(), e);
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private static String charset(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) return part.substring(8).replace("\"", "");
            }
        }
        return "ISO-8859-1";
    }
}
