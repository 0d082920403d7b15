package com.ralnevel.android.eventedge.gamification.team;

import android.content.Context;

import com.ralnevel.android.eventedge.dispatcher.QueueDAO;
import com.ralnevel.android.eventedge.social.AccountsAPI;

import org.json.JSONObject;

/**
 * Team requests of team gamification.
 */
public class GamificationTeamAPI {

    /**
     * Answers a team join request: accepted "1" is sent at once and its reply returned (code 2051
     * = joined); "0" declines through the queue, so it never waits on the network, and returns null.
     */
    public static JSONObject updateRequestStatus(Context context, String teamRequestId, String accepted) {
        final JSONObject params = AccountsAPI.getEERequestJSONObject();
        try {
            params.put("team_request_id", teamRequestId).put("accepted", accepted);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ("1".equals(accepted)) {
            return AccountsAPI.getResponseFromWebservice("teamRequestReply", params);
        }
        QueueDAO.addToQueue(context, params, "", "teamRequestReply");
        return null;
    }
}
