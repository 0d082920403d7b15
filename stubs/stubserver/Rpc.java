// Part of the stand-in for the app's backend server (see StubServer): every JSON-RPC method the
// app calls, answered from the server's store. Each result is a JSON object with "code" 200
// (except postMessage and imageUpload, whose callers read a plain id / file name); a failure is
// a JSON-RPC error object {code, message} that the app reads like a result.
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Routes each JSON-RPC call by its method name. postMessage and imageUpload return a bare value;
 * every other name goes through dispatch. A map from dispatch gets code 200 unless its handler set
 * one, and an IOException becomes Fail 500. Handlers read and change the tables and maps held by
 * Backend. They identify the caller from device_key, profile_id and event_id through device, me,
 * owner and event, so a device without a profile owns rows as "d:" plus its key. The sync handlers
 * pass each stamp sent to Backend.changed, and put leaves a key out when no rows match.
 */
final class Rpc {
    static final class Fail extends Exception {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Backend b;
    private final Random random = new Random();

    Rpc(Backend b) {
        this.b = b;
    }

    Object call(String method, Map<String, Object> p) throws Fail {
        try {
            if (method.equals("postMessage")) return postMessage(p);
            if (method.equals("imageUpload")) return imageUpload(p);
            Map<String, Object> r = dispatch(method, p);
            if (!r.containsKey("code")) r.put("code", 200);
            return r;
        } catch (IOException e) {
            throw new Fail(500, e.toString());
        }
    }

    private Map<String, Object> dispatch(String m, Map<String, Object> p) throws Fail, IOException {
        // start-up and accounts
        if (m.equals("getUpdatesBeforeAppStarts")) return eventsBeforeStart(p);
        if (m.equals("getSupportedLangs")) return obj("event_language_masters", changed("event_language_masters", null, "ts", s(p, "event_language_masters")),
                "supported_langs", ids(b.table("event_language_masters"), "language_id"));
        if (m.equals("registerDeviceMultiple")) return registerDevice(p);
        if (m.equals("registerAPID")) { device(p).put("apid", s(p, "apid")); return obj("apid", s(p, "apid")); }
        if (m.equals("signUp")) return signUp(s(p, "email"), "A PIN has been sent to " + s(p, "email"));
        if (m.equals("signIn")) return signIn(p);
        if (m.equals("addEmail")) {
            b.map("email_owners").put(s(p, "email").toLowerCase(Locale.US), s(p, "primary_email").toLowerCase(Locale.US));
            return signUp(s(p, "email"), "A PIN has been sent to " + s(p, "email"));
        }
        if (m.equals("verifyEmail")) return verifyEmail(p);
        if (m.equals("getEmails")) return getEmails(p);
        if (m.equals("deleteEmail")) return deleteEmail(p);
        if (m.equals("manageProfile")) return manageProfile(p);
        if (m.equals("setPermission")) return setPermission(p);
        if (m.equals("postHelp")) { keep("help_requests", p); return obj("message", "Thank you, we will get back to you."); }
        if (m.equals("snowshowRegister")) { profileOf(p).put("snow_shoe_id", s(p, "snow_show_id")); return obj(); }
        // sync
        if (m.equals("getUpdates")) return getUpdates(p);
        if (m.equals("syncAllProfileInfo")) return syncAllProfile(p);
        if (m.equals("getLanguageData")) return languageData(p);
        // chat, connections, beacons, message board
        if (m.equals("syncChatInfo")) return obj("conversations", mine(changed("conversations", event(p), "modified", s(p, "modified")),
                me(p), "from_profile_id", "to_profile_id"));
        if (m.equals("sendChat")) return sendChat(p);
        if (m.equals("connectionRequest")) return connectionRequest(p);
        if (m.equals("connectionReply")) return connectionReply(p);
        if (m.equals("notifyBeacon")) { keep("beacon_reads", p); return obj(); }
        if (m.equals("notifyGeofence")) return notifyGeofence(p);
        if (m.equals("getPodMembers")) return podMembers(p);
        // schedule, ratings, favourites, QR, surveys
        if (m.equals("addMySchedule")) return mySchedule(p, true);
        if (m.equals("removeMySchedule")) return mySchedule(p, false);
        if (m.equals("getSeatCount")) return obj("seat_count", seatsLeft(s(p, "session_id")));
        if (m.equals("isLiveSessionOn")) return obj("status", b.table("live_sessions").contains(s(p, "agenda_id")) ? 1 : 0);
        if (m.equals("addCheckIn")) return checkIn(p);
        if (m.equals("getRatingInfo")) return obj("data", ratings(p));
        if (m.equals("postRatingInfo")) return postRating(p);
        if (m.equals("favorite")) return favorite(p);
        if (m.equals("scannedQrCode")) return scannedQrCode(p);
        if (m.equals("postSurvey")) return postSurvey(p);
        // photo stream
        if (m.equals("getAllPhotos") || m.equals("getMyPhotos")) return photos(p, m.equals("getMyPhotos"));
        if (m.equals("addPhoto")) return addPhoto(p);
        if (m.equals("removePhoto")) return removePhoto(p);
        if (m.equals("likePhoto")) return likePhoto(p);
        // social stream
        if (m.equals("getSocialFeeds")) return feeds(p);
        if (m.equals("getFeedDetail")) return feedDetail(p);
        if (m.equals("manageFeed")) return manageFeed(p);
        if (m.equals("uploadFeedMedia")) return obj("name", b.saveUpload("feed", p.get("img")));
        if (m.equals("actionFeed")) return actionFeed(p);
        // group chat
        if (m.equals("getGroups")) return groups(p);
        if (m.equals("getGroupDetails")) return groupDetails(p);
        if (m.equals("createGroup")) return createGroup(p);
        if (m.equals("getTopics")) return topics(p);
        if (m.equals("postTopic")) return postTopic(p);
        // gamification
        if (m.equals("postBonusActivity")) return postBonus(p);
        if (m.equals("postCompletedTask")) return completeTask(p);
        if (m.equals("getGamificationProfile")) return gamificationProfile(p);
        if (m.equals("getLeaderboard")) return obj("leaders", leaders(event(p)));
        if (m.equals("teamRequestReply")) return teamRequestReply(p);
        throw new Fail(-32601, "Method not found: " + m);
    }

    // ---------------------------------------------------------------- start-up and accounts

