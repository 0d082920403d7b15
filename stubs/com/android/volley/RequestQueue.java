// Stand-in for VolleyPlus' com.android.volley.RequestQueue: runs downloads on background threads and
// hands results to the main looper.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.error.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RequestQueue {

    private static final int TIMEOUT_MS = 15000;

    private final ThreadPoolExecutor mExecutor = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "volley-network");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public RequestQueue() {
        // idle threads end, so unused queues hold none
        mExecutor.allowCoreThreadTimeOut(true);
    }

    /**
     * Runs the Runnable on the pool at once. Volley's RequestQueue takes Request objects, which
     * its dispatchers pick up only after start().
     */
    public void add(Runnable work) {
        mExecutor.execute(work);
    }

    public void deliver(Runnable result) {
        mMainHandler.post(result);
    }

    /** GETs the URL and returns the body; a status other than 2xx is an error. */
    public byte[] download(String url) throws VolleyError {
        // Every call goes straight to the network. Volley passes requests through its cache
        // dispatcher first, so it may answer from its response cache; this stub has no such step.
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            int status = conn.getResponseCode();
            if (status < 200 || status > 299) {
                throw new VolleyError("HTTP " + status + " for " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new VolleyError(e);
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
