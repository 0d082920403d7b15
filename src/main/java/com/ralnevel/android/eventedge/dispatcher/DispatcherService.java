/*
 * Sends requests from the local queue table to the JSON-RPC endpoint, one per second, and applies
 * each server reply to local data. onHandleWork reads the queue through QueueDAO, strips the local
 * _uid from each payload, posts it, and passes any non-null reply to parseResponse, which updates
 * the matching DAO and deletes the row. A row leaves the queue only when its reply is handled
 * without an exception, or when the server rejects it with a JSON error message.
 */
package com.ralnevel.android.eventedge.dispatcher;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.gamification.GamificationDAO;
import com.ralnevel.android.eventedge.messageboard.MsgBoardDAO;
import com.ralnevel.android.eventedge.social.ProfileDAO;
import com.ralnevel.android.eventedge.util.UrlUtil;

import org.alexd.jsonrpc.JSONRPCClient;
import org.alexd.jsonrpc.JSONRPCException;
import org.alexd.jsonrpc.JSONRPCParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class DispatcherService extends JobIntentService {
    public static JSONRPCClient getJSONRPCClient() {
        return getJSONRPCClient(UrlUtil.EE_BASE_URL + "webservices/post/index.php");
    }

    /**
     * Each call makes a new JSON-RPC 2.0 client with a 15 second connection timeout and debug
     * output tied to the application's debug flag.
     */
    public static JSONRPCClient getJSONRPCClient(String url) {
        JSONRPCClient rpcPost = JSONRPCClient.create(url, JSONRPCParams.Versions.VERSION_2);
        rpcPost.setDebug(EventEdgeApplication.isInDebug);
        rpcPost.setConnectionTimeout(15000);
        return rpcPost;
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        if (EventEdgeApplication.isInDebug)
            Log.d("Sync UP", "Checking...");
        try {
            JSONArray queuedData = QueueDAO.getQueuedData();
            // A null array means there were no rows or the read failed; in either case the pass
            // ends without opening a client.
            if (queuedData == null || queuedData.length() <= 0) {
                if (EventEdgeApplication.isInDebug)
                    Log.d("Sync UP", "No Data to post");
                return;
            }
            JSONRPCClient rpcPost = getJSONRPCClient();
            for (int i = 0; i < queuedData.length(); i++) {
                JSONObject obj = queuedData.optJSONObject(i);
                String methodName = obj.optString("method");
                String req_id = obj.optString("req_id");
                String dataStr = obj.optString("data");
                try {
                    JSONObject dataObject = new JSONObject(dataStr);
                    // The _uid field is local only: it is removed from the payload before sending,
                    // but kept so parseResponse can match a bonus reply to its local row.
                    String uid = dataObject.optString("_uid");
                    if (!TextUtils.isEmpty(uid)) dataObject.remove("_uid");
                    Object response = rpcPost.call(methodName, dataObject);
                    // A null reply leaves the row queued, so it is sent again on a later pass.
                    if (response != null)
                        parseResponse(getApplicationContext(), methodName, req_id, uid, response);
                } catch (JSONRPCException jrpce) {
                    jrpce.printStackTrace();
                    try {
                        // A JSON error message means the server rejected the request; drop it
                        new JSONObject(jrpce.getMessage());
                        QueueDAO.removeFromQueue(req_id);
                    } catch (Exception e) {
                        // A message that is not JSON ends the whole pass, so this row and all
                        // later ones stay queued for the next run.
                        break;
                    }
                    jrpce.printStackTrace();
                }
                // Pauses one second between requests, including after a failed one; an interrupted
                // sleep is ignored.
                try {
                    Thread.sleep(1000);
                } catch (Exception ex) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Handle JSON response coming from server and remove the request from queue
     * which we tried to post before
     */

    private void parseResponse(Context context, String cmd, String req_id, String uid, Object result) {
        try {
            if (result != null) {
                // The reply is cast to JSONObject only when its text starts with '{'. Other
                // replies skip the per-command handling but still remove the row.
                if (result.toString().startsWith("{")) {
                    JSONObject jObj = (JSONObject) result;
                    if (cmd.equals("manageProfile")) {
                        //We should bother about the response only in case we get an error
                    } else if (cmd.equals("connectionRequest")) {
                        ProfileDAO.parseQrConnectResponse(jObj);
                    } else if (cmd.equals("postMessage")) {
                        // get throws when device_id or server_id is missing. That skips
                        // removeFromQueue below, so the request stays queued.
                        String messageDeviceId = jObj.get("device_id").toString();
                        String messageServerId = jObj.get("server_id").toString();
                        MsgBoardDAO.updateID(messageDeviceId, messageServerId);
                        if (context != null) {
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.ralnevel.android.eventedge.SyncUpdates"));
                        }
                    } else if (cmd.equals("postBonusActivity")) {
                        // A redeem log id means the rule was completed. If the reply also has msg,
                        // the local bonus rule row for uid is deleted; otherwise that row is given
                        // the log id. A reply without a log id but with a master id updates the
                        // consume count for that event.
                        if (jObj.has("bonus_rule_redeem_log_id")) {
                            //Bonus Rule Completed
                            if (jObj.has("msg")) {
                                GamificationDAO.deleteBonusRuleId(uid);
                            } else if (!TextUtils.isEmpty(uid)) {
                                GamificationDAO.updateBonusRuleId(uid, jObj.optString("bonus_rule_redeem_log_id"));
                            }
                        } else if (jObj.has("fk_bonus_rule_master_id")) {
                            GamificationDAO.updateMasterConsumeCount(jObj.optString("fk_bonus_rule_master_id"), jObj.optInt("no_of_time_completed"), jObj.optString("fk_event_id"));
                        }
                    }
                }
                QueueDAO.removeFromQueue(req_id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
