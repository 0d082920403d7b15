// Stand-in for Twitter Kit's Twitter: initialization that TwitterCore.getInstance() requires.
package com.twitter.sdk.android.core;

public class Twitter {
    static volatile boolean initialized;

    public static void initialize(TwitterConfig config) {
        initialized = true;
    }
}