    private Map<String, Object> eventsBeforeStart(Map<String, Object> p) {
        Map<String, Object> r = obj("event_master", changed("event_master", null, "modified", s(p, "event_master")),
                "event_error_messages", changed("event_error_messages", null, "modified", s(p, "event_error_messages")));
        r.putAll(b.map("pre_login")); // read in pre-login mode: login_text, pin_text, app_logo
        List<String> access = new ArrayList<String>();
        for (Map<String, Object> e : rows("event_master")) {
            String id = s(e, "event_id");
            if (s(e, "is_public").equals("1") || profileFor(s(p, "email"), id) != null) access.add(id);
        }
        r.put("access_event_ids", join(access));
        return r;
    }

    private Map<String, Object> registerDevice(Map<String, Object> p) {
        String event = s(p, "event_id");
        String email = s(p, "email").toLowerCase(Locale.US);
        Map<String, Object> device = obj("device_key", Long.toHexString(random.nextLong() & Long.MAX_VALUE) + b.nextId(),
                "app_device_id", String.valueOf(b.nextId()), "event_id", event, "udid", s(p, "udid"),
                "email", email, "apid", s(p, "apid"), "lang_id", s(p, "lang_id"), "profile_id", "");
        b.table("devices").add(device);
        Map<String, Object> r = obj("device_key", device.get("device_key"), "app_device_id", device.get("app_device_id"));
        if (!email.isEmpty()) {
            Map<String, Object> profile = profileFor(email, event);
            if (profile != null) {
                device.put("profile_id", s(profile, "profile_id"));
                r.put("profile_status", 2);
                r.put("profile", profile);
            } else {
                r.put("profile_status", 0);
            }
        }
        return r;
    }

    /** Makes (or, on a resend, keeps) the e-mail's PIN and prints it: no mail is sent here. */
    private Map<String, Object> signUp(String email, String message) throws Fail {
        email = email.toLowerCase(Locale.US);
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(3001, "Please enter a valid e-mail address.");
        Map<String, Object> pins = b.map("pins");
        if (!pins.containsKey(email)) pins.put(email, String.format(Locale.US, "%04d", random.nextInt(10000)));
        System.out.println("stub server: PIN for " + email + " is " + pins.get(email));
        return obj("message", message, "email", email);
    }

    private Map<String, Object> signIn(Map<String, Object> p) throws Fail {
        String email = s(p, "email").toLowerCase(Locale.US);
        checkPin(email, s(p, "pin"));
        account(email);
        Map<String, Object> r = obj("email", email);
        String event = s(p, "event_id");
        if (!event.isEmpty()) {
            Map<String, Object> profile = profileFor(email, event);
            r.put("profile_status", profile != null ? 2 : 0);
            if (profile != null) {
                r.put("profile", profile);
                Map<String, Object> device = Backend.find(b.table("devices"), "device_key", s(p, "device_key"));
                if (device != null) {
                    device.put("profile_id", s(profile, "profile_id"));
                    device.put("email", email);
                }
            }
        }
        return r;
    }

    private void checkPin(String email, String pin) throws Fail {
        Object expected = b.map("pins").get(email);
        if (expected == null || !expected.equals(pin)) throw new Fail(3002, "The PIN is not correct.");
        b.map("pins").remove(email);
    }

    private Map<String, Object> account(String email) {
        Map<String, Object> a = Backend.find(b.table("accounts"), "email", email);
        if (a == null) {
            a = obj("email", email, "emails", new ArrayList<Object>());
            b.table("accounts").add(a);
        }
        return a;
    }

    private Map<String, Object> verifyEmail(Map<String, Object> p) throws Fail {
        String email = s(p, "email").toLowerCase(Locale.US);
        checkPin(email, s(p, "code"));
        String primary = s(device(p), "email").isEmpty() ? s(profileOf(p), "email") : s(device(p), "email");
        Object owner = b.map("email_owners").remove(email); // addEmail's primary_email (no device before an event is picked)
        if (owner != null && !owner.toString().isEmpty()) primary = owner.toString();
        list(account(primary), "emails").add(obj("id", b.nextId(), "emails", email));
        return obj("email", email);
    }

    private Map<String, Object> getEmails(Map<String, Object> p) {
        String primary = s(p, "primary_email").toLowerCase(Locale.US);
        List<Object> out = new ArrayList<Object>(list(account(primary), "emails")); // the app lists the primary itself
        return obj("acnt_emails", out);
    }

    private Map<String, Object> deleteEmail(Map<String, Object> p) throws Fail {
        for (Map<String, Object> a : rows("accounts")) {
            Map<String, Object> e = Backend.find(list(a, "emails"), "id", s(p, "id"));
            if (e != null) {
                list(a, "emails").remove(e);
                return obj();
            }
        }
        throw new Fail(3003, "This e-mail address can't be removed.");
    }

    /** Creates my profile (for the device's e-mail) or updates it with the fields sent. */
    private Map<String, Object> manageProfile(Map<String, Object> p) throws Fail {
        String event = event(p);
        Map<String, Object> profile = profile(me(p));
        if (profile == null) {
            Map<String, Object> device = device(p);
            String id = String.valueOf(b.nextId());
            profile = obj("profile_id", id, "fk_event_id", event, "email", s(device, "email"), "salut", "", "fname", "",
                    "lname", "", "nname", "", "pic", "", "bd", "", "company", "", "title", "", "search", "Y",
                    "pin", "P" + id, "status", "A", "lock_status", "", "fk_feature_id", "26", "row_id", id);
            b.table("profiles").add(profile);
            device.put("profile_id", id);
        }
        for (String k : new String[]{"salut", "fname", "lname", "nname", "pic", "bd", "company", "title", "search"}) {
            if (p.containsKey(k)) profile.put(k, s(p, k));
        }
        String id = s(profile, "profile_id");
        String now = b.stamp();
        profile.put("modified", now);
        if (p.get("contacts") instanceof List) {
            for (Map<String, Object> c : each(p.get("contacts"))) {
                Map<String, Object> row = s(c, "id").isEmpty() ? null : Backend.find(b.table("contacts"), "id", s(c, "id"));
                if (row == null) b.table("contacts").add(row = obj());
                row.putAll(c);
                if (s(row, "id").isEmpty()) row.put("id", String.valueOf(b.nextId()));
                row.put("fk_profile_id", id);
                row.put("status", "A");
                row.put("modified", now);
            }
        }
        return obj("profile_status", 2, "profile_id", id, "profile", profile);
    }

    private String imageUpload(Map<String, Object> p) throws IOException {
        String name = b.saveUpload("profile", p.get("pic"));
        Map<String, Object> profile = profile(s(p, "profile_id"));
        if (profile != null) {
            profile.put("pic", name);
            profile.put("modified", b.stamp());
        }
        return name;
    }

