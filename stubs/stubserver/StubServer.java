// Stand-in for the app's backend server, which can't be had here: a small HTTP server on this
// machine (127.0.0.1, port 8642; R.string.config_url points at it) serving the config document,
// the query log, every JSON-RPC method the app calls, analytics, uploads, static pages and images,
// and small routes for the remote services the app and its library stand-ins use (tweets,
// Instagram and Flickr photos, Facebook posts, city-guide place search). Its data lives in stubs/stubserver/data.
// Start: java -cp target/classes stubserver.StubServer   (or StubServer.start() from code).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class StubServer implements HttpHandler {
    public static final int PORT = 8642;
    static final Charset UTF8 = Charset.forName("UTF-8");
    static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    private static HttpServer server;

    private final Backend backend;
    private final File www;
    private final String lastModified;

    private StubServer(Backend backend, File dataDir) {
        this.backend = backend;
        this.www = new File(dataDir, "www");
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        this.lastModified = f.format(new Date());
    }

    public static void main(String[] args) {
        if (!start()) System.out.println("stub server: port " + PORT + " is already in use");
    }

    /**
     * Starts the server unless one already listens on the port (in this or another process).
     * Returns true when this call started it.
     */
    public static synchronized boolean start() {
        if (server != null) return false;
        File dir = new File(System.getProperty("stubserver.data", "stubs/stubserver/data"));
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            s.createContext("/", new StubServer(new Backend(dir), dir));
            s.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }
            }));
            s.start();
            server = s;
            System.out.println("stub server: http://localhost:" + PORT + "/ (data " + dir.getAbsolutePath() + ")");
            return true;
        } catch (BindException e) {
            return false;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            Map<String, String> query = query(x.getRequestURI().getRawQuery());
            byte[] body = readAll(x.getRequestBody());
            String author = x.getRequestHeaders().getFirst("X-Twitter-Screen-Name");
            Backend.Reply social = backend.social(x.getRequestMethod(), path, query,
                    author == null ? null : URLDecoder.decode(author, "UTF-8"), x.getRequestHeaders().getFirst("Content-Type"), body);
            if (social != null) {
                send(x, social.status, "application/json; charset=utf-8", social.body.getBytes(UTF8));
            } else if ("POST".equals(x.getRequestMethod())) {
                String text = new String(body, UTF8);
                String reply = path.startsWith("/analytics/") ? backend.analytics(text) : backend.rpc(text);
                send(x, 200, "application/json; charset=utf-8", reply.getBytes(UTF8));
            } else if (path.equals("/config.json")) {
                x.getResponseHeaders().set("Last-Modified", lastModified);
                send(x, 200, "application/json; charset=utf-8", backend.config().getBytes(UTF8));
            } else if (path.startsWith("/webservices/sync")) {
                send(x, 200, "application/json; charset=utf-8",
                        backend.queryLog(query.get("log_id"), query.get("event_id")).getBytes(UTF8));
            } else {
                sendFile(x, path);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            send(x, 500, "text/plain", String.valueOf(t).getBytes(UTF8));
        }
    }

    /**
     * The folders the app builds image URLs with (its resource paths under the base URL): their files are the
     * ones in data/www/images.
     */
    private static final Set<String> IMAGE_FOLDERS = new HashSet<String>(Arrays.asList("images/profiles/",
            "images/speakers/", "images/exhibitors/", "images/exhibitor_maps/", "images/videos/", "images/about_icons/",
            "images/sponsors/", "images/event_logos/", "images/event_icons/", "images/module_icons/", "images/backgrounds/",
            "images/messages/", "images/messages/thumbs/", "images/photos/", "images/photos/thumbs/", "images/feed/",
            "images/feed/thumbs/", "images/tasks/", "images/maps/", "images/map_pins/popup/", "images/map_pins/",
            "images/map_overlays/", "images/custom/", "images/custom/thumbs/", "images/places/", "images/place_categories/",
            "images/event_categories/", "images/deeplink/", "uploads/rss/Thumbs/"));
    /** The folders that also hold uploads, and the name prefix of the uploads each holds. */
    private static final Map<String, String> UPLOAD_FOLDERS = new HashMap<String, String>();
    static {
        UPLOAD_FOLDERS.put("images/profiles/", "profile_");
        UPLOAD_FOLDERS.put("images/feed/", "feed_");
        UPLOAD_FOLDERS.put("images/feed/thumbs/", "feed_");
        UPLOAD_FOLDERS.put("images/photos/", "photo_");
        UPLOAD_FOLDERS.put("images/photos/thumbs/", "photo_");
        UPLOAD_FOLDERS.put("social/twitter/media/", "tw_");
        UPLOAD_FOLDERS.put("social/flickr/", "fl_");
        UPLOAD_FOLDERS.put("social/facebook/", "fb_");
    }

    /** A file under data/www at the path, an upload in its folder or an image in an image folder; else 404. */
    private void sendFile(HttpExchange x, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        String folder = path.substring(1, path.lastIndexOf('/') + 1);
        File f = new File(www, path);
        if (!f.isFile() && UPLOAD_FOLDERS.containsKey(folder) && name.startsWith(UPLOAD_FOLDERS.get(folder))) {
            f = new File(backend.uploads, name);
        }
        if (!f.isFile() && IMAGE_FOLDERS.contains(folder)) f = new File(www, "images/" + name);
        if (!f.isFile() || name.isEmpty() || path.contains("..")) {
            send(x, 404, "text/plain", "not found".getBytes(UTF8));
            return;
        }
        send(x, 200, contentType(name), Files.readAllBytes(f.toPath()));
    }

    private static String contentType(String name) {
        String n = name.toLowerCase(Locale.US);
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".html") || n.endsWith(".php")) return "text/html; charset=utf-8";
        if (n.endsWith(".xml")) return "application/rss+xml; charset=utf-8";
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".json")) return "application/json; charset=utf-8";
        return "application/octet-stream";
    }

    private static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = x.getResponseBody();
        out.write(body);
        out.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) b.write(buf, 0, n);
        return b.toByteArray();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (raw == null) return m;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) m.put(URLDecoder.decode(pair, "UTF-8"), "");
            else m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return m;
    }
}
