// Part of the Twitter Kit stand-in: reads the Twitter-shaped JSON replies of the stand-in social server into
// the models (with org.json, as no JSON converter library is on the class path).
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.models.Media;
import com.twitter.sdk.android.core.models.MediaEntity;
import com.twitter.sdk.android.core.models.Search;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.models.TweetEntities;
import com.twitter.sdk.android.core.models.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

class ModelConverterFactory extends Converter.Factory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
        final boolean tweetList = type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == List.class
                && ((ParameterizedType) type).getActualTypeArguments()[0] == Tweet.class;
        // Only these four types are converted, whereas the kit's Gson reading handles any model.
        // For other types null sends Retrofit on to further factories, and with none added it
        // cannot create the call.
        if (!tweetList && type != Tweet.class && type != Search.class && type != Media.class)
            return null;
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody body) throws IOException {
                try {
                    String json = body.string();
                    if (tweetList)
                        return tweets(new JSONArray(json));
                    JSONObject object = new JSONObject(json);
                    if (type == Tweet.class)
                        return tweet(object);
                    if (type == Search.class) {
                        Search search = new Search();
                        search.tweets = tweets(object.getJSONArray("statuses"));
                        return search;
                    }
                    Media media = new Media();
                    media.mediaIdString = object.getString("media_id_string");
                    return media;
                } catch (JSONException e) {
                    throw new IOException(e);
                } finally {
                    body.close();
                }
            }
        };
    }

    private static List<Tweet> tweets(JSONArray array) throws JSONException {
        List<Tweet> tweets = new ArrayList<>();
        for (int i = 0; i < array.length(); i++)
            tweets.add(tweet(array.getJSONObject(i)));
        return tweets;
    }

    private static Tweet tweet(JSONObject object) throws JSONException {
        Tweet tweet = new Tweet();
        // A missing id throws, failing the call with IOException, whereas the kit's Gson reading
        // leaves it 0.
        tweet.id = object.getLong("id");
        tweet.createdAt = object.optString("created_at", null);
        tweet.text = object.optString("text", null);
        tweet.source = object.optString("source", null);
        JSONObject user = object.optJSONObject("user");
        if (user != null) {
            tweet.user = new User();
            tweet.user.name = user.optString("name", null);
            tweet.user.screenName = user.optString("screen_name", null);
            tweet.user.profileImageUrlHttps = user.optString("profile_image_url_https", null);
        }
        // As in the kit, entities and their media list are never null; extended entities are null when absent.
        tweet.entities = entities(object.optJSONObject("entities"));
        if (object.has("extended_entities"))
            tweet.extendedEntities = entities(object.getJSONObject("extended_entities"));
        return tweet;
    }

    private static TweetEntities entities(JSONObject object) throws JSONException {
        TweetEntities entities = new TweetEntities();
        entities.media = new ArrayList<>();
        JSONArray media = object == null ? null : object.optJSONArray("media");
        for (int i = 0; media != null && i < media.length(); i++) {
            MediaEntity entity = new MediaEntity();
            entity.mediaUrl = media.getJSONObject(i).optString("media_url", null);
            entity.mediaUrlHttps = media.getJSONObject(i).optString("media_url_https", null);
            entities.media.add(entity);
        }
        return entities;
    }
}
