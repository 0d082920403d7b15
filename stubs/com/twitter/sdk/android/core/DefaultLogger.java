// Stand-in for Twitter Kit's DefaultLogger: the minimum android.util.Log level the kit would log at.
package com.twitter.sdk.android.core;

public class DefaultLogger {
    private final int logLevel;

    public DefaultLogger(int logLevel) {
        this.logLevel = logLevel;
    }
}
