package com.ralnevel.android.http;

import android.content.Context;

import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL on its own thread into the app's files directory under fileName. The file is
 * written only after the whole body has arrived with a 2xx status, so a failure keeps the old copy.
 */
public class HttpFileDownload extends Thread {

    private final String url;
    private final Context context;
    private final String fileName;

    public HttpFileDownload(String url, Context context, String fileName) {
        this.url = url;
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            connection = HttpURLConnectionUtility.createConnection(new URL(url));
            if (connection.getResponseCode() / 100 == 2) {
                byte[] body = HttpURLConnectionUtility.read(connection.getInputStream());
                FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
