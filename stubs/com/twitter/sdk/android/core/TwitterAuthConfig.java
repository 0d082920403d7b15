// Stand-in for Twitter Kit's TwitterAuthConfig: no Twitter server is signed to here, so the consumer key and
// secret are not kept.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
