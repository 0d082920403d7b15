// Stand-in for Twitter Kit's TweetEntities model (only the media entities).
package com.twitter.sdk.android.core.models;

import java.util.List;

public class TweetEntities {
    public List<MediaEntity> media;
}