    private Map<String, Object> setPermission(Map<String, Object> p) {
        String me = me(p), forId = s(p, "for_profile_id"), perm = s(p, "fk_permission_id");
        Map<String, Object> row = null;
        for (Map<String, Object> r : rows("permissions")) {
            if (s(r, "from_profile_id").equals(me) && s(r, "for_profile_id").equals(forId) && s(r, "fk_permission_id").equals(perm)) row = r;
        }
        if (row == null) {
            b.table("permissions").add(row = obj("acnt_profile_permission_id", String.valueOf(b.nextId()),
                    "fk_permission_id", perm, "from_profile_id", me, "for_profile_id", forId));
        }
        row.put("status", s(p, "block").equals("1") ? "1" : "0");
        row.put("modified", b.stamp());
        return obj("acnt_profile_permission_id", row.get("acnt_profile_permission_id"));
    }

    // ---------------------------------------------------------------- sync

    /** The user's own rows changed since the stamps sent; a key is answered only when its stamp is sent. */
    private Map<String, Object> getUpdates(Map<String, Object> p) {
        String ev = event(p), owner = owner(p), me = me(p);
        Map<String, Object> r = obj();
        put(r, "event_error_messages", changed("event_error_messages", null, "modified", s(p, "event_error_messages")));
        put(r, "event_favorites", own(changed("favorites", ev, "modified", s(p, "event_favorites")), owner));
        String[][] keys = {
                {"event_agenda_myschedules", "myschedules", "event_agenda_myschedules"},
                {"event_survey_responses", "survey_responses", "event_survey_responses"},
                {"regular_completed_task", "completed_tasks", "regular_completed_task"},
                {"bonus_completed_task", "bonus_log", "bonus_completed_task"},
                {"bonus_rule_redeem_log", "bonus_rule_log", "bonus_rule_redeem_log"},
                {"gmfn_bonus_rule_master_count", "bonus_rule_count", "gmfn_bonus_rule_master_count"},
                {"travel_aux_fields_data", "travel_data", "travel_aux_fields_data"}};
        for (String[] k : keys) {
            if (p.containsKey(k[0])) put(r, k[2], own(changed(k[1], ev, "modified", s(p, k[0])), owner));
        }
        // the app sends no check-in stamp: my check-ins come back with a fresh My Schedule (new install, logout)
        if (Backend.newer("", s(p, "event_agenda_myschedules")) && p.containsKey("event_agenda_myschedules")) {
            put(r, "event_agenda_mycheckin", own(changed("checkins", ev, "modified", null), owner));
        }
        if (p.containsKey("connection_ts")) {
            put(r, "connection", mine(changed("connections", ev, "ts", s(p, "connection_ts")), me, "my_profile_id", "friend_profile_id"));
        }
        if (p.containsKey("team_request")) {
            List<Object> data = own(changed("team_requests", ev, "modified", s(p, "team_request")), me);
            if (!data.isEmpty()) r.put("team_request", obj("nm", s(row(data, 0), "nm"), "data", data));
        }
        return r;
    }

    private Map<String, Object> syncAllProfile(Map<String, Object> p) {
        String ev = event(p), me = me(p);
        Map<String, Object> r = obj();
        List<Object> profiles = changed("profiles", ev, "modified", s(p, "profile"));
        put(r, "profile", profiles);
        List<String> ids = ids(Backend.changed(b.table("profiles"), ev, "modified", null), "profile_id");
        put(r, "contacts", of(changed("contacts", null, "modified", s(p, "contacts")), "fk_profile_id", ids));
        put(r, "admin_fields_data", of(changed("admin_fields_data", null, "modified", s(p, "admin_fields_data")), "fk_profile_id", ids));
        put(r, "acnt_profile_admin_fields_options", changed("acnt_profile_admin_fields_options", ev, "modified", s(p, "acnt_profile_admin_fields_options")));
        put(r, "acnt_profile_fields_settings", changed("acnt_profile_fields_settings", ev, "modified", s(p, "acnt_profile_fields_settings")));
        put(r, "my_attendee_groups", own(changed("my_attendee_groups", ev, "modified", s(p, "my_attendee_groups")), me));
        if (p.containsKey("event_chat_messages")) put(r, "event_chat_messages", changed("event_chat_messages", ev, "modified", s(p, "event_chat_messages")));
        if (!me.isEmpty() && p.containsKey("permissions")) {
            List<Object> perms = new ArrayList<Object>();
            for (Map<String, Object> x : each(changed("permissions", null, "modified", s(p, "permissions")))) {
                String from = s(x, "from_profile_id"), to = s(x, "for_profile_id");
                if (from.equals(me) || to.equals(me) || (from.equals("-1") && to.equals("-1"))) perms.add(x);
            }
            put(r, "permissions", perms);
        }
        if (!me.isEmpty() && p.containsKey("private_records")) put(r, "private_records", own(changed("private_records", ev, "modified", s(p, "private_records")), me));
        if (p.containsKey("acnt_scanned_users")) put(r, "acnt_scanned_users", own(changed("scanned_users", ev, "modified", s(p, "acnt_scanned_users")), owner(p)));
        if (p.containsKey("event_geofencing_users")) { // message-board alerts fired on my devices: the app activates those messages
            List<Object> fired = own(changed("geofence_users", ev, "modified", s(p, "event_geofencing_users")), owner(p));
            if (!fired.isEmpty()) r.put("event_geofencing_users", obj("messages", fired, "modified", s(row(fired, fired.size() - 1), "modified")));
        }
        return r;
    }

    /** Translation rows newer than ts (numeric), 100 a page, under event_language_data_<code>. */
    private Map<String, Object> languageData(Map<String, Object> p) {
        Map<String, Object> lang = Backend.find(b.table("event_language_masters"), "language_id", s(p, "lang_id"));
        String code = lang == null ? "en" : s(lang, "code");
        long ts;
        try {
            ts = Long.parseLong(s(p, "ts"));
        } catch (NumberFormatException e) {
            ts = 0;
        }
        List<Object> page = new ArrayList<Object>();
        boolean more = false;
        for (Map<String, Object> t : rows("language_data")) {
            if (!s(t, "lang").equals(code) || !s(t, "fk_event_id").equals(s(p, "event_id")) || Long.parseLong(s(t, "ts")) <= ts) continue;
            if (page.size() == 100) more = true;
            else page.add(t);
        }
        return obj("event_language_data_" + code, page, "has_more_data", more ? 1 : 0);
    }

