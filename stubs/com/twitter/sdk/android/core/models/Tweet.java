// Stand-in for Twitter Kit's Tweet model (fields as the kit names them; equal when the ids are).
package com.twitter.sdk.android.core.models;

public class Tweet {
    public long id;
    public String createdAt;
    public String text;
    public String source;
    public User user;
    public TweetEntities entities;
    public TweetEntities extendedEntities;

    public long getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Tweet && ((Tweet) o).id == id;
    }

    @Override
    public int hashCode() {
        return (int) id;
    }
}
