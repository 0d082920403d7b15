package com.ralnevel.android.http;

import com.ralnevel.android.eventedge.EventEdgeApplication;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Class is responsible to make Http get calls. Returns String as a response
 */
public class HttpGetRequest {
    private String urlstring;

    public HttpGetRequest(String url) {
        urlstring = url;
    }

    /**
     * Any exception is printed and not rethrown, so this returns null when the request, read
     * or decryption fails.
     */
    public String doGet() throws InterruptedException {
        StringBuilder istr = new StringBuilder(urlstring);
        InputStream is = null;
        String responseString = null;
        ByteArrayOutputStream bo = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(istr.toString());
            connection = HttpURLConnectionUtility.createConnection(url);
            connection.setRequestMethod("GET");
            connection.addRequestProperty("Content-Type", "application/json");


            is = connection.getInputStream();
            bo = new ByteArrayOutputStream();
            {
                StringBuilder stringBuilder = new StringBuilder();
                // The body is decoded as UTF-8 one character at a time and held in full as a
                // String before any decryption.
                BufferedReader inputStreamReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                int read = inputStreamReader.read();
                while (read >= 0) {
                    stringBuilder.append((char) read);
                    read = inputStreamReader.read();
                }
                responseString = stringBuilder.toString();
                // The flag is read on every request, so it has to match how the server encoded
                // this particular response.
                boolean encrptd = EventEdgeApplication.encrptd;
                if (encrptd) {
                    // The response is AES encrypted with a key sent RSA encrypted in this header
                    String key = connection.getHeaderField("Semm-key");
                    // decryptKey throws IOException when the header is missing or empty, which
                    // makes this method return null.
                    responseString = AES256Cipher.decrypt(responseString.getBytes(), RSAEncryption.decryptKey(key));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            responseString = null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (bo != null) {
                    bo.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Disconnect runs after the streams are closed, whether or not the request succeeded.
            if (connection != null)
                connection.disconnect();
        }
        return responseString;
    }
}