    // ---------------------------------------------------------------- chat, connections, message board

    private Map<String, Object> sendChat(Map<String, Object> p) throws Fail {
        String me = me(p), to = s(p, "to_profile_id");
        for (Map<String, Object> x : rows("permissions")) {
            if (s(x, "fk_permission_id").equals("3") && s(x, "status").equals("1") && s(x, "from_profile_id").equals(to)
                    && (s(x, "for_profile_id").equals(me) || s(x, "for_profile_id").equals("-1"))) {
                throw new Fail(3010, "This attendee does not accept chat messages.");
            }
        }
        Map<String, Object> c = obj("pk_chat_id", String.valueOf(b.nextId()), "from_profile_id", me, "to_profile_id", to,
                "fk_event_id", event(p), "msg", s(p, "msg"), "modified", b.stamp(), "status", "A");
        b.table("conversations").add(c);
        return obj("pk_chat_id", c.get("pk_chat_id"), "modified", c.get("modified"));
    }

    /**
     * Queued request ("I": pending until the friend replies) or a connection at once by the friend's PIN / QR code
     * (methods "C", "Q") or stamp serial (method "S", as registered with snowshowRegister).
     */
    private Map<String, Object> connectionRequest(Map<String, Object> p) throws Fail {
        String me = s(p, "my_profile_id"), method = s(p, "method"), friend = s(p, "friend_profile_id");
        if (p.containsKey("code")) {
            String key = method.equals("S") ? "snow_shoe_id" : "pin";
            Map<String, Object> f = null;
            for (Map<String, Object> x : rows("profiles")) {
                if (s(x, "fk_event_id").equals(event(p)) && !s(p, "code").isEmpty() && s(x, key).equalsIgnoreCase(s(p, "code"))) f = x;
            }
            if (f == null || s(f, "profile_id").equals(me)) throw new Fail(3020, "No attendee has this code.");
            friend = s(f, "profile_id");
        }
        Map<String, Object> c = connection(me, friend);
        if (c == null) b.table("connections").add(c = obj("connection_id", String.valueOf(b.nextId()), "my_profile_id", me,
                "friend_profile_id", friend, "fk_event_id", event(p), "hide_notification", "0"));
        c.put("method", method);
        c.put("st", method.equals("I") ? "P" : "C");
        c.put("ts", b.stamp());
        return obj("method", method, "friend_profile_id", friend, "status", c.get("st"), "profile", profile(friend));
    }

    private Map<String, Object> connectionReply(Map<String, Object> p) throws Fail {
        Map<String, Object> c = connection(s(p, "my_profile_id"), s(p, "friend_profile_id"));
        if (c == null) throw new Fail(3021, "There is no such connection request.");
        c.put("st", s(p, "status"));
        c.put("ts", b.stamp());
        return obj();
    }

    private Map<String, Object> connection(String a, String c) {
        for (Map<String, Object> x : rows("connections")) {
            String m = s(x, "my_profile_id"), f = s(x, "friend_profile_id");
            if ((m.equals(a) && f.equals(c)) || (m.equals(c) && f.equals(a))) return x;
        }
        return null;
    }

    /** A fired geofence alert: for a message-board alert, remembers the message (row_id) and its post time for me. */
    private Map<String, Object> notifyGeofence(Map<String, Object> p) {
        Map<String, Object> c = Backend.find(b.table("geofence_connections"), "connection_id", s(p, "connection_id"));
        if (c != null && s(c, "fk_feature_id").equals("9")) {
            b.table("geofence_users").add(obj("owner", owner(p), "message_id", c.get("row_id"), "post_time", s(p, "post_time"),
                    "fk_event_id", c.get("fk_event_id"), "modified", b.stamp()));
        }
        return obj();
    }

    /** A pod is an attendee group: its active members in the event. */
    private Map<String, Object> podMembers(Map<String, Object> p) {
        List<Object> members = new ArrayList<Object>();
        for (Map<String, Object> g : rows("my_attendee_groups")) {
            Map<String, Object> x = profile(s(g, "owner"));
            if (x == null || !s(g, "fk_group_id").equals(s(p, "pod_id")) || !s(g, "fk_event_id").equals(event(p)) || !s(g, "status").equals("A")) continue;
            members.add(obj("profile_id", x.get("profile_id"), "fname", x.get("fname"), "lname", x.get("lname"),
                    "company", x.get("company"), "title", x.get("title"), "pic", x.get("pic")));
        }
        return obj("members", members);
    }

    /** The new message id (the caller reads the result as a plain id). */
    private Object postMessage(Map<String, Object> p) {
        Map<String, Object> msg = obj("message_id", b.nextId(), "nick_name", s(p, "nname"), "post_time", s(p, "pst_time"),
                "message_text", s(p, "msg_txt"), "modified", b.stamp(), "source", s(p, "source"), "status", "A",
                "scheduled_on", s(p, "pst_time"), "img", "", "is_private", "0", "fk_event_id", event(p));
        b.table("event_chat_messages").add(msg);
        return msg.get("message_id");
    }

    // ---------------------------------------------------------------- schedule, ratings, favourites, QR, surveys

    /** Adds or removes the sessions of My Schedule; sessions with a seat limit answer 2056 / 2058 and the seats left. */
    private Map<String, Object> mySchedule(Map<String, Object> p, boolean add) throws Fail {
        String owner = owner(p), ev = event(p);
        int seats = -1;
        for (Object o : list(p, "sessions")) {
            String agenda = Backend.str(o);
            Map<String, Object> row = null;
            for (Map<String, Object> x : rows("myschedules")) {
                if (s(x, "owner").equals(owner) && s(x, "fk_agenda_id").equals(agenda) && s(x, "fk_event_id").equals(ev)) row = x;
            }
            boolean active = row != null && !s(row, "status").equals("D");
            seats = seatsLeft(agenda);
            if (add && !active && seats == 0) throw new Fail(2056, "Sorry, this session is full.");
            if (!add && row != null && s(row, "add_by").equals("B")) throw new Fail(2058, "This session was added by the organisers.");
            if (add == active) continue;
            if (row == null) b.table("myschedules").add(row = obj("owner", owner, "fk_agenda_id", agenda, "fk_event_id", ev,
                    "fk_app_group_id", "-1", "add_by", "D"));
            row.put("status", add ? "A" : "D");
            row.put("modified", b.stamp());
            seats = seatsLeft(agenda);
        }
        return seats < 0 ? obj() : obj("seat_count", seats);
    }

