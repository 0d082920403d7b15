/*
 * Builds request bodies for the social feed web service calls: each starts from the common request
 * object from AccountsAPI, adds the keys its call needs and returns the response of the named
 * service method. A JSON error is printed and the request is still sent with whatever keys were
 * added before it.
 */
package com.ralnevel.android.eventedge.social.stream;

import android.text.TextUtils;

import com.ralnevel.android.eventedge.social.AccountsAPI;
import com.ralnevel.android.eventedge.util.Constants;

import org.json.JSONObject;

public class SocialStreamAPI {

    static JSONObject getSocialFeed(String after, String before, String type, String searchText, String userId, String topicID, String groupType) {
        JSONObject object = com.ralnevel.android.eventedge.social.AccountsAPI.getEERequestJSONObject();
        try {
            // Only one paging key is sent, with before winning when both are given.
            if (!TextUtils.isEmpty(before)) {
                object.put("before", before);
            } else if (!TextUtils.isEmpty(after)) {
                object.put("after", after);
            }
            // Type is dropped when search text is present, so a search is not limited to one page
            // type.
            if (!TextUtils.isEmpty(type) && TextUtils.isEmpty(searchText)) {
                object.put("type", type);
            }
            if(!TextUtils.isEmpty(topicID))
            object.put("row_id", topicID);

            if(!TextUtils.isEmpty(groupType))
                object.put("group_type", groupType);

            if (!TextUtils.isEmpty(userId)) {
                object.put("usr_id", userId);
            }
            if (!TextUtils.isEmpty(searchText)) {
                object.put("q", searchText);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return AccountsAPI.getResponseFromWebservice("getSocialFeeds", object);
    }

    static JSONObject getFeedDetail(String feedId, String p_id, String after, String before) {
        JSONObject object = com.ralnevel.android.eventedge.social.AccountsAPI.getEERequestJSONObject();
        try {
            // org.json removes a key when put is given null, so a null p_id is left out of the
            // request.
            object.put("feed_id", feedId).put("p_id", p_id);

            if (!TextUtils.isEmpty(before)) {
                object.put("before", before);
            } else if (!TextUtils.isEmpty(after)) {
                object.put("after", after);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return AccountsAPI.getResponseFromWebservice("getFeedDetail", object);
    }

    public static JSONObject manageFeed(Constants.FeedAction action, String feed, int parentID, String media, String topicID, String groupType) {
        JSONObject reqObj = AccountsAPI.getEERequestJSONObject();
        try {
            // Action codes are "a" for add and reply, "e" for edit and "d" for delete; add posts
            // with parent 0, a reply sends parentID as p_id, while edit and delete send parentID
            // as the feed's own id.
            if (action == Constants.FeedAction.ADD) {
                reqObj.put("a", "a").put("feed", feed).put("p_id", 0);
            } else if (action == Constants.FeedAction.REPLY) {
                reqObj.put("a", "a").put("feed", feed).put("p_id", String.valueOf(parentID));
            } else if (action == Constants.FeedAction.EDIT) {
                reqObj.put("a", "e").put("feed", feed).put("id", String.valueOf(parentID));
            } else if (action == Constants.FeedAction.DELETE) {
                reqObj.put("a", "d").put("id", String.valueOf(parentID));
            }

            // For EDIT any non-null media is sent, even an empty string; other actions send media
            // only when it is non-empty.
            if (action == Constants.FeedAction.EDIT && media != null) {
                reqObj.put("media", media);
            } else if (!TextUtils.isEmpty(media)) {
                reqObj.put("media", media);
            }

            if(!TextUtils.isEmpty(topicID))
            reqObj.put("row_id", topicID);

            if(!TextUtils.isEmpty(groupType))
                reqObj.put("group_type", groupType);


        } catch (Exception e) {
            e.printStackTrace();
        }
        return AccountsAPI.getResponseFromWebservice("manageFeed", reqObj);
    }
    

    public static JSONObject uploadMedia(String image, int id) {
        JSONObject reqObj = AccountsAPI.getEERequestJSONObject();
        try {
            reqObj.put("img", image).put("id", String.valueOf(id));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return AccountsAPI.getResponseFromWebservice("uploadFeedMedia", reqObj);
    }

    static JSONObject markFavoriteOrReport(int favorite, int feedId, String action) {
        JSONObject reqObj = AccountsAPI.getEERequestJSONObject();
        try {
            // Both numbers go as strings, for example favorite 1 and feedId 42 give flag "1" and
            // id "42"; action picks the operation.
            reqObj.put("a", action).put("flag", "" + favorite).put("id", "" + feedId);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return AccountsAPI.getResponseFromWebservice("actionFeed", reqObj);
    }

}
