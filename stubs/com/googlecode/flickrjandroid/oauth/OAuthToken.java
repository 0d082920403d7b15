// Stand-in for flickrj-android's OAuthToken: an OAuth access token; the stand-in upload sends no signature,
// so the secret is not kept.
package com.googlecode.flickrjandroid.oauth;

import java.io.Serializable;

public class OAuthToken implements Serializable {
    private final String oauthToken;

    public OAuthToken(String oauthToken, String oauthTokenSecret) {
        this.oauthToken = oauthToken;
    }

    public String getOauthToken() {
        return oauthToken;
    }
}
