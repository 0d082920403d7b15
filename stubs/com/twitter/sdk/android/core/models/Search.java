// Stand-in for Twitter Kit's Search model: the tweets a search found.
package com.twitter.sdk.android.core.models;

import java.util.List;

public class Search {
    public List<Tweet> tweets;
}
