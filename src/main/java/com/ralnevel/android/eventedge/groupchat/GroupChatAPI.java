/*
 * Builds JSON requests for the group chat webservice actions and returns the raw response object.
 * Each method starts from AccountsAPI's base request, adds its own fields, and posts it under a
 * fixed action name through getResponseFromWebservice. Callers then read "code" and payload keys
 * from the result. If a field cannot be added, the JSONException is printed and the request is
 * still sent with the fields added so far.
 */
package com.ralnevel.android.eventedge.groupchat;

import android.text.TextUtils;

import com.ralnevel.android.eventedge.social.AccountsAPI;
import com.ralnevel.android.eventedge.util.Constants;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class GroupChatAPI {

    /**
     * "next" is sent only for Bottom loads, so New and Top always get the first page. "q" is added
     * only for a non-empty query, and groupType chooses the group set; the admin list passes "A".
     */
    static JSONObject getGroupList(Constants.Load loadType, String nextPage, String query, String groupType) {
        JSONObject requestJSON = AccountsAPI.getEERequestJSONObject();
        try {
            requestJSON.put("type", groupType);
            if (loadType == Constants.Load.Bottom) requestJSON.put("next", nextPage);
            if (!TextUtils.isEmpty(query)) requestJSON.put("q", query);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject result = AccountsAPI.getResponseFromWebservice("getGroups", requestJSON);
        return result;
    }

    /**
     * Follows the same paging and query rules as getGroupList, scoped to one group by its id.
     */
    static JSONObject getAdminTopicList(Constants.Load loadType, String nextPage, String query, String groupId) {
        JSONObject requestJSON = AccountsAPI.getEERequestJSONObject();
        try {
            requestJSON.put("group_id", groupId);
            if (loadType == Constants.Load.Bottom) requestJSON.put("next", nextPage);
            if (!TextUtils.isEmpty(query)) requestJSON.put("q", query);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject result = AccountsAPI.getResponseFromWebservice("getTopics", requestJSON);
        return result;
    }

    static JSONObject addTopic(String groupid, String name, String desc) {
        JSONObject requestJSON = AccountsAPI.getEERequestJSONObject();
        try {
            requestJSON.put("group_id", groupid).put("title", name).put("description", desc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject result = AccountsAPI.getResponseFromWebservice("postTopic", requestJSON);
        return result;
    }

    /**
     * Visibility is "1" for public and "0" for private, but any non-empty groupId forces "0"; for
     * example, isPrivate=false with groupId "12" sends "0". Member ids are sent as strings,
     * "members" is left out when the list is empty, and userList must not be null.
     */
    static JSONObject addUserGroup(String name, List<Integer> userList, boolean isPrivate, String groupId) {
        JSONObject requestJSON = AccountsAPI.getEERequestJSONObject();
        String visibility = (isPrivate) ? "0" : "1";
        visibility = (TextUtils.isEmpty(groupId)) ? visibility : "0";
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < userList.size(); i++) {
            jsonArray.put(String.valueOf(userList.get(i)));
        }
        try {
            requestJSON.put("visibility", visibility).put("group_name", name);
            if (!TextUtils.isEmpty(groupId)) requestJSON.put("group_id", groupId);
            if (jsonArray.length() > 0) requestJSON.put("members", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject result = AccountsAPI.getResponseFromWebservice("createGroup", requestJSON);
        return result;
    }

    static JSONObject getGroupDetail(String groupId) {
        JSONObject requestJSON = AccountsAPI.getEERequestJSONObject();
        try {
            requestJSON.put("group_id", groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject result = AccountsAPI.getResponseFromWebservice("getGroupDetails", requestJSON);
        return result;
    }

}
