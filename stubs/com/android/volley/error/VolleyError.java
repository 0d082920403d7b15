// Stand-in for VolleyPlus' com.android.volley.error.VolleyError: the failure handed to image listeners.
package com.android.volley.error;

public class VolleyError extends Exception {

    public VolleyError(String message) {
        super(message);
    }

    public VolleyError(Throwable cause) {
        super(cause);
    }
}
