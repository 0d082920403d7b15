// Stand-in for flickrj-android's OAuth: holds the signed-in user's Flickr OAuth token.
package com.googlecode.flickrjandroid.oauth;

import java.io.Serializable;

public class OAuth implements Serializable {
    private OAuthToken token;

    public OAuthToken getToken() {
        return token;
    }

    public void setToken(OAuthToken token) {
        this.token = token;
    }
}
