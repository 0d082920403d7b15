// Stand-in for Twitter Kit's MediaEntity model: a photo attached to a tweet.
package com.twitter.sdk.android.core.models;

public class MediaEntity {
    public String mediaUrl;
    public String mediaUrlHttps;
}