    private int seatsLeft(String agenda) {
        Object total = b.map("seats").get(agenda);
        if (total == null) return -1;
        int taken = 0;
        for (Map<String, Object> x : rows("myschedules")) {
            if (s(x, "fk_agenda_id").equals(agenda) && !s(x, "status").equals("D")) taken++;
        }
        return Math.max(0, Integer.parseInt(Backend.str(total)) - taken);
    }

    private Map<String, Object> checkIn(Map<String, Object> p) {
        for (Object o : list(p, "sessions")) {
            b.table("checkins").add(obj("owner", owner(p), "fk_agenda_id", Backend.str(o), "check_in_type", "D",
                    "fk_event_id", event(p), "modified", b.stamp(), "status", "A"));
        }
        return obj();
    }

    /** Per rating field of the feature: my rating and the average of everyone's. */
    private List<Object> ratings(Map<String, Object> p) {
        List<Object> out = new ArrayList<Object>();
        Object fields = b.map("rating_fields").get(s(p, "feature_id"));
        for (Object f : fields instanceof List ? (List<?>) fields : new ArrayList<Object>()) {
            String field = Backend.str(f);
            double sum = 0, mine = 0;
            int n = 0;
            String modified = Backend.EMPTY_DATE;
            for (Map<String, Object> x : rows("ratings")) {
                if (!s(x, "field_id").equals(field) || !s(x, "row_id").equals(s(p, "row_id"))) continue;
                sum += Double.parseDouble(s(x, "stars"));
                n++;
                if (s(x, "owner").equals(owner(p))) mine = Double.parseDouble(s(x, "stars"));
                if (s(x, "modified").compareTo(modified) > 0) modified = s(x, "modified");
            }
            out.add(obj("row_id", s(p, "row_id"), "field_id", field, "is_rated", mine > 0 ? 1 : 0, "my_rating", mine,
                    "has_avg_rating", n > 0 ? 1 : 0, "avg_rate", n > 0 ? Math.round(sum / n * 10) / 10.0 : 0, "modified", modified, "status", "A"));
        }
        return out;
    }

    private Map<String, Object> postRating(Map<String, Object> p) {
        Map<String, Object> row = null;
        for (Map<String, Object> x : rows("ratings")) {
            if (s(x, "owner").equals(owner(p)) && s(x, "field_id").equals(s(p, "field_id")) && s(x, "row_id").equals(s(p, "row_id"))) row = x;
        }
        if (row == null) b.table("ratings").add(row = obj("owner", owner(p), "field_id", s(p, "field_id"), "row_id", s(p, "row_id")));
        row.put("stars", s(p, "stars"));
        row.put("modified", b.stamp());
        List<Object> data = new ArrayList<Object>();
        for (Map<String, Object> x : each(ratings(p))) {
            if (s(x, "field_id").equals(s(p, "field_id"))) data.add(x);
        }
        return obj("data", data);
    }

    private Map<String, Object> favorite(Map<String, Object> p) {
        String owner = owner(p), ev = event(p);
        Map<String, Object> row = null;
        for (Map<String, Object> x : rows("favorites")) {
            if (s(x, "owner").equals(owner) && s(x, "fk_feature_id").equals(s(p, "feature_id")) && s(x, "fk_row_id").equals(s(p, "row_id"))) row = x;
        }
        if (row == null) b.table("favorites").add(row = obj("owner", owner, "fk_feature_id", s(p, "feature_id"),
                "fk_row_id", s(p, "row_id"), "fk_event_id", ev));
        row.put("status", s(p, "fav_sts").equals("1") ? "A" : "D");
        row.put("modified", b.stamp());
        return obj();
    }

    /** A lead scan: profile_id is the scanned attendee; the scanner is the device's user. */
    private Map<String, Object> scannedQrCode(Map<String, Object> p) {
        Map<String, Object> device = device(p);
        String owner = s(device, "profile_id").isEmpty() ? "d:" + s(device, "device_key") : s(device, "profile_id");
        b.table("scanned_users").add(obj("owner", owner, "fk_profile_id", s(p, "profile_id"), "scanned_qr_code", s(p, "scanned_qr_code"),
                "notes", s(p, "notes"), "fk_event_id", s(device, "event_id"), "modified", b.stamp(), "status", "A"));
        return obj();
    }

    private Map<String, Object> postSurvey(Map<String, Object> p) {
        b.table("survey_responses").add(obj("owner", owner(p), "survey", s(p, "survey"), "row", s(p, "row"), "feature", s(p, "feature"),
                "completedOn", s(p, "completedOn"), "details", p.get("details"), "fk_event_id", event(p), "modified", b.stamp()));
        return obj();
    }

    // ---------------------------------------------------------------- photo stream

    /** 12 photos a page, newest first, older than "before" (a photo's modified). */
    private Map<String, Object> photos(Map<String, Object> p, boolean onlyMine) {
        List<Object> all = new ArrayList<Object>();
        for (Map<String, Object> x : each(Backend.changed(b.table("photos"), event(p), "modified", null))) {
            String before = s(p, "before");
            if (onlyMine && !s(x, "owner").equals(owner(p))) continue;
            if (!before.isEmpty() && !before.startsWith("0000") && s(x, "modified").compareTo(before) >= 0) continue;
            all.add(x);
        }
        Backend.sort(all, "modified", true);
        List<Object> page = new ArrayList<Object>();
        for (Map<String, Object> x : each(all.subList(0, Math.min(12, all.size())))) {
            page.add(obj("photo_id", x.get("photo_id"), "image", x.get("image"), "caption", x.get("caption"),
                    "is_like", list(x, "liked_by").contains(owner(p)) ? "1" : "0", "likes", list(x, "liked_by").size(),
                    "modified", x.get("modified")));
        }
        return obj("photos", page);
    }

    private Map<String, Object> addPhoto(Map<String, Object> p) throws IOException {
        Map<String, Object> x = obj("photo_id", String.valueOf(b.nextId()), "image", b.saveUpload("photo", p.get("photo_image")),
                "caption", s(p, "caption"), "owner", owner(p), "fk_event_id", event(p), "modified", b.stamp(), "liked_by", new ArrayList<Object>());
        b.table("photos").add(x);
        return obj("photo_id", x.get("photo_id"), "image", x.get("image"));
    }

    private Map<String, Object> removePhoto(Map<String, Object> p) throws Fail {
        Map<String, Object> x = Backend.find(b.table("photos"), "photo_id", s(p, "photo_id"));
        if (x == null || !s(x, "owner").equals(owner(p))) throw new Fail(3030, "You can remove only your own photos.");
        b.table("photos").remove(x);
        return obj();
    }

