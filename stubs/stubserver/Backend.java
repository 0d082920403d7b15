// Part of the stand-in for the app's backend server (see StubServer): the server's store (loaded
// from stubs/stubserver/data, kept in memory), the config document, the query log, analytics,
// uploads and the routes for the remote services the app reads.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Backend {
    static final String BASE = "http://localhost:" + StubServer.PORT + "/";
    static final String EMPTY_DATE = "0000-00-00 00:00:00";

    final File uploads;
    private final File dir;
    private final String config;
    private final Map<String, Object> store;
    /** Query log entries: {Long log_id, String event id or null for every event, String sql}. */
    private final List<Object[]> log = new ArrayList<Object[]>();
    private final Rpc rpc;
    private final SimpleDateFormat stampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private String lastStamp = "";
    private long seq = 5000;

    @SuppressWarnings("unchecked")
    Backend(File dir) throws IOException {
        this.dir = dir;
        stampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        config = fill(read("config.json"));
        store = (Map<String, Object>) Json.parse(fill(read("store.json")));
        String scope = null;
        StringBuilder sql = new StringBuilder();
        for (String line : fill(read("querylog.sql")).split("\n")) {
            String t = line.trim();
            if (sql.length() == 0 && t.startsWith("-- event ")) {
                scope = t.substring(9).trim();
                if (scope.equals("*")) scope = null;
            } else if (sql.length() > 0 || (!t.isEmpty() && !t.startsWith("--"))) {
                sql.append(sql.length() > 0 ? "\n" : "").append(line);
                if (t.endsWith(";")) {
                    log.add(new Object[]{(long) log.size() + 1, scope, sql.toString()});
                    sql.setLength(0);
                }
            }
        }
        uploads = Files.createTempDirectory("stubserver-uploads").toFile();
        rpc = new Rpc(this);
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StubServer.UTF8);
    }

    /**
     * Puts times relative to now into the data files: {{d+N}} the date N days on (yyyy-MM-dd, UTC),
     * {{t-N}} the epoch second N minutes ago, {{now}}, and {{base}} this server's URL.
     */
    private String fill(String text) {
        Matcher m = Pattern.compile("\\{\\{(d([+-]\\d+)|t([+-]\\d+)|now|base)\\}\\}").matcher(text);
        StringBuffer b = new StringBuffer();
        while (m.find()) {
            String v;
            if (m.group(1).equals("now")) v = stampFormat.format(new Date());
            else if (m.group(1).equals("base")) v = BASE;
            else if (m.group(3) != null) v = String.valueOf(new Date().getTime() / 1000 + 60 * Long.parseLong(m.group(3).replace("+", "")));
            else {
                Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(2).replace("+", "")));
                v = stampFormat.format(c.getTime()).substring(0, 10);
            }
            m.appendReplacement(b, v);
        }
        m.appendTail(b);
        return b.toString();
    }

    String config() {
        return config;
    }

    /** The statements after logId for the event, one per item; "null", "0" or junk mean from the start. */
    String queryLog(String logId, String eventId) {
        long after;
        try {
            after = Long.parseLong(logId);
        } catch (Exception e) {
            after = 0;
        }
        List<Object> out = new ArrayList<Object>();
        for (Object[] e : log) {
            if ((Long) e[0] > after && (e[1] == null || e[1].equals(eventId))) {
                out.add(obj("log_id", String.valueOf(e[0]), "query", e[2]));
            }
        }
        return Json.write(out);
    }

    @SuppressWarnings("unchecked")
    synchronized String rpc(String body) {
        Object req = Json.parse(body.trim());
        if (req instanceof List) { // the live-question post: [{"method":"new_live_question",...}]
            Map<String, Object> q = (Map<String, Object>) ((List<Object>) req).get(0);
            q.put("modified", stamp());
            table("live_questions").add(q);
            return Json.write(Collections.singletonList(obj("stat", "1", "req_id", q.get("req_id"))));
        }
        Map<String, Object> r = (Map<String, Object>) req;
        Map<String, Object> reply = obj("jsonrpc", "2.0", "id", r.get("id"));
        Object params = r.get("params");
        try {
            reply.put("result", rpc.call(str(r.get("method")),
                    params instanceof Map ? (Map<String, Object>) params : new LinkedHashMap<String, Object>()));
        } catch (Rpc.Fail f) {
            reply.put("error", obj("code", f.code, "message", f.getMessage()));
        } catch (RuntimeException e) { // bad params: an error object, so a queued request is dropped, not retried forever
            e.printStackTrace();
            reply.put("error", obj("code", 500, "message", String.valueOf(e)));
        }
        return Json.write(reply);
    }

    /** Analytics: device registration and log upload (every log acknowledged). */
    @SuppressWarnings("unchecked")
    synchronized String analytics(String body) {
        Map<String, Object> p = (Map<String, Object>) Json.parse(body.trim());
        List<Object> events = table("analytics_events");
        if (p.containsKey("logs")) {
            List<Object> ok = new ArrayList<Object>(), added = new ArrayList<Object>();
            // new codes belong to the event whose analytics key the device registered with
            Map<String, Object> dev = find(table("analytics_devices"), "device_id", str(p.get("device_id")));
            Map<String, Object> ev = dev == null ? null : find(table("event_master"), "analytics_key", str(dev.get("app_key")));
            for (Object o : (List<Object>) p.get("logs")) {
                Map<String, Object> l = (Map<String, Object>) o;
                ok.add(l.get("log_id"));
                String code = str(l.get("event_code"));
                if (!code.isEmpty() && find(events, "event_code", code) == null) {
                    Map<String, Object> e = obj("event_id", String.valueOf(nextId()), "event_code", code,
                            "status", "A", "backend_event_id", ev == null ? "" : str(ev.get("event_id")));
                    events.add(e);
                    added.add(e);
                }
                l.put("device_id", p.get("device_id"));
                table("analytics_logs").add(l);
            }
            return Json.write(obj("code", 200, "success", ok, "fail", new ArrayList<Object>(),
                    "events", added, "params", new ArrayList<Object>(), "blocked", new ArrayList<Object>()));
        }
        Map<String, Object> device = obj("device_id", String.valueOf(nextId()), "app_key", p.get("app_key"), "udid", p.get("udid"));
        table("analytics_devices").add(device);
        return Json.write(obj("code", 200, "device_id", device.get("device_id"), "events", events));
    }

    /** A reply of a social route. */
    static final class Reply {
        final int status;
        final String body;

        Reply(int status, Object json) {
            this.status = status;
            this.body = Json.write(json);
        }
    }

    /**
     * The routes under /social/ for the remote services:
     * tweets (search, timeline, post, photo upload), Instagram and Flickr photo lists, Flickr upload,
     * Facebook status and photo posts and the city-guide place search, all from the store. Null when the
     * path is no such route.
     */
    @SuppressWarnings("unchecked")
    synchronized Reply social(String method, String path, Map<String, String> q, String author, String type, byte[] body) throws IOException {
        if (!path.startsWith("/social/")) return null;
        String route = path.substring(8);
        if (route.equals("twitter/search/tweets.json") || route.equals("twitter/statuses/user_timeline.json")) {
            boolean search = route.startsWith("twitter/search");
            // Only the terms split on " or " are used, each as a substring of the text with case
            // ignored, whereas Twitter's search reads a full query syntax; a tweet matches if any
            // term does.
            String[] terms = str(q.get("q")).toLowerCase(Locale.US).split(" or ");
            if (search && str(q.get("q")).trim().isEmpty()) return twitterError(400, 25, "Query parameters are missing.");
            List<Object> tweets = new ArrayList<Object>();
            for (Object o : table("tweets")) {
                Map<String, Object> t = (Map<String, Object>) o;
                long id = Long.parseLong(str(t.get("id")));
                boolean match = false;
                for (String term : terms) match |= search && str(t.get("text")).toLowerCase(Locale.US).contains(term.trim());
                if (!search) match = str(((Map<String, Object>) t.get("user")).get("screen_name")).equalsIgnoreCase(str(q.get("screen_name")));
                if (match && id > number(q.get("since_id")) && (number(q.get("max_id")) <= 0 || id <= number(q.get("max_id")))) tweets.add(tweet(t));
            }
            if (!search && find(table("twitter_users"), "screen_name", q.get("screen_name")) == null) return twitterError(404, 34, "Sorry, that page does not exist.");
            sort(tweets, "id", true);
            // The count is not capped, whereas Twitter returns at most 100 tweets from search and
            // 200 from a timeline.
            int count = q.containsKey("count") ? (int) number(q.get("count")) : 15;
            tweets = new ArrayList<Object>(tweets.subList(0, Math.min(count, tweets.size())));
            return new Reply(200, search ? obj("statuses", tweets) : tweets);
        }
        if (route.equals("twitter/statuses/update.json") || route.equals("twitter/media/upload.json")) {
            // Any non-empty author counts as signed in, whereas Twitter checks an OAuth signature
            // on each request.
            if (author == null || author.isEmpty()) return twitterError(401, 215, "Bad Authentication data.");
            if (route.endsWith("upload.json")) {
                Map<String, byte[]> parts = multipart(type, body);
                if (parts.get("media") == null) return twitterError(400, 324, "The media parameter is missing.");
                long id = nextId();
                String ext = new String(parts.get("media;type"), StubServer.LATIN1).contains("png") ? ".png" : ".jpg";
                Files.write(new File(uploads, "tw_" + id + ext).toPath(), parts.get("media"));
                // Only media_id_string is sent, whereas Twitter's upload reply also carries the
                // numeric media_id.
                return new Reply(200, obj("media_id_string", String.valueOf(id)));
            }
            Map<String, String> form = form(new String(body, StubServer.UTF8));
            if (str(form.get("status")).isEmpty()) return twitterError(400, 170, "Missing required parameter: status.");
            List<Object> media = new ArrayList<Object>();
            for (String id : str(form.get("media_ids")).split(",")) {
                if (id.isEmpty()) continue;
                String name = new File(uploads, "tw_" + id + ".png").isFile() ? "tw_" + id + ".png" : "tw_" + id + ".jpg";
                if (!new File(uploads, name).isFile()) return twitterError(400, 324, "Invalid media id.");
                String url = BASE + "social/twitter/media/" + name;
                media.add(obj("media_url", url, "media_url_https", url));
            }
            Map<String, Object> user = find(table("twitter_users"), "screen_name", author);
            if (user == null) table("twitter_users").add(user = obj("name", author, "screen_name", author,
                    "profile_image_url_https", BASE + "images/avatar.png"));
            long id = 0;
            for (Object o : table("tweets")) id = Math.max(id, Long.parseLong(str(((Map<String, Object>) o).get("id"))));
            Map<String, Object> t = obj("id", id + 1, "time", stamp(), "text", form.get("status"), "source", "Event app", "user", user);
            if (!media.isEmpty()) {
                t.put("entities", obj("media", media));
                t.put("extended_entities", obj("media", media));
            }
            table("tweets").add(t);
            return new Reply(200, tweet(t));
        }
        // All matching posts come in a single page with an empty next_url, whereas Instagram
        // returns them a page at a time.
        if (route.startsWith("instagram/v1/tags/") && route.endsWith("/media/recent")) {
            // the posts with the tag in the path, newest first; min_tag_id (a refresh) asks only for posts
            // newer than the one it names
            String tag = route.substring(18, route.length() - 13);
            List<Object> media = new ArrayList<Object>();
            long newest = 0;
            for (Object o : table("instagram")) {
                Map<String, Object> m = (Map<String, Object>) o;
                boolean tagged = false;
                for (Object t : (List<Object>) m.get("tags")) tagged |= str(t).equalsIgnoreCase(tag);
                if (!tagged) continue;
                long id = number(str(m.get("id")));
                newest = Math.max(newest, id);
                if (id > number(q.get("min_tag_id"))) media.add(o);
            }
            sort(media, "id", true);
            return new Reply(200, obj("meta", obj("code", 200), "data", media,
                    "pagination", obj("min_tag_id", String.valueOf(newest), "next_url", "")));
        }
        // Every stored photo comes back on one page and no query value is read, unlike Flickr's
        // photo lists, which filter and page.
        if (route.equals("flickr/photos")) {
            return new Reply(200, obj("stat", "ok", "photos", obj("page", 1, "pages", 1, "photo", table("flickr"))));
        }
        if (route.equals("flickr/upload")) {
            Map<String, byte[]> parts = multipart(type, body);
            if (parts.get("photo") == null) return new Reply(400, obj("stat", "fail", "message", "No photo"));
            String name = "fl_" + nextId() + (new String(parts.get("photo;type"), StubServer.LATIN1).contains("png") ? ".png" : ".jpg");
            Files.write(new File(uploads, name).toPath(), parts.get("photo"));
            String title = parts.containsKey("title") ? new String(parts.get("title"), StubServer.UTF8) : "";
            table("flickr").add(0, obj("id", name.substring(3, name.lastIndexOf('.')), "title", title,
                    "url_s", BASE + "social/flickr/" + name, "url_m", BASE + "social/flickr/" + name, "ownername", "you"));
            // Answers in JSON, whereas Flickr's upload API replies in XML.
            return new Reply(200, obj("stat", "ok", "photoid", name.substring(3, name.lastIndexOf('.'))));
        }
        // No access token is looked at, whereas the Graph API rejects a post without one.
        if (route.equals("facebook/me/feed") || route.equals("facebook/me/photos")) {
            boolean photo = route.endsWith("photos");
            // Only a multipart body is read, so a form-encoded message gets the missing-message
            // error, though the Graph API takes form-encoded posts too.
            Map<String, byte[]> parts = multipart(type, body);
            byte[] text = parts.get(photo ? "caption" : "message");
            if (photo ? parts.get("source") == null : text == null || text.length == 0) {
                return new Reply(400, obj("error", obj("message", "(#100) Missing " + (photo ? "source" : "message"), "type", "OAuthException", "code", 100)));
            }
            String id = String.valueOf(nextId());
            Map<String, Object> post = obj("id", id, "message", text == null ? "" : new String(text, StubServer.UTF8), "created_time", stamp());
            if (photo) {
                Files.write(new File(uploads, "fb_" + id + ".jpg").toPath(), parts.get("source"));
                post.put("picture", BASE + "social/facebook/fb_" + id + ".jpg");
            }
            table("facebook_posts").add(0, post);
            return new Reply(200, photo ? obj("id", id, "post_id", id) : obj("id", id));
        }
        if (route.equals("yelp/v2/search")) {
            // places within 40 km (the search's widest radius) of ll, each with its distance from there in metres
            String[] ll = str(q.get("ll")).split(",");
            double lat, lng;
            try {
                lat = Double.parseDouble(ll[0]);
                lng = Double.parseDouble(ll[1]);
            } catch (RuntimeException e) {
                return new Reply(400, obj("error", obj("id", "MISSING_PARAMETER", "text", "One or more parameters are missing in request", "field", "ll")));
            }
            List<Object> found = new ArrayList<Object>();
            String term = str(q.get("term")).toLowerCase(Locale.US), category = str(q.get("category_filter"));
            for (Object o : table("places")) {
                Map<String, Object> p = (Map<String, Object>) o;
                Map<String, Object> at = (Map<String, Object>) ((Map<String, Object>) p.get("location")).get("coordinate");
                double distance = metres(lat, lng, ((Number) at.get("latitude")).doubleValue(), ((Number) at.get("longitude")).doubleValue());
                // A place is found only through a non-empty category or term, so a search with
                // neither returns nothing, while Yelp without a term searches every place near ll;
                // the term is sought in the place's whole JSON text.
                if (distance <= 40000 && ((!category.isEmpty() && Json.write(p.get("categories")).contains("\"" + category + "\""))
                        || (!term.isEmpty() && Json.write(p).toLowerCase(Locale.US).contains(term)))) {
                    Map<String, Object> place = new LinkedHashMap<String, Object>(p);
                    place.put("distance", distance);
                    found.add(place);
                }
            }
            return new Reply(200, obj("total", found.size(), "businesses", found));
        }
        return null;
    }

    private static Reply twitterError(int status, int code, String message) {
        return new Reply(status, obj("errors", java.util.Collections.singletonList(obj("code", code, "message", message))));
    }

    /** A tweet as Twitter sends it: created_at from the stored time. */
    private static Map<String, Object> tweet(Map<String, Object> t) {
        Map<String, Object> out = new LinkedHashMap<String, Object>(t);
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        SimpleDateFormat tw = new SimpleDateFormat("EEE MMM dd HH:mm:ss ZZZZZ yyyy", Locale.ENGLISH);
        in.setTimeZone(TimeZone.getTimeZone("UTC"));
        tw.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            out.put("created_at", tw.format(in.parse(str(out.remove("time")))));
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
        // Only the numeric id is set, whereas Twitter's tweets also carry the id as the string
        // id_str.
        out.put("id", Long.parseLong(str(t.get("id"))));
        return out;
    }

    /** The great-circle distance between two points, in metres. */
    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static long number(String s) {
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            return 0;
        }
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) m.put(java.net.URLDecoder.decode(pair.substring(0, eq), "UTF-8"), java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return m;
    }

    /** The parts of a multipart/form-data body by name, and each part's Content-Type under "name;type". */
    private static Map<String, byte[]> multipart(String type, byte[] body) {
        Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) return parts;
        String boundary = "--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim();
        String all = new String(body, StubServer.LATIN1);
        for (String part : all.split(Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (headEnd < 0 || !name.find() || name.start() > headEnd) continue;
            String data = part.substring(headEnd + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            parts.put(name.group(1), data.getBytes(StubServer.LATIN1));
            Matcher partType = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(part.substring(0, headEnd));
            parts.put(name.group(1) + ";type", (partType.find() ? partType.group(1) : "").getBytes(StubServer.LATIN1));
        }
        return parts;
    }

    // ---- store helpers used by Rpc ----

    @SuppressWarnings("unchecked")
    List<Object> table(String name) {
        Object t = store.get(name);
        if (t == null) store.put(name, t = new ArrayList<Object>());
        return (List<Object>) t;
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> map(String name) {
        Object t = store.get(name);
        if (t == null) store.put(name, t = new LinkedHashMap<String, Object>());
        return (Map<String, Object>) t;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> find(List<Object> rows, String key, Object value) {
        for (Object o : rows) {
            Map<String, Object> r = (Map<String, Object>) o;
            if (str(r.get(key)).equals(str(value))) return r;
        }
        return null;
    }

    /** Rows of the event (rows without fk_event_id count for every event) whose stamp field is newer than since. */
    @SuppressWarnings("unchecked")
    static List<Object> changed(List<Object> rows, String eventId, String field, String since) {
        List<Object> out = new ArrayList<Object>();
        for (Object o : rows) {
            Map<String, Object> r = (Map<String, Object>) o;
            if (eventId != null && r.containsKey("fk_event_id") && !str(r.get("fk_event_id")).equals(eventId)) continue;
            if (newer(str(r.get(field)), since)) out.add(r);
        }
        return out;
    }

    static boolean newer(String stamp, String since) {
        return since == null || since.isEmpty() || since.equals("null") || since.startsWith("0000")
                || stamp.compareTo(since) > 0;
    }

    @SuppressWarnings("unchecked")
    static void sort(List<Object> rows, final String field, final boolean descending) {
        Collections.sort(rows, new Comparator<Object>() {
            public int compare(Object a, Object b) {
                int c = str(((Map<String, Object>) a).get(field)).compareTo(str(((Map<String, Object>) b).get(field)));
                return descending ? -c : c;
            }
        });
    }

    /** Server time (UTC) as yyyy-MM-dd HH:mm:ss, strictly increasing so "modified > stamp" never misses a row. */
    synchronized String stamp() {
        String s = stampFormat.format(new Date());
        if (s.compareTo(lastStamp) <= 0) {
            try {
                s = stampFormat.format(new Date(stampFormat.parse(lastStamp).getTime() + 1000));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return lastStamp = s;
    }

    synchronized long nextId() {
        return ++seq;
    }

    /** Stores a Base64 upload under a new name in the uploads folder and returns the name. */
    String saveUpload(String prefix, Object base64) throws IOException {
        String name = prefix + "_" + nextId() + ".jpg";
        Files.write(new File(uploads, name).toPath(), Base64.getMimeDecoder().decode(str(base64)));
        return name;
    }

    static String str(Object o) {
        if (o instanceof Double && (Double) o == Math.floor((Double) o)) return String.valueOf(((Double) o).longValue());
        return o == null ? "" : o.toString();
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }
}
