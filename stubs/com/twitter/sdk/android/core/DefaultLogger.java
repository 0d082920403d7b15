// Stand-in for Twitter Kit's DefaultLogger: nothing is logged here, so the level is not kept.
package com.twitter.sdk.android.core;

public class DefaultLogger {

    public DefaultLogger(int logLevel) {
    }
}