    private Map<String, Object> likePhoto(Map<String, Object> p) throws Fail {
        Map<String, Object> x = Backend.find(b.table("photos"), "photo_id", s(p, "photo_id"));
        if (x == null) throw new Fail(3031, "This photo has been removed.");
        List<Object> liked = list(x, "liked_by");
        liked.remove(owner(p));
        if (s(p, "like").equals("1")) liked.add(owner(p));
        return obj("likes", liked.size());
    }

    // ---------------------------------------------------------------- social stream and group topics

    /** Top-level posts, 10 a page, newest first; "before"/"after" are post ts (epoch seconds). */
    private Map<String, Object> feeds(Map<String, Object> p) {
        String type = s(p, "type"), q = s(p, "q").toLowerCase(Locale.US), owner = owner(p);
        List<Object> all = new ArrayList<Object>();
        for (Map<String, Object> x : rows("feeds")) {
            if (!s(x, "fk_event_id").equals(event(p)) || !s(x, "p_id").equals("0") || !s(x, "row_id").equals(s(p, "row_id"))) continue;
            if (type.equals("fav") && !list(x, "fav_by").contains(owner)) continue;
            if (type.equals("anc") && !s(x, "type").equals("anc")) continue;
            if (p.containsKey("usr_id") && !s(x, "usr_id").equals(s(p, "usr_id"))) continue;
            if (!q.isEmpty() && !s(x, "feed").toLowerCase(Locale.US).contains(q)) continue;
            if (p.containsKey("before") && Long.parseLong(s(x, "ts")) >= Long.parseLong(s(p, "before"))) continue;
            if (p.containsKey("after") && Long.parseLong(s(x, "ts")) <= Long.parseLong(s(p, "after"))) continue;
            all.add(x);
        }
        Backend.sort(all, "ts", true);
        return obj("feeds", feedItems(all.subList(0, Math.min(10, all.size())), owner));
    }

    /** The post first, then its replies (oldest first). */
    private Map<String, Object> feedDetail(Map<String, Object> p) {
        List<Object> replies = new ArrayList<Object>();
        for (Map<String, Object> x : rows("feeds")) {
            if (!s(x, "p_id").equals(s(p, "feed_id"))) continue;
            if (p.containsKey("before") && Long.parseLong(s(x, "ts")) >= Long.parseLong(s(p, "before"))) continue;
            if (p.containsKey("after") && Long.parseLong(s(x, "ts")) <= Long.parseLong(s(p, "after"))) continue;
            replies.add(x);
        }
        Backend.sort(replies, "ts", false);
        Map<String, Object> post = Backend.find(b.table("feeds"), "id", s(p, "feed_id"));
        if (post != null && !p.containsKey("before") && !p.containsKey("after")) replies.add(0, post);
        return obj("feeds", feedItems(replies, owner(p)));
    }

