/*
 * Builds JSON-RPC request objects for account, e-mail, profile sync, chat, connection, rating,
 * language and help calls, then either sends them at once through getResponseFromWebservice or
 * hands them to QueueDAO for later delivery. Most requests start from getEERequestJSONObject,
 * which fills in the app version, device key, app device id, event id and profile id for an event.
 * State comes from static fields of EventEdgeApplication and from per-event preferences, so those
 * must be set before the matching calls. Sent calls other than imageUpload never return null: a
 * failed call yields the server's error JSON or {"code": -1}.
 */
package com.ralnevel.android.eventedge.social;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.ralnevel.android.analytics.api.AnalyticsUtil;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.dispatcher.QueueDAO;
import com.ralnevel.android.eventedge.languages.LanguagesDAO;
import com.ralnevel.android.eventedge.schedule.ScheduleDAO;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.Constants;
import com.ralnevel.android.eventedge.util.DateUtil;
import com.ralnevel.android.eventedge.util.DeviceUtil;
import com.ralnevel.android.eventedge.util.EventPreferenceUtil;
import com.ralnevel.android.eventedge.util.NetworkUtil;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.storage.SharedPreferenceUtil;

import java.util.Date;
import java.util.HashMap;

import org.alexd.jsonrpc.JSONRPCException;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountsAPI {

	/**
	 * Every sending call except imageUpload uses this default endpoint, the post index script
	 * under UrlUtil.EE_BASE_URL.
	 */
	private static org.alexd.jsonrpc.JSONRPCClient getJSONRPCClient() {
		return getJSONRPCClient(UrlUtil.EE_BASE_URL + "webservices/post/index.php");
	}

	/**
	 * A fresh client is made for each call, so no connection state is shared between requests. It
	 * speaks JSON-RPC 2.0, turns on the client's debug output when the app runs in debug mode, and
	 * stops waiting for a connection after 15 * 1000 = 15000 ms.
	 */
	private static org.alexd.jsonrpc.JSONRPCClient getJSONRPCClient(final String eheadBaseUrl) {
		final org.alexd.jsonrpc.JSONRPCClient jsonRPCClient =
				org.alexd.jsonrpc.JSONRPCClient.create(eheadBaseUrl, org.alexd.jsonrpc.JSONRPCParams.Versions.VERSION_2);
		jsonRPCClient.setDebug(EventEdgeApplication.isInDebug);
		jsonRPCClient.setConnectionTimeout(15 * 1000);
		return jsonRPCClient;
	}

    /**
     * Passes the caller's profile JSON unchanged to the manageProfile method, so the caller builds
     * the whole request, including any device or profile identifiers.
     */
    static JSONObject manageProfile(JSONObject profileJSON) {
        return getResponseFromWebservice("manageProfile", profileJSON);
    }

	/**
	 * Built from scratch rather than from getEERequestJSONObject, so no device key or profile id
	 * is sent. lang_id is always added, event_id only for a non-empty eventId, and resend_email
	 * only when flagResendEmail is true.
	 */
	public static JSONObject signUp(final String email, final String eventId, final boolean flagResendEmail) {
		final JSONObject obj = new JSONObject();
		try {
			obj.put("email", email).
                    put("app_version", EventEdgeApplication.versionName).
                    put("pkg_nm", EventEdgeApplication.PACKAGE_NAME);

            // String.valueOf sends lang_id as text whatever type the DAO returns.
            final String versionId = String.valueOf(LanguagesDAO.getSelectedLanguage(eventId));
			obj.put("lang_id", versionId);

            if (!TextUtils.isEmpty(eventId))
				obj.put("event_id", eventId);

			if (flagResendEmail)
				obj.put("resend_email","1");
            
		} catch (JSONException e) {
			// A JSONException only stops further keys from being added; the request is still sent
			// with the keys put before the failure.
			e.printStackTrace();
		}
		return getResponseFromWebservice("signUp", obj);
	}

    /**
     * Three outcomes. A non-empty result is returned as a JSONObject. A JSONRPCException whose
     * message parses as JSON is returned as is, so server failure bodies reach the caller like
     * normal replies. Anything else yields {"code": -1}: a null or empty result, or an error
     * message that is not JSON. Callers can therefore read "code" without a null check.
     */
    public static JSONObject getResponseFromWebservice(final String method, final JSONObject obj) {
		final org.alexd.jsonrpc.JSONRPCClient jsonRPCClient = getJSONRPCClient();
		JSONObject jsonObject = null;
		try {
			final Object obj2 = jsonRPCClient.call(method, obj);
			// A null result, or one whose text is empty, falls through to the -1 fallback below.
			if ((obj2 != null) && (!TextUtils.isEmpty(obj2.toString()))) {
				jsonObject = (JSONObject) obj2;
			}
		} catch (org.alexd.jsonrpc.JSONRPCException e) {
            e.printStackTrace();
            // to handle failure responses
            try {
                // If the message is not JSON, the empty catch leaves jsonObject null and the
                // fallback applies.
                jsonObject = new JSONObject(e.getMessage());
            } catch (JSONException ex) { }
        }
		if (jsonObject == null) {
			try {
				// Example: a connection timeout whose message is plain text ends here and returns
				// {"code": -1}.
				jsonObject = (new JSONObject()).put("code", -1);
			} catch (JSONException e) { }
		}
		return jsonObject;
	}

	/**
	 * Calls the server's signIn method. With an empty eventId neither event_id nor app_device_id
	 * is added. device_key is added only when newDeviceKey is non-empty.
	 */
	public static JSONObject verifyPin(final String email, final String verificationCode, final String eventId, final String newDeviceKey) {
		final JSONObject obj = new JSONObject();
		try {
			obj.put("email", email).put("pin", verificationCode).put("pkg_nm", EventEdgeApplication.PACKAGE_NAME);
			if(!TextUtils.isEmpty(eventId)) {
                obj.put("event_id", eventId);
				// Read from the preferences scoped to this event, under the same key
				// getEERequestJSONObject uses.
				obj.put("app_device_id",  EventPreferenceUtil.getPreference("app_device_id",eventId));
			}

			if (!TextUtils.isEmpty(newDeviceKey))
				obj.put("device_key", newDeviceKey);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return getResponseFromWebservice("signIn", obj);
	}

	/**
	 * primary_email is the stored user_email preference. It is read with "-1" in the argument
	 * where other calls pass an event id.
	 */
	public static JSONObject addEmail(final String email) {
		final JSONObject obj = new JSONObject();
		try {
			obj.put("email", email).
                    put("app_version", EventEdgeApplication.versionName).
                    put("pkg_nm", EventEdgeApplication.PACKAGE_NAME).
                    put("primary_email",EventPreferenceUtil.getPreference("user_email", "-1"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return getResponseFromWebservice("addEmail", obj);
	}

    /**
     * Sends only the e-mail row id, app version and package name, with no device or profile
     * identifiers.
     */
    public static JSONObject deleteEmail(final String email_id) {
        final JSONObject obj = new JSONObject();
        try {
            obj.put("id", email_id).
                    put("app_version", EventEdgeApplication.versionName).
                    put("pkg_nm", EventEdgeApplication.PACKAGE_NAME);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getResponseFromWebservice("deleteEmail", obj);
    }

    /**
     * Unlike addEmail, this starts from getEERequestJSONObject for the current event, so device
     * and profile identifiers travel with the new e-mail and its code.
     */
    public static JSONObject verifyNewEmailByPin(final String newEmail, final String verificationCode) {
        final JSONObject obj = getEERequestJSONObject();
        try {
            obj.put("email", newEmail).
                    put("app_version", EventEdgeApplication.versionName).
                    put("code", verificationCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getResponseFromWebservice("verifyEmail", obj);
    }

	/**
	 * Looks the e-mails up by primary_email, read with the same "-1" argument as in addEmail.
	 */
	public static JSONObject getEmails() {
		final JSONObject obj = new JSONObject();
		try {
			obj.put("app_version", EventEdgeApplication.versionName).
                    put("pkg_nm", EventEdgeApplication.PACKAGE_NAME).
                    put("primary_email",EventPreferenceUtil.getPreference("user_email", "-1"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return getResponseFromWebservice("getEmails", obj);
	}

    /**
     * Sends, for each listed table, the value CommonsDAO.getModified returns for this event, all
     * in one syncAllProfileInfo call. Profiles, admin field options, contacts, admin field data,
     * field settings and attendee groups are always included. Feature 41 adds geofencing users.
     * Feature 9 adds chat messages. A stored profile id adds permissions and private records.
     * Feature-or-extra 50 adds scanned users.
     */
    static JSONObject syncAllProfile(final String eventId) throws JSONRPCException {
        final String columnName = "profileid";
        final String pId = EventPreferenceUtil.getPreference(columnName, eventId);

        final JSONObject obj = getEERequestJSONObject(eventId);
        try {
            obj.put("profile", CommonsDAO.getModified("acnt_profiles", eventId)).
                    put("acnt_profile_admin_fields_options", CommonsDAO.getModified("acnt_profile_admin_fields_options", eventId)).
                    put("contacts", CommonsDAO.getModified("acnt_profile_contacts", eventId)).
                    put("admin_fields_data", CommonsDAO.getModified("acnt_profile_admin_fields_data", eventId)).
                    put("acnt_profile_fields_settings", CommonsDAO.getModified("acnt_profile_fields_settings", eventId)).
                    put("my_attendee_groups", CommonsDAO.getModified("my_attendee_groups", eventId)).
                    put("lang_id", LanguagesDAO.getSelectedLanguage(eventId));

            if(CommonsDAO.hasFeature(41)) {
                // Read as a string preference, falling back to Constants.EMPTY_DATE_STR when none
                // is stored.
                obj.put("event_geofencing_users", EventPreferenceUtil.getString("event_geofencing_users", eventId, Constants.EMPTY_DATE_STR));
            }

            if(CommonsDAO.hasFeature(9)) {
                obj.put("event_chat_messages", CommonsDAO.getModified("event_chat_messages", eventId));
            }
            // Permission and private-record data are sent only once the user has a profile id for
            // this event.
            if (!TextUtils.isEmpty(pId)) {
                obj.put("profile_id", pId)
                        .put("permissions", CommonsDAO.getModified("acnt_profile_permissions", eventId));
                obj.put("private_records", CommonsDAO.getModified("app_user",eventId));
            }
			if(CommonsDAO.hasFeatureOrExtra(50,eventId,true))
				obj.put("acnt_scanned_users",CommonsDAO.getModified("acnt_scanned_users",eventId));
        } catch (Exception e) {
            // The catch covers every DAO read above. A failure in one read drops the keys after
            // it, and the partial request is still sent.
            e.printStackTrace();
        }
        return getResponseFromWebservice("syncAllProfileInfo", obj);
    }

    /**
     * A smaller request to the same syncAllProfileInfo method: only chat messages, private records
     * and language, with no feature checks.
     */
    static JSONObject  syncMessages(final String eventId) throws JSONRPCException {
        final JSONObject obj =  getEERequestJSONObject(eventId);
        try {
            obj.put("event_chat_messages",CommonsDAO.getModified("event_chat_messages",eventId))
                    .put("private_records", CommonsDAO.getModified("app_user", eventId))
                    .put("lang_id", LanguagesDAO.getSelectedLanguage(eventId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getResponseFromWebservice("syncAllProfileInfo", obj);
    }

    /**
     * Returns a new object on each call, so callers can add or replace keys freely. app_version,
     * event_id and profile_id are added only when non-empty. device_key and app_device_id are read
     * from this event's preferences. org.json's put removes a key whose value is null, so a
     * missing preference leaves that key out.
     */
    public static JSONObject getEERequestJSONObject(final String eventId) {
        final JSONObject eeRequestJSONObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(EventEdgeApplication.versionName))
                eeRequestJSONObject.put("app_version", EventEdgeApplication.versionName);

            eeRequestJSONObject.put("device_key", EventPreferenceUtil.getPreference("device_key", eventId));
            eeRequestJSONObject.put("app_device_id", EventPreferenceUtil.getPreference("app_device_id", eventId));

            if(!TextUtils.isEmpty(eventId))
               eeRequestJSONObject.put("event_id", eventId);

            final String pId = EventPreferenceUtil.getPreference("profileid", eventId);
            if(!TextUtils.isEmpty(pId))
                eeRequestJSONObject.put("profile_id", pId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return eeRequestJSONObject;
    }

    public static JSONObject getEERequestJSONObject() {
        // Scopes the request to EventEdgeApplication.EVENT_ID, the app's current event.
        return getEERequestJSONObject(EventEdgeApplication.EVENT_ID);
    }

	public static JSONObject setPermission(final String forProfileId, final String permissionId, final boolean isBlock) {
		final JSONObject obj = getEERequestJSONObject();
		try {
			obj.put("for_profile_id", forProfileId).put("fk_permission_id", permissionId);
			// block is sent as the number 1 or 0, not as a JSON boolean.
			if (isBlock)
				obj.put("block",1);
			else
				obj.put("block",0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return getResponseFromWebservice("setPermission", obj);
	}

    /**
     * Uses its own endpoint and calls the client directly instead of getResponseFromWebservice, so
     * a JSONRPCException reaches the caller and no -1 fallback applies. The base device_key is
     * replaced by the deviceKey argument. The base profile_id is replaced only by a non-empty
     * profileId. Returns the response text, or "" when the response is null or empty.
     */
    static String imageUpload(final Context context, final String imageData, final String profileId, final String deviceKey) throws JSONRPCException {
        final JSONObject obj = getEERequestJSONObject();
        String imageName = "";
        try {
            obj.put("device_key", deviceKey)
                    .put("pic", imageData);
            if (!TextUtils.isEmpty(profileId))
                obj.put("profile_id", profileId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        final org.alexd.jsonrpc.JSONRPCClient jsonRPCClient = getJSONRPCClient(UrlUtil.EE_BASE_URL + "webservices/account/imageupload.php");
        final Object response = jsonRPCClient.call("imageUpload", obj);
        if (response != null && response.toString().length() > 0)
            imageName = response.toString();
        return imageName;
    }

    public static JSONObject registerDevice(final Context context, final String eventID, final String email) {
    	final JSONObject params = new JSONObject();
    	JSONObject result = null;
    	try {
			// Built from scratch. platform is always "1", name joins manufacturer and model with a
			// space, and apid is the stored "userIdPush" value, or "" when none is stored.
			params.put("event_id",eventID).put("app_version",EventEdgeApplication.versionName).put("platform", "1")
            .put("os_version", Build.VERSION.SDK_INT).put("name", Build.MANUFACTURER + " " + Build.MODEL).put("udid", DeviceUtil.getUDID(context))
            .put("apid", SharedPreferenceUtil.getString("userIdPush", "")).put("lang_id",LanguagesDAO.getSelectedLanguage(eventID));
            // For Pre login the email key is always put and app_login is PRE. Otherwise email is
            // added only when non-empty and app_login is POST.
            if(EventEdgeApplication.appLoginType == Constants.AppLoginType.Pre) {
                params.put("email",email);
                params.put("app_login", Constants.Api.SignUp.APP_LOGIN_PRE);
            } else {
				if(!TextUtils.isEmpty(email))
					params.put("email",email);
				params.put("app_login", Constants.Api.SignUp.APP_LOGIN_POST);
			}
		} catch (Exception e) {
			e.printStackTrace();
        }
    	result = getResponseFromWebservice("registerDeviceMultiple", params);
        return result;
    }
    
    /**
     * Queues a connection request; always returns null.
     */
    public static String makeNewConnectionRequest(final Context context, final String forProfileId, final String friendProfileId) {
    	// The request is not sent here: QueueDAO stores it under table acnt_my_connections with
    	// method connectionRequest, and "I" goes in the params as "method".
    	final JSONObject params = getEERequestJSONObject();
    	String result = null;
    	try {
    	    params.put("my_profile_id", forProfileId).put("friend_profile_id", friendProfileId)
            .put("method", "I");
		} catch (Exception e) {
			e.printStackTrace();
        }
    	// The same RequestNum event, carrying the requesting profile id, is logged to both
    	// analytics libraries before queueing.
    	HashMap<String,String> requestNum =new HashMap<String, String>();
    	requestNum.put("profile_id", forProfileId);
    	FlurryAgent.logEvent("RequestNum", requestNum);
		AnalyticsUtil.logEvent("RequestNum", requestNum);
    	QueueDAO.addToQueue(context, params, "acnt_my_connections" , "connectionRequest");
        return result;
    }
    
    public static JSONObject connectViaCode(final String code, final String method, final String myProfileId) {
        // The builder is public and returns the params, so the same request can be built without
        // sending it.
        return getResponseFromWebservice("connectionRequest", getConnectViaCodeRequest(code, method, myProfileId));
    }
    
    public static JSONObject getConnectViaCodeRequest(final String code, final String method, final String forProfileId) {
        final JSONObject params = getEERequestJSONObject();
        final String myProfileId = forProfileId;
        try {
            params.put("code", code).put("my_profile_id",myProfileId).put("method",method);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

	/**
	 * Registers the push APID with the server.
	 */
	public static JSONObject registerApID(final String APID, final String eventId){
		// Scoped to the eventId passed in rather than the current event.
		final JSONObject obj = getEERequestJSONObject(eventId);
		try {
			obj.put("apid", APID).put("pkg_nm", EventEdgeApplication.PACKAGE_NAME);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return getResponseFromWebservice("registerAPID", obj);
	}

	public static JSONObject syncChatInfo(final String eventId, final String profileId, final String modified){
		// profile_id here replaces any profile id the base object took from preferences. modified
		// is passed through exactly as given.
		final JSONObject params = getEERequestJSONObject(eventId);
		try {
			params.put("profile_id", profileId).
			put("modified", modified);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return getResponseFromWebservice("syncChatInfo", params);
	}

	public static JSONObject sendChat(final String myProfileId, final String to_profile_id, final String msg) {
		// Sent at once; unlike connection replies, chat messages are never queued here.
		final JSONObject params = getEERequestJSONObject();
		try {
			params.put("profile_id", myProfileId).put("to_profile_id", to_profile_id).
			put("msg", msg);

		} catch (Exception e) {
			e.printStackTrace();
		}
        return getResponseFromWebservice("sendChat", params);
	}

	/**
	 * Sends the reply directly unless isLocalCall is set, in which case it is queued and null is returned.
	 */
	public static JSONObject updateConnectionStatus(final Context context, final String friendProfileId, final String status, final boolean isLocalCall) {
		// With an empty PROFILE_ID nothing is sent or queued and null is returned. Any exception
		// also ends in null. The direct path returns getResponseFromWebservice's result, which is
		// never null.
		try {
			final String forProfileId = EventEdgeApplication.PROFILE_ID;
			if (!TextUtils.isEmpty(forProfileId)) {
				final JSONObject params = getEERequestJSONObject();
				params.put("friend_profile_id", friendProfileId).put("my_profile_id", forProfileId).
				put("status", status);
				if(!isLocalCall)
					return getResponseFromWebservice("connectionReply", params);
				// Queued under the same acnt_my_connections table as connection requests, with
				// method connectionReply.
				QueueDAO.addToQueue(context, params,"acnt_my_connections" , "connectionReply");
			}
		} catch (Exception e) {
            e.printStackTrace();
        }
		return null;
	}

    /**
     * Fetches the event updates the app needs before it starts.
     */
	public static JSONObject getEvents(final String langId) throws JSONRPCException {
		// Not built from getEERequestJSONObject. event_master is getModified with "-1" as the
		// scope, event_error_messages is that table's maximum change date, and lang_id is the
		// caller's.
		final JSONObject params = new JSONObject();
        try {
		    final String modified = CommonsDAO.getModified("event_master", "-1");
			params.put("app_version", EventEdgeApplication.versionName).
                    put("event_master", modified).
                    put("email", EventPreferenceUtil.getPreference("user_email", "-1")).
                    put("event_error_messages", CommonsDAO.getMaxChangeDate("event_error_messages")).
					put("pkg_nm",EventEdgeApplication.PACKAGE_NAME).
					put("lang_id", langId);
        } catch (Exception e) {
            e.printStackTrace();
        }
		return getResponseFromWebservice("getUpdatesBeforeAppStarts", params);
	}

	public static void postFavorite(final Context context, final String fk_feature_id, final String row_id, final int status, final String method) {
		final JSONObject params = getEERequestJSONObject();
		try {
			params.put("feature_id", fk_feature_id)
            .put("row_id", row_id)
            .put("fav_sts", status);
			// Never sent directly. Queueing sits inside the try, so a failure while building the
			// params skips the queue entirely.
			QueueDAO.addToQueue(context, params, "event_favorites",method);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public static JSONObject registerSnowShoe(final String snow_show_id) {
        // Only the caller's id under snow_show_id is added to the base object.
        final JSONObject params = getEERequestJSONObject();
        try {
            params.put("snow_show_id", snow_show_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
		return getResponseFromWebservice("snowshowRegister", params);
    }
    
    /*
	 * Posts a help request, optionally with device details.
	 */
	public static JSONObject postHelp(final Context context, final String name, final String email,
                              final String phone, final String description, final String requestType, final boolean deviceCriteria) {
		// posted_date is the device's current time as formatted by DateUtil.getDBDate.
		final JSONObject obj = getEERequestJSONObject();
		try {
			obj.put("app", requestType).put("email", email)
            .put("name", name).put("message", description)
            .put("phone", phone).put("posted_date", DateUtil.getDBDate(new Date()));
			// With deviceCriteria set, the network type, platform "1" and the OS release string
			// are added.
			if(deviceCriteria)
			{
				obj.put("connection_type", NetworkUtil.getNetworkType(context));
				obj.put("platform", "1");
				obj.put("os_version", ""+Build.VERSION.RELEASE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return getResponseFromWebservice("postHelp", obj);
	}

	public static void addMessageReadRequestToQueue(final Context context, final String connectionID) {
		final String fromProfileId = EventEdgeApplication.PROFILE_ID;
		// Without a profile id nothing is queued. post_time comes from ScheduleDAO's server time,
		// and the request is queued under event_chat_messages with method notifyBeacon.
		if (!TextUtils.isEmpty(fromProfileId)) {
			final JSONObject params = getEERequestJSONObject();
			try {
				params.put("post_time", ScheduleDAO.getServerCurrentTime())
				.put("connection_id", connectionID);
				QueueDAO.addToQueue(context, params, "event_chat_messages" ,"notifyBeacon");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

    static JSONObject syncPrivateRecords(final String eventId) throws JSONRPCException {
        // A third request to syncAllProfileInfo: only private records and language.
        final JSONObject obj =  getEERequestJSONObject(eventId);
        try {
            obj.put("private_records", CommonsDAO.getModified("app_user", eventId))
                    .put("lang_id", LanguagesDAO.getSelectedLanguage(eventId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getResponseFromWebservice("syncAllProfileInfo", obj);
    }
	
	public static JSONObject getSupportedLanguages() {
		// Not scoped to an event; it sends only the app version, the language masters' maximum
		// change date and the package name.
		final JSONObject params = new JSONObject();
		try {
			params.put("app_version", EventEdgeApplication.versionName).
			put("event_language_masters", CommonsDAO.getMaxChangeDate("event_language_masters")).
            put("pkg_nm",EventEdgeApplication.PACKAGE_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
		return getResponseFromWebservice("getSupportedLangs", params);
	}
	
	public static JSONObject getLanguageData(final String eventId, final String languageId, final String tableName) {
		final JSONObject params =  getEERequestJSONObject(eventId);
		try {
			// ts uses getModified with only a table name, so it is not scoped to the event.
			// event_id is put even when empty, whereas the base object leaves an empty id out.
			params.put("ts", CommonsDAO.getModified(tableName)).
			put("event_id", eventId).put("lang_id", languageId);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return  getResponseFromWebservice("getLanguageData", params);
	}

    public static JSONObject isSessionLive(final String agendaID) {
        // Checks the agenda id for the current event through isLiveSessionOn.
        final JSONObject params = getEERequestJSONObject();
        try {
            params.put("agenda_id", agendaID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getResponseFromWebservice("isLiveSessionOn", params);
    }
    
    public static JSONObject getRatingInfo(final String feature_id, final String row_id) throws JSONRPCException {
        final JSONObject params = getEERequestJSONObject();
        try {
            // pf is always "1".
            params.put("feature_id", feature_id)
            .put("pf", "1")
            .put("row_id", row_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getResponseFromWebservice("getRatingInfo", params);
    }
    
    /**
     * Posts the rating when online; otherwise queues it and returns null.
     */
    public static JSONObject postRatingInfo(final Context context, final String feature_id, final String row_id, final String stars, final String field_id) throws JSONRPCException {
        final JSONObject params = new JSONObject();
        try {
            // Built from scratch, taking DEVICE_KEY and PROFILE_ID from EventEdgeApplication
            // rather than from preferences.
            params.put("device_key", EventEdgeApplication.DEVICE_KEY)
            .put("app_version", EventEdgeApplication.versionName)
            .put("feature_id", feature_id)
            .put("profile_id", EventEdgeApplication.PROFILE_ID)
            .put("stars", stars)
            .put("field_id", field_id)
            .put("pf", "1")
            .put("row_id", row_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Online means a direct send, whose result is never null. Offline the request is queued
        // under event_rating.
        if(NetworkUtil.isOnline(context)) {
            return getResponseFromWebservice("postRatingInfo", params);
        }
        QueueDAO.addToQueue(context,params,"event_rating", "postRatingInfo");
        return null;
    }

	public static void setQRInfo(final Context context, final String profile_id, final String qrData, final String notes) throws org.alexd.jsonrpc.JSONRPCException {
		final JSONObject params = new JSONObject();
		try {
			params.put("app_version", EventEdgeApplication.versionName)
			.put("device_key", EventEdgeApplication.DEVICE_KEY)
			.put("profile_id", EventEdgeApplication.PROFILE_ID);
			// This second put replaces the app's profile id with the profile_id argument. notes is
			// added only when non-empty.
			params.put("profile_id",profile_id).put("scanned_qr_code", qrData);
			if(!TextUtils.isEmpty(notes))
				params.put("notes",notes);
		} catch (Exception e) {
			e.printStackTrace();
		}
        // Always queued, with an empty table name and method scannedQrCode; nothing is sent
        // directly.
        QueueDAO.addToQueue(context, params,"","scannedQrCode");
	}

    public static JSONObject getSeatCount(final String schedule_id) throws Exception{
        JSONObject objdata=null;

        try {
            objdata = getEERequestJSONObject();
            // session_id carries the schedule_id argument.
            objdata.put("session_id",schedule_id);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getResponseFromWebservice("getSeatCount",objdata);
    }
}
