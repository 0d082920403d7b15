package com.ralnevel.android.eventedge.gamification;

import android.content.Context;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.dispatcher.QueueDAO;
import com.ralnevel.android.eventedge.schedule.ScheduleDAO;
import com.ralnevel.android.eventedge.social.AccountsAPI;
import com.ralnevel.android.eventedge.util.CroutonUtil;

import org.json.JSONException;
import org.json.JSONObject;
import java.util.UUID;

/**
 * Gamification calls to the backend. Earned points are recorded locally first and queued, so they
 * count offline; DispatcherService settles the local bonus rows from the replies.
 */
public class GamificationAPI {

    /**
     * Records one earned bonus rule: a local redeem row (only when it pays points) under a temporary
     * uid, one more use of its master rule, and a queued postBonusActivity carrying that uid.
     */
    public static void postBonusActivity(Context context, CroutonUtil.BonusRule rule) {
        final String uid = UUID.randomUUID().toString();
        final String time = ScheduleDAO.getServerCurrentTime();
        if (rule.point > 0) {
            GamificationDAO.insertBonusRulePoint(rule.id, time, uid);
        }
        GamificationDAO.increaseMasterConsumeCount(String.valueOf(rule.masterRuleId), EventEdgeApplication.EVENT_ID);
        final JSONObject params = AccountsAPI.getEERequestJSONObject();
        try {
            params.put("bonus_rule_id", rule.id).put("fk_bonus_rule_master_id", rule.masterRuleId)
                    .put("point_value", rule.point).put("completedOn", time).put("_uid", uid);
            QueueDAO.addToQueue(context, params, "gmfn_bonus_rule_redeem_log", "postBonusActivity");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues a completed task; the caller saves it locally.
     */
    public static void postCompletedData(Context context, String taskId, String codeId, String pointValue) {
        try {
            QueueDAO.addToQueue(context, getCompletedTaskRequest(taskId, codeId, pointValue), "gmfn_completed_tasks",
                    "postCompletedTask");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a completed task at once (team gamification); code 200 means it was accepted.
     */
    public static JSONObject postCompletedDataLive(String taskId, String codeId, String pointValue) {
        try {
            return AccountsAPI.getResponseFromWebservice("postCompletedTask", getCompletedTaskRequest(taskId, codeId, pointValue));
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    private static JSONObject getCompletedTaskRequest(String taskId, String codeId, String pointValue) throws JSONException {
        return AccountsAPI.getEERequestJSONObject().put("task", taskId).put("code", codeId)
                .put("point_value", pointValue).put("completedOn", ScheduleDAO.getServerCurrentTime());
    }

    /**
     * My points, rank and completed task count: pnts_earned, rank ("-1" when not ranked),
     * task_completed.
     */
    public static JSONObject updateGamificationProfileAttribute() {
        return AccountsAPI.getResponseFromWebservice("getGamificationProfile", AccountsAPI.getEERequestJSONObject());
    }
}
