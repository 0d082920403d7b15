// Stand-in for Twitter Kit's User model.
package com.twitter.sdk.android.core.models;

public class User {
    public String name;
    public String screenName;
    public String profileImageUrlHttps;
}