    private List<Object> feedItems(List<Object> rows, String owner) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> x : each(rows)) {
            int cnt = 0;
            for (Map<String, Object> r : rows("feeds")) if (s(r, "p_id").equals(s(x, "id"))) cnt++;
            Map<String, Object> author = profile(s(x, "usr_id"));
            Map<String, Object> parent = Backend.find(b.table("feeds"), "id", s(x, "p_id"));
            out.add(obj("feed_id", x.get("id"), "id", x.get("id"), "p_id", x.get("p_id"), "usr_id", x.get("usr_id"),
                    "usr_nm", author == null ? "" : (s(author, "fname") + " " + s(author, "lname")).trim(),
                    "admin_nm", s(b.map("texts"), "organiser"),
                    "job_title", author == null ? "" : s(author, "title"), "company", author == null ? "" : s(author, "company"),
                    "pic", author == null ? "" : s(author, "pic"), "feed", x.get("feed"), "media", s(x, "media"),
                    "p_profile_id", parent == null ? -1 : Long.parseLong(s(parent, "usr_id")), "ts", x.get("ts"),
                    "rptd", list(x, "reported_by").contains(owner) ? 1 : 0, "fav", list(x, "fav_by").contains(owner) ? 1 : 0,
                    "cnt", cnt, "type", s(x, "type")));
        }
        return out;
    }

    private Map<String, Object> manageFeed(Map<String, Object> p) throws Fail {
        String a = s(p, "a");
        if (a.equals("a")) {
            Map<String, Object> x = obj("id", String.valueOf(b.nextId()), "p_id", s(p, "p_id").isEmpty() ? "0" : s(p, "p_id"),
                    "usr_id", me(p), "feed", s(p, "feed"), "media", s(p, "media"), "row_id", s(p, "row_id"),
                    "group_type", s(p, "group_type"), "type", "", "fk_event_id", event(p), "ts", new Date().getTime() / 1000,
                    "fav_by", new ArrayList<Object>(), "reported_by", new ArrayList<Object>());
            b.table("feeds").add(x);
            return obj("id", x.get("id"));
        }
        Map<String, Object> x = Backend.find(b.table("feeds"), "id", s(p, "id"));
        if (x == null || !s(x, "usr_id").equals(me(p))) throw new Fail(3040, "You can change only your own posts.");
        if (a.equals("e")) {
            x.put("feed", s(p, "feed"));
            if (p.containsKey("media")) x.put("media", s(p, "media"));
        } else {
            b.table("feeds").remove(x);
            for (Map<String, Object> r : rows("feeds")) if (s(r, "p_id").equals(s(x, "id"))) b.table("feeds").remove(r);
        }
        return obj("id", x.get("id"));
    }

    /** a "f..." marks a favourite, a "r..." a report; flag "1" sets, "0" clears. */
    private Map<String, Object> actionFeed(Map<String, Object> p) throws Fail {
        Map<String, Object> x = Backend.find(b.table("feeds"), "id", s(p, "id"));
        if (x == null) throw new Fail(3041, "This post has been removed.");
        List<Object> who = list(x, s(p, "a").startsWith("r") ? "reported_by" : "fav_by");
        who.remove(owner(p));
        if (s(p, "flag").equals("1")) who.add(owner(p));
        return obj();
    }

    /** type "A": the organisers' groups; any other type: the attendees' public groups and mine. 10 a page, "next" = offset. */
    private Map<String, Object> groups(Map<String, Object> p) {
        List<Object> all = new ArrayList<Object>();
        String me = me(p), q = s(p, "q").toLowerCase(Locale.US);
        for (Map<String, Object> g : rows("groups")) {
            if (!s(g, "fk_event_id").equals(event(p)) || !s(g, "group_name").toLowerCase(Locale.US).contains(q)) continue;
            boolean admin = s(g, "type").equals("A");
            if (s(p, "type").equals("A") ? admin
                    : !admin && (s(g, "visibility").equals("1") || s(g, "owner").equals(me) || list(g, "members").contains(me))) {
                all.add(obj("group_id", g.get("group_id"), "group_name", g.get("group_name"), "visibility", g.get("visibility"),
                        "owner", g.get("owner")));
            }
        }
        return page(all, "groups", p);
    }

    private Map<String, Object> page(List<Object> all, String key, Map<String, Object> p) {
        int from = s(p, "next").matches("\\d+") ? Integer.parseInt(s(p, "next")) : 0;
        int to = Math.min(all.size(), from + 10);
        return obj(key, new ArrayList<Object>(all.subList(Math.min(from, to), to)), "next", to < all.size() ? String.valueOf(to) : "");
    }

    private Map<String, Object> groupDetails(Map<String, Object> p) throws Fail {
        Map<String, Object> g = Backend.find(b.table("groups"), "group_id", s(p, "group_id"));
        if (g == null) throw new Fail(3050, "This group has been removed.");
        return obj("group_id", g.get("group_id"), "group_name", g.get("group_name"), "visibility", g.get("visibility"),
                "members", g.get("members"));
    }

    private Map<String, Object> createGroup(Map<String, Object> p) throws Fail {
        Map<String, Object> g = Backend.find(b.table("groups"), "group_id", s(p, "group_id"));
        if (g == null) {
            b.table("groups").add(g = obj("group_id", String.valueOf(b.nextId()), "type", "U", "owner", me(p), "fk_event_id", event(p)));
        } else if (!s(g, "owner").equals(me(p))) {
            throw new Fail(3051, "Only the group's creator can change it.");
        }
        if (s(p, "group_name").trim().isEmpty()) throw new Fail(3052, "Please enter a group name.");
        g.put("group_name", s(p, "group_name"));
        g.put("visibility", s(p, "visibility"));
        g.put("members", p.get("members") instanceof List ? p.get("members") : new ArrayList<Object>());
        return obj("group_id", g.get("group_id"));
    }

    /** A topic item also carries what the topic's post screen reads: row_id, row_title, group_type. */
    private Map<String, Object> topics(Map<String, Object> p) {
        List<Object> all = new ArrayList<Object>();
        String q = s(p, "q").toLowerCase(Locale.US);
        for (Map<String, Object> t : rows("topics")) {
            if (!s(t, "group_id").equals(s(p, "group_id")) || !(s(t, "title") + " " + s(t, "description")).toLowerCase(Locale.US).contains(q)) continue;
            int cnt = 0;
            for (Map<String, Object> f : rows("feeds")) if (s(f, "row_id").equals(s(t, "topic_id")) && s(f, "p_id").equals("0")) cnt++;
            Map<String, Object> item = obj("row_id", t.get("topic_id"), "row_title", t.get("title"), "group_type", "T", "cnt", cnt);
            item.putAll(t);
            all.add(item);
        }
        Backend.sort(all, "ts", true);
        return page(all, "topics", p);
    }

    private Map<String, Object> postTopic(Map<String, Object> p) throws Fail {
        if (Backend.find(b.table("groups"), "group_id", s(p, "group_id")) == null) throw new Fail(3050, "This group has been removed.");
        Map<String, Object> t = obj("topic_id", String.valueOf(b.nextId()), "group_id", s(p, "group_id"), "title", s(p, "title"),
                "description", s(p, "description"), "usr_id", me(p), "ts", new Date().getTime() / 1000);
        b.table("topics").add(t);
        return obj("topic_id", t.get("topic_id"));
    }

    // ---------------------------------------------------------------- gamification

    /**
     * A bonus action: counts it for the rule master and, for a paying rule still under its limit, logs the
     * points (reply bonus_rule_redeem_log_id; with msg when the limit is reached, so the app drops its row).
     */
    private Map<String, Object> postBonus(Map<String, Object> p) {
        String owner = owner(p), ev = event(p), master = s(p, "fk_bonus_rule_master_id");
        Map<String, Object> count = null;
        for (Map<String, Object> x : rows("bonus_rule_count")) {
            if (s(x, "owner").equals(owner) && s(x, "fk_bonus_rule_master_id").equals(master) && s(x, "fk_event_id").equals(ev)) count = x;
        }
        if (count == null) b.table("bonus_rule_count").add(count = obj("owner", owner, "count_id", String.valueOf(b.nextId()),
                "fk_event_id", ev, "fk_bonus_rule_master_id", master, "count", 0, "status", "A"));
        count.put("count", Integer.parseInt(s(count, "count")) + 1);
        count.put("modified", b.stamp());
        if (s(p, "bonus_rule_id").isEmpty()) {
            return obj("fk_bonus_rule_master_id", master, "no_of_time_completed", count.get("count"), "fk_event_id", ev);
        }
        Map<String, Object> rule = Backend.find(b.table("bonus_rules"), "bonus_rule_id", s(p, "bonus_rule_id"));
        int earned = 0;
        for (Map<String, Object> x : rows("bonus_rule_log")) {
            if (s(x, "owner").equals(owner) && s(x, "fk_bonus_rule_id").equals(s(p, "bonus_rule_id"))) earned++;
        }
        String id = String.valueOf(b.nextId());
        if (rule != null && !s(rule, "max_limit").equals("-1") && earned >= Integer.parseInt(s(rule, "max_limit"))) {
            return obj("bonus_rule_redeem_log_id", id, "msg", "You have already earned the most points for this.");
        }
        b.table("bonus_rule_log").add(obj("owner", owner, "bonus_rule_redeem_log_id", id, "fk_event_id", ev, "fk_bonus_rule_id", s(p, "bonus_rule_id"),
                "completedOn", s(p, "completedOn"), "point_value", s(p, "point_value"), "modified", b.stamp(), "status", "A", "fk_profile_id", me(p)));
        return obj("bonus_rule_redeem_log_id", id);
    }

    private Map<String, Object> completeTask(Map<String, Object> p) {
        String owner = owner(p);
        for (Map<String, Object> x : rows("completed_tasks")) {
            if (s(x, "owner").equals(owner) && s(x, "task").equals(s(p, "task"))) return obj();
        }
        b.table("completed_tasks").add(obj("owner", owner, "task", s(p, "task"), "code", s(p, "code"), "completedOn", s(p, "completedOn"),
                "question_id", "0", "point_value", s(p, "point_value"), "fk_event_id", event(p), "modified", b.stamp(), "status", "A"));
        return obj();
    }

    private Map<String, Object> gamificationProfile(Map<String, Object> p) {
        String owner = owner(p);
        int tasks = 0;
        for (Map<String, Object> x : rows("completed_tasks")) if (s(x, "owner").equals(owner)) tasks++;
        Map<String, Object> mine = Backend.find(leaders(event(p)), "owner", owner);
        return obj("pnts_earned", mine == null ? 0 : mine.get("points"), "rank", mine == null ? "-1" : mine.get("rank"), "task_completed", tasks);
    }

    /** Everyone with points, most first: completed tasks, admin bonuses and bonus rules. */
    private List<Object> leaders(String ev) {
        Map<String, Integer> points = new java.util.LinkedHashMap<String, Integer>();
        for (String t : new String[]{"completed_tasks", "bonus_log", "bonus_rule_log"}) {
            for (Map<String, Object> x : rows(t)) {
                if (!s(x, "fk_event_id").equals(ev) || s(x, "point_value").isEmpty()) continue;
                Integer old = points.get(s(x, "owner"));
                points.put(s(x, "owner"), (old == null ? 0 : old) + (int) Double.parseDouble(s(x, "point_value")));
            }
        }
        List<Object> out = new ArrayList<Object>();
        for (Map.Entry<String, Integer> e : points.entrySet()) {
            Map<String, Object> pr = profile(e.getKey());
            out.add(obj("owner", e.getKey(), "profile_id", e.getKey(), "points", e.getValue(), "fname", pr == null ? "" : s(pr, "fname"),
                    "lname", pr == null ? "" : s(pr, "lname"), "company", pr == null ? "" : s(pr, "company"), "pic", pr == null ? "" : s(pr, "pic")));
        }
        Collections.sort(out, new java.util.Comparator<Object>() {
            public int compare(Object a, Object c) {
                return ((Integer) ((Map<?, ?>) c).get("points")).compareTo((Integer) ((Map<?, ?>) a).get("points"));
            }
        });
        for (int k = 0; k < out.size(); k++) row(out, k).put("rank", k + 1);
        return out;
    }

    /** Accepting ("1") answers code 2051 (joined); declining ("0") answers 200. */
    private Map<String, Object> teamRequestReply(Map<String, Object> p) throws Fail {
        Map<String, Object> r = Backend.find(b.table("team_requests"), "team_request_id", s(p, "team_request_id"));
        if (r == null) throw new Fail(3060, "This invitation has been withdrawn.");
        boolean accept = s(p, "accepted").equals("1");
        r.put("accepted", accept ? 1 : 2);
        r.put("modified", b.stamp());
        return accept ? obj("code", 2051, "message", "You have joined " + s(r, "nm") + ".") : obj();
    }

    // ---------------------------------------------------------------- helpers

    private List<Object> changed(String table, String event, String field, String since) {
        return Backend.changed(b.table(table), event, field, since);
    }

    private Map<String, Object> keep(String table, Map<String, Object> p) {
        p.put("modified", b.stamp());
        b.table(table).add(p);
        return p;
    }

    private Map<String, Object> device(Map<String, Object> p) {
        Map<String, Object> d = Backend.find(b.table("devices"), "device_key", s(p, "device_key"));
        return d != null ? d : obj("device_key", s(p, "device_key"), "event_id", s(p, "event_id"), "email", "", "profile_id", "");
    }

    private String event(Map<String, Object> p) {
        return p.containsKey("event_id") ? s(p, "event_id") : s(device(p), "event_id");
    }

    /** My profile id: the one sent, else the one the device signed in with ("" when none). */
    private String me(Map<String, Object> p) {
        return !s(p, "profile_id").isEmpty() ? s(p, "profile_id") : s(device(p), "profile_id");
    }

    /** Whose rows: my profile id, or "d:" + device key for a device without a profile. */
    private String owner(Map<String, Object> p) {
        String me = me(p);
        return me.isEmpty() ? "d:" + s(p, "device_key") : me;
    }

    private Map<String, Object> profile(String id) {
        return id.isEmpty() ? null : Backend.find(b.table("profiles"), "profile_id", id);
    }

    private Map<String, Object> profileOf(Map<String, Object> p) {
        Map<String, Object> x = profile(me(p));
        return x != null ? x : obj();
    }

    private Map<String, Object> profileFor(String email, String event) {
        for (Map<String, Object> x : rows("profiles")) {
            if (!email.isEmpty() && s(x, "email").equalsIgnoreCase(email) && s(x, "fk_event_id").equals(event)) return x;
        }
        return null;
    }

    private List<Object> own(List<Object> rows, String owner) {
        return of(rows, "owner", Collections.singletonList(owner));
    }

    private List<Object> of(List<Object> rows, String key, List<String> values) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> x : each(rows)) if (values.contains(s(x, key))) out.add(x);
        return out;
    }

    private List<Object> mine(List<Object> rows, String me, String k1, String k2) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> x : each(rows)) if (s(x, k1).equals(me) || s(x, k2).equals(me)) out.add(x);
        return out;
    }

    private static void put(Map<String, Object> r, String key, List<Object> rows) {
        if (!rows.isEmpty()) r.put(key, rows);
    }

    private List<String> ids(List<Object> rows, String key) {
        List<String> out = new ArrayList<String>();
        for (Map<String, Object> x : each(rows)) out.add(s(x, key));
        return out;
    }

    private static String join(List<String> values) {
        StringBuilder sb = new StringBuilder();
        for (String v : values) sb.append(sb.length() > 0 ? "," : "").append(v);
        return sb.toString();
    }

    private List<Map<String, Object>> rows(String table) {
        return each(new ArrayList<Object>(b.table(table)));
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> each(Object rows) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Object o : (List<Object>) rows) out.add((Map<String, Object>) o);
        return out;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> row(List<Object> rows, int k) {
        return (Map<String, Object>) rows.get(k);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Map<String, Object> m, String key) {
        Object v = m.get(key);
        if (!(v instanceof List)) m.put(key, v = new ArrayList<Object>());
        return (List<Object>) v;
    }

    private static String s(Map<String, Object> m, String key) {
        return Backend.str(m.get(key));
    }

    private static Map<String, Object> obj(Object... kv) {
        return Backend.obj(kv);
    }
}
