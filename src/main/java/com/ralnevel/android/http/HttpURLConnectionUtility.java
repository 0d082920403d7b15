/*
 * Opens and configures every connection the package makes, then writes request bodies and turns
 * replies into byte arrays or HttpResponse objects. createConnection comes first; setPostEntity or
 * setStringEntity must run before getResponseCode, getHttpResponse or read, because the body can
 * no longer be written once the request has been sent. read is not tied to HTTP: DatabaseUtil also
 * uses it to load the schema asset.
 */
package com.ralnevel.android.http;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * HttpURLConnection helpers. A body set with setPostEntity or setStringEntity is written at once;
 * calling both writes the form fields, then the string.
 */
public class HttpURLConnectionUtility {

    /**
     * Values are in milliseconds: 20 s to connect and 60 s between reads. An expired wait surfaces
     * as an IOException from the call that was waiting.
     */
    private static final int CONNECT_TIMEOUT = 20000;
    private static final int READ_TIMEOUT = 60000;

    public static HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setInstanceFollowRedirects(true);
        connection.setUseCaches(false);
        return connection;
    }

    public static void setPostEntity(HttpURLConnection connection, UrlEncodedFormEntity entity) throws IOException {
        connection.setDoOutput(true);
        // setRequestProperty replaces any Content-Type set earlier, such as the application/json
        // that HttpBlockingPostRequest.doPost adds, with the form encoding.
        connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
        OutputStream out = connection.getOutputStream();
        entity.writeTo(out);
        // The stream is flushed but not closed; the request is completed by the later response
        // call.
        out.flush();
    }

    public static void setStringEntity(HttpURLConnection connection, String data) throws IOException {
        // No Content-Type is set here, so the caller chooses one; the text is sent as UTF-8 bytes.
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(data.getBytes("UTF-8"));
        out.flush();
    }

    /**
     * Sends the request and wraps the reply: status line, headers, and the body stream (the error
     * stream for a 4xx/5xx status).
     */
    public static HttpResponse getHttpResponse(HttpURLConnection connection) throws IOException {
        // This call sends the request if it has not been sent yet, so any body must already be
        // written.
        int code = connection.getResponseCode();
        BasicHttpResponse response = new BasicHttpResponse(
                new BasicStatusLine(HttpVersion.HTTP_1_1, code, connection.getResponseMessage()));
        // getHeaderFields puts the status line under a null key; it is skipped, and a header with
        // several values is added once per value.
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if (header.getKey() != null) {
                for (String value : header.getValue()) {
                    response.addHeader(header.getKey(), value);
                }
            }
        }
        // An error status with no body gives a null error stream. It is replaced by an empty
        // stream so that callers can always read the entity.
        InputStream body = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
        BasicHttpEntity entity = new BasicHttpEntity();
        entity.setContent(body != null ? body : new ByteArrayInputStream(new byte[0]));
        // getContentLength returns -1 when the length is unknown, which the entity also treats as
        // unknown.
        entity.setContentLength(connection.getContentLength());
        entity.setContentType(connection.getContentType());
        response.setEntity(entity);
        return response;
    }

    /**
     * Reads the whole stream and closes it.
     */
    public static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // Copies 4096-byte chunks until end of stream; an empty stream gives a zero-length
            // array.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
