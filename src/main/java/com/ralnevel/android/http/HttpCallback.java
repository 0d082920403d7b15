package com.ralnevel.android.http;

/**
 * Receives the reply of an HttpRequest on the thread that ran it.
 */
public interface HttpCallback {

    /**
     * @param response the reply body, or null when the request failed
     * @param action   the action code the request was created with
     */
    void onResponse(String response, int action);
}
