// Stand-in for Twitter Kit's Media model: an uploaded photo's id, given to a status update.
package com.twitter.sdk.android.core.models;

public class Media {
    public String mediaIdString;
}
