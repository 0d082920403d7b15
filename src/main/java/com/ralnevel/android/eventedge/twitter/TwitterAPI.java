/*
 * Posts tweets through the Twitter SDK, optionally with one image and optionally as a reply. When
 * an image is given, uploadMedia sends it first and only its success callback posts the status
 * with the returned media id; otherwise the status is posted at once with no media id. Every call
 * is asynchronous and reports through the caller's callback.
 */
package com.ralnevel.android.eventedge.twitter;

import com.ipaulpro.afilechooser.utils.FileUtils;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.Media;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.services.StatusesService;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class TwitterAPI {
    /**
     * Broadcast action names for the outcome of posting a status.
     */
    public static final String BROADCAST_TWITTER_STATUS_SUCCESS = "com.ralnevel.android.eventedge.twitter_status_success";
	public static final String BROADCAST_TWITTER_STATUS_FAIL = "com.ralnevel.android.eventedge.twitter_status_fail";

    /**
     * If the image upload fails, the failure goes to tweetCallback when it is non-null and no
     * status is posted.
     */
    public static void uploadTweet(final TwitterSession session, final String statusText, File imageFile, final Callback<Tweet> tweetCallback) {
		if (imageFile != null) {
			uploadMedia(session, imageFile, new Callback<Media>() {
				@Override
				public void success(Result<Media> result) {
                    uploadTweetWithMedia(session, statusText, result.data.mediaIdString, tweetCallback);

				}

				@Override
				public void failure(TwitterException exception) {
					if (tweetCallback != null)
						tweetCallback.failure(exception);
				}
			});
		} else {
            uploadTweetWithMedia(session, statusText, null, tweetCallback);
		}
	}

    /**
     * Same flow as the other overload plus a reply target, where -1 means the tweet is not a
     * reply.
     */
    public static void uploadTweet(final TwitterSession session, final String statusText, File imageFile, final long inReplyToStatusId, final Callback<Tweet> tweetCallback) {
        if (imageFile != null) {
            uploadMedia(session, imageFile, new Callback<Media>() {
                @Override
                public void success(Result<Media> result) {
                    uploadTweetWithMedia(session, statusText, result.data.mediaIdString, inReplyToStatusId, tweetCallback);

                }

                @Override
                public void failure(TwitterException exception) {
                    if (tweetCallback != null)
                        tweetCallback.failure(exception);
                }
            });
        } else {
            uploadTweetWithMedia(session, statusText, null, inReplyToStatusId, tweetCallback);
        }
    }

    /**
     * Posts through the session's statuses service with mediaId as the last argument; a null
     * mediaId gives a text-only tweet.
     */
    static void uploadTweetWithMedia(final TwitterSession session, String statusText, String mediaId, final Callback<Tweet> tweetCallback) {
        TwitterApiClient client = TwitterCore.getInstance().getApiClient(session);
        StatusesService statusesService = client.getStatusesService();
        statusesService.update(statusText, null, null, null, null, null, null, true, mediaId).enqueue(tweetCallback);
    }

    static void uploadTweetWithMedia(final TwitterSession session, String statusText, String mediaId, long inReplyToStatusId, final Callback<Tweet> tweetCallback) {
        TwitterApiClient client = TwitterCore.getInstance().getApiClient(session);
        StatusesService statusesService = client.getStatusesService();
        // -1 becomes null so the request carries no reply target; any other id is sent as the
        // status being answered.
        statusesService.update(statusText, inReplyToStatusId == -1 ? null : inReplyToStatusId, null, null, null, null, null, true, mediaId).enqueue(tweetCallback);
    }

    /**
     * The content type is the file's MIME type as reported by FileUtils and the file itself forms
     * the request body; the callback receives the Media whose id string uploadTweet passes on.
     */
    static void uploadMedia(final TwitterSession session, File imageFile, final Callback<Media> callback) {
        TwitterApiClient client = TwitterCore.getInstance().getApiClient(session);
        String mediaType = FileUtils.getMimeType(imageFile);
        RequestBody media = RequestBody.create(
                MediaType.parse(mediaType),
                imageFile);
        client.getMediaService().upload(media, null, null).enqueue(callback);
    }

    /**
     * Each constant carries its lowercase form in type.
     */
    public enum ResultType {
        RECENT("recent"), POPULAR("popular"), MIXED("mixed"), FILTERED("filtered");
        final String type;

        ResultType(String s) {
            this.type = s;
        }
    }
}
