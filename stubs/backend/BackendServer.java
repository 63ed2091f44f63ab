// Replaces the real photo-sharing server that the app calls by fixed host names: picshare.example
// and photos.example (/xml/*.php), app-server.example (paged lists), upload.example (multipart
// upload), www.gallery-app.example (restore-password page), each over HTTP and HTTPS, and the
// content server content.example (frames and tools/*.xml, served from stubs/content). It does
// the work for real, in memory: accounts (email/password, Facebook ids, VK ids), sessions (token =
// sid, user id = pid), photos and their files, likes, comments, abuse reports, purchases, push
// keys and actions.
// Every answer is <response code msg sid pid><answer .../></response> (see tools.ResponseHelper).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Routes each request by its Host header and path: a /xml/<name>.php path looks up the lambda that
 * the instance initializer registered through on() under host/name, and any other path is served
 * from the content folder or by page(). Each lambda runs inside the synchronized answer(), so
 * every handler shares one lock over the in-memory maps and the shared seq counter. A lambda that
 * opened or checked a session gets code 0 with sid and pid, one that did not gets 1111, and a
 * thrown Fail sets its own code with an empty sid and pid 0. Plain-HTTP calls that carry any
 * SECRETS parameter are recorded in cleartext.
 */
public class BackendServer implements HttpHandler
{
    public static final String PICSHARE = "picshare.example", PHOTOS = "photos.example",
            APP_SERVER = "app-server.example", UPLOAD = "upload.example",
            GALLERY = "www.gallery-app.example", CONTENT = "content.example";
    /** Pictures per page of a paged list (and per refresh answer). */
    public static final int PAGE = 10;
    private static final int THUMB = 160;
    private static final String KEEPER = "BackendServer-keeper";

    public static class User
    {
        public final int id;
        public String email, pass, name, fb, vk, photo = "";
        public final List<String> fbIds = new ArrayList<>();
        User(int id, String name) { this.id = id; this.name = name; }
    }
    public static class Photo
    {
        public final long id;
        public final int uid;
        public final long time;
        public final byte[] data, thumb;
        /** uid of each user who likes it -> when (seconds). */
        public final Map<Integer, Long> likes = new LinkedHashMap<>();
        Photo(long id, int uid, long time, byte[] data, byte[] thumb) { this.id = id; this.uid = uid; this.time = time; this.data = data; this.thumb = thumb; }
    }
    public record Comment(int id, int uid, long pic, long time, String text) {}
    public record Abuse(int uid, long pic, int reason, long time) {}
    public record Purchase(int id, int uid, int good, int platform, String reference, long time) {}
    /** uid is null for a key set without a session (setgcmkey.php), which gets a genkey. */
    public record PushKey(Integer uid, String key, String app, String device, String loc, String lang, String tz, String genkey) {}
    public record Action(String genkey, int act, long time) {}

    private static BackendServer running;
    private HttpServer http;
    private HttpsServer https;
    private Thread keeper;
    private final java.util.concurrent.atomic.AtomicBoolean closed = new java.util.concurrent.atomic.AtomicBoolean();
    private final File content = new File(System.getProperty("backend.content.dir", "stubs/content"));
    private final Map<String, Api> apis = new HashMap<>();

    private int seq;
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final List<String> expired = new ArrayList<>();
    private final Map<Long, Photo> photos = new LinkedHashMap<>();
    private final Map<Integer, Comment> comments = new LinkedHashMap<>();
    private final List<Abuse> abuses = new ArrayList<>();
    private final List<Purchase> purchases = new ArrayList<>();
    private final List<PushKey> pushKeys = new ArrayList<>();
    private final List<Action> actions = new ArrayList<>();
    /** Parameters that are credentials, the session token or login identifiers. */
    private static final List<String> SECRETS = List.of("token", "password", "pass", "login", "email", "mail", "facebook", "vk");
    private final List<String> cleartext = new ArrayList<>();

    // ---------------------------------------------------------------- start / stop

    /** Starts the server in this JVM on the loopback address, ports 80 and 443, or returns the running one. */
    public static synchronized BackendServer start()
    {
        if (running != null && !running.closed.get())
            return running;
        // A copy of this class in another class loader (another Robolectric sandbox) may hold the
        // ports: its keeper thread stops it when interrupted.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (KEEPER.equals(t.getName())) {
                t.interrupt();
                try { t.join(5000); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            }
        BackendServer s = new BackendServer();
        try {
            s.listen(new File(System.getProperty("test.tls.dir", "target/tls"), "server.p12"));
        } catch (Exception e) {
            s.close();
            throw new IllegalStateException("backend server could not start", e);
        }
        s.keeper = new Thread(() -> {
            try { Thread.sleep(Long.MAX_VALUE); } catch (InterruptedException e) { s.close(); }
        }, KEEPER);
        s.keeper.setDaemon(true);
        s.keeper.start();
        return running = s;
    }

    public static synchronized void stop()
    {
        if (running != null)
            running.close();
        running = null;
    }

    public static void main(String[] args) throws InterruptedException
    {
        start();
        System.out.println("Backend replacement listening on 127.0.0.1:80 and :443");
        Thread.currentThread().join();
    }

    private void listen(File p12) throws Exception
    {
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(p12)) { ks.load(in, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        InetAddress lo = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(lo, 80), 50);
        https = HttpsServer.create(new InetSocketAddress(lo, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        for (HttpServer srv : new HttpServer[] {http, https}) {
            srv.createContext("/", this);
            srv.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }));
            // started from a daemon thread, so its dispatcher thread is a daemon too and an
            // in-process server never keeps the JVM alive (main() waits by itself)
            Thread t = new Thread(srv::start);
            t.setDaemon(true);
            t.start();
            t.join();
        }
    }

    private void close()
    {
        if (!closed.compareAndSet(false, true))
            return;
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        if (keeper != null && keeper != Thread.currentThread()) keeper.interrupt();
    }

    // ---------------------------------------------------------------- state for tests

    /** Forgets every account, session, photo and record. */
    public synchronized void reset()
    {
        seq = 0;
        users.clear(); sessions.clear(); expired.clear(); photos.clear(); comments.clear();
        abuses.clear(); purchases.clear(); pushKeys.clear(); actions.clear(); cleartext.clear();
    }
    public synchronized List<User> users() { return new ArrayList<>(users.values()); }
    public synchronized User user(int id) { return users.get(id); }
    /** The user id a token stands for, or null. */
    public synchronized Integer sessionUser(String sid) { return sessions.get(sid); }
    /** Ends a session as the server does when it runs out: its token then gets code 98. */
    public synchronized void expireSession(String sid) { if (sessions.remove(sid) != null) expired.add(sid); }
    public synchronized List<Photo> photos() { return new ArrayList<>(photos.values()); }
    public synchronized List<Abuse> abuses() { return new ArrayList<>(abuses); }
    public synchronized List<Purchase> purchases() { return new ArrayList<>(purchases); }
    public synchronized List<PushKey> pushKeys() { return new ArrayList<>(pushKeys); }
    public synchronized List<Action> actions() { return new ArrayList<>(actions); }
    /** "host/path parameter" of each call that sent one of SECRETS over plain HTTP. */
    public synchronized List<String> cleartext() { return new ArrayList<>(cleartext); }

    /** Registers an email/password account, as register.php does. */
    public synchronized User addUser(String email, String pass, String name)
    {
        User u = newUser(name);
        u.email = email;
        u.pass = pass;
        return u;
    }

    /** Stores a picture (PNG or JPEG bytes) of a user, as upload_ava.php does; null if no picture. */
    public synchronized Photo addPhoto(int uid, byte[] data) throws IOException
    {
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
        if (img == null || !users.containsKey(uid))
            return null;
        Photo p = new Photo(++seq, uid, now(), data, thumb(img));
        photos.put(p.id, p);
        users.get(uid).photo = fileUrl(p, true);
        return p;
    }

    // ---------------------------------------------------------------- protocol

    /** A refusal: the answer gets this code and message. */
    static class Fail extends RuntimeException
    {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    interface Api { String call(Call c) throws IOException; }

    /** One request: its parameters, and the session once a token was checked. */
    class Call
    {
        final Map<String, String> q;
        final Map<String, byte[]> files = new HashMap<>();
        String sid;
        User user;
        Call(Map<String, String> q) { this.q = q; }

        String s(String name) { return q.getOrDefault(name, ""); }
        long l(String name)
        {
            try { return Long.parseLong(s(name).trim()); }
            catch (NumberFormatException e) { throw new Fail(-1, "bad " + name); }
        }
        int i(String name) { return (int) l(name); }
        Photo pic()
        {
            Photo p = photos.get(l("pic"));
            if (p == null) throw new Fail(-1, "no such picture");
            return p;
        }
        /** The caller's session: code 3 without a token or with an unknown one, 98 when it ran out. */
        User need()
        {
            String t = s("token");
            if (expired.contains(t)) throw new Fail(98, "session expired");
            Integer uid = sessions.get(t);
            if (uid == null) throw new Fail(3, t.isEmpty() ? "token missing" : "token unknown");
            sid = t;
            return user = users.get(uid);
        }
        User opt() { return s("token").isEmpty() ? null : need(); }
        /** Opens a new session for u (login and register). */
        String session(User u)
        {
            sid = UUID.randomUUID().toString().replace("-", "");
            sessions.put(sid, u.id);
            user = u;
            return "<answer/>";
        }
    }

    private void on(String host, String names, Api api)
    {
        for (String n : names.split(","))
            apis.put(host + "/" + n, api);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException
    {
        try (ex) {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            Api api = path.startsWith("/xml/") && path.endsWith(".php")
                    ? apis.get(host + "/" + path.substring(5, path.length() - 4)) : null;
            if (api != null) {
                Call c = new Call(q);
                if (ct != null && ct.startsWith("multipart/form-data"))
                    multipart(body, ct, c);
                else if (ct != null && ct.startsWith("application/x-www-form-urlencoded"))
                    q.putAll(query(new String(body, StandardCharsets.ISO_8859_1)));
                if (!(ex instanceof HttpsExchange))
                    for (String k : SECRETS)
                        if (q.containsKey(k))
                            synchronized (this) { cleartext.add(host + path + " " + k); }
                reply(ex, 200, "text/xml; charset=utf-8", answer(api, c).getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] file = host.equals(CONTENT) ? content(path) : page(host, path, q);
            if (file == null)
                reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            else
                reply(ex, 200, type(path, file), file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized String answer(Api api, Call c) throws IOException
    {
        int code;
        String msg = "", answer;
        try {
            answer = api.call(c);
            code = c.sid != null ? 0 : 1111;
        } catch (RuntimeException f) {
            code = f instanceof Fail ? ((Fail) f).code : -1;
            msg = f instanceof Fail ? f.getMessage() : "bad request";
            answer = "<answer/>";
            c.sid = null;
        }
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><response" + attrs("code", code, "msg", msg,
                "sid", c.sid == null ? "" : c.sid, "pid", c.sid == null ? 0 : c.user.id) + ">" + answer + "</response>";
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException
    {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    private static Map<String, String> query(String raw)
    {
        Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (String kv : raw.split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0)
                    q.put(dec(kv.substring(0, eq)), dec(kv.substring(eq + 1)));
            }
        return q;
    }

    private static String dec(String s)
    {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); }
        catch (IllegalArgumentException e) { return s; }
    }

    /** Reads the text fields into c.q and the file fields into c.files. */
    private static void multipart(byte[] body, String contentType, Call c)
    {
        String b = "--" + contentType.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (int at = all.indexOf(b); at >= 0; ) {
            int next = all.indexOf("\r\n" + b, at + b.length());
            int head = all.indexOf("\r\n\r\n", at);
            if (next < 0 || head < 0 || head > next)
                break;
            String headers = all.substring(at, head);
            String name = headers.replaceFirst("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            byte[] part = all.substring(head + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename="))
                c.files.put(name, part);
            else
                c.q.put(name, new String(part, StandardCharsets.UTF_8));
            at = next + 2;
        }
    }

    private static String esc(Object v)
    {
        return String.valueOf(v).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("\n", "&#10;").replace("\r", "&#13;").replace("\t", "&#9;");
    }

    /** Attributes from name/value pairs: attrs("id", 1, "name", "x") = ` id="1" name="x"`. */
    private static String attrs(Object... kv)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2)
            sb.append(' ').append(kv[i]).append("=\"").append(esc(kv[i + 1] == null ? "" : kv[i + 1])).append('"');
        return sb.toString();
    }

    private static long now() { return Instant.now().getEpochSecond(); }

    // ---------------------------------------------------------------- model

    private User newUser(String name)
    {
        User u = new User(++seq, name);
        users.put(u.id, u);
        return u;
    }

    private User find(java.util.function.Predicate<User> p)
    {
        return users.values().stream().filter(p).findFirst().orElse(null);
    }

    private User byEmail(String email)
    {
        return email.isEmpty() ? null : find(u -> email.equalsIgnoreCase(u.email));
    }

    private static List<String> ids(String s)
    {
        List<String> l = new ArrayList<>();
        for (String id : s.split("[^0-9A-Za-z_-]+"))
            if (!id.isEmpty()) l.add(id);
        return l;
    }

    private String fileUrl(Photo p, boolean thumb) { return "http://" + PHOTOS + "/files/" + (thumb ? "t" : "p") + p.id; }

    private String pic(Photo p)
    {
        return "<pic" + attrs("id", p.id, "uid", p.uid, "time", p.time, "thumb", fileUrl(p, true),
                "path", fileUrl(p, false), "link", "http://" + PICSHARE + "/p/" + p.id) + "/>";
    }

    private String userAttrs(User u)
    {
        List<Photo> own = photos.values().stream().filter(p -> p.uid == u.id).collect(Collectors.toList());
        return attrs("id", u.id, "name", u.name, "cnt", own.size(), "likes", own.stream().mapToInt(p -> p.likes.size()).sum(),
                "photo", u.photo, "fb", u.fb, "vk", u.vk);
    }

    private String cmnt(Comment c)
    {
        User u = users.get(c.uid());
        return "<cmnt" + attrs("id", c.id(), "uid", c.uid(), "pic", c.pic(), "time", c.time(), "text", c.text(),
                "authname", u == null ? "" : u.name, "authava", u == null ? "" : u.photo) + "/>";
    }

    private static byte[] thumb(BufferedImage img) throws IOException
    {
        double s = Math.min(1.0, (double) THUMB / Math.max(img.getWidth(), img.getHeight()));
        int w = Math.max(1, (int) (img.getWidth() * s)), h = Math.max(1, (int) (img.getHeight() * s));
        BufferedImage t = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int argb = img.getRGB((int) (x / s), (int) (y / s)), al = argb >>> 24, rgb = 0;
                for (int sh = 0; sh < 24; sh += 8)   // over white
                    rgb |= ((((argb >> sh) & 255) * al + 255 * (255 - al)) / 255) << sh;
                t.setRGB(x, y, rgb);
            }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(t, "jpg", out);
        return out.toByteArray();
    }

    /** A paged answer: page `page` of list, or with `key` (a refresh) what page 0 of list is now, under that key. */
    private String paged(Call c, List<Photo> list)
    {
        int key = c.q.containsKey("key") ? c.i("key") : 0;
        List<Photo> part = list.stream().skip(key != 0 ? 0 : (long) Math.max(0, c.i("page")) * PAGE).limit(PAGE).collect(Collectors.toList());
        return "<answer" + attrs("key", key, "cnt", list.size()) + ">"
                + part.stream().map(this::pic).collect(Collectors.joining()) + "</answer>";
    }

    private List<Photo> newestFirst(java.util.function.Predicate<Photo> p)
    {
        return photos.values().stream().filter(p).sorted(Comparator.comparingLong((Photo x) -> x.id).reversed()).collect(Collectors.toList());
    }

    // ---------------------------------------------------------------- endpoints

    {
        // accounts
        on(PHOTOS, "register", c -> {
            String login = c.s("login"), pass = c.s("pass");
            if (login.isEmpty() || pass.isEmpty()) throw new Fail(-1, "login and password are needed");
            if (byEmail(login) != null) throw new Fail(-1, "this email is already registered");
            User u = newUser(c.s("name"));
            u.email = login;
            u.pass = pass;
            return c.session(u);
        });
        on(PHOTOS, "login", c -> {
            User u = byEmail(c.s("email"));
            if (u == null || u.pass == null || !u.pass.equals(c.s("password"))) throw new Fail(2, "wrong login or password");
            return c.session(u);
        });
        Api fb = c -> {
            String id = c.s("facebook");
            if (id.isEmpty()) throw new Fail(-1, "no facebook id");
            List<String> all = ids(c.s("ids"));
            all.add(0, id);
            User u = find(x -> all.contains(x.fb) || x.fbIds.stream().anyMatch(all::contains));
            if (u == null) {
                u = newUser(c.s("name"));
                if (byEmail(c.s("email")) == null && !c.s("email").isEmpty()) u.email = c.s("email");
            }
            u.fb = id;
            for (String x : all) if (!u.fbIds.contains(x)) u.fbIds.add(x);
            return c.session(u);
        };
        on(PICSHARE, "login_fb", fb);
        on(PHOTOS, "login_fb2", fb);
        on(PHOTOS, "login_vk", c -> {
            String vk = c.s("vk");
            if (vk.isEmpty()) throw new Fail(-1, "no vk id");
            User u = find(x -> vk.equals(x.vk));
            if (u == null) {
                u = newUser(c.s("name"));
                u.vk = vk;
            }
            if (u.photo.isEmpty() && !c.s("photo").isEmpty() && !c.s("photo").equals("none")) u.photo = c.s("photo");
            return c.session(u);
        });
        on(PICSHARE, "is_email_exist", c -> "<answer" + attrs("exist", byEmail(c.s("mail")) != null ? 1 : 0) + "/>");
        on(PICSHARE, "is_fb_exist", c -> "<answer" + attrs("exist", find(x -> x.fbIds.contains(c.s("fb"))) != null ? 1 : 0) + "/>");
        on(PICSHARE, "is_fb_exist2", c -> {
            List<String> all = ids(c.s("ids"));
            return "<answer" + attrs("exist", find(x -> x.fbIds.stream().anyMatch(all::contains)) != null ? 1 : 0) + "/>";
        });
        on(PICSHARE, "is_vk_exist", c -> "<answer" + attrs("exist", find(x -> c.s("vk").equals(x.vk)) != null ? 1 : 0) + "/>");
        // no sign-in by Weibo exists, so no account holds a Weibo id
        on(PICSHARE, "is_weibo_exist", c -> "<answer" + attrs("exist", 0) + "/>");
        on(PHOTOS, "logout", c -> {
            c.need();
            sessions.remove(c.sid);
            c.sid = null;
            return "<answer/>";
        });
        on(PHOTOS, "getuserinfo", c -> {
            User u = users.get(c.i("uid"));
            if (u == null) throw new Fail(-1, "no such user");
            return "<answer" + userAttrs(u) + "/>";
        });
        on(PHOTOS, "upd_name", c -> {
            User u = c.need();
            if (c.s("name").trim().isEmpty()) throw new Fail(-1, "empty name");
            u.name = c.s("name").trim();
            return "<answer" + userAttrs(u) + "/>";
        });

        // likes, comments, abuse, photos
        on(PICSHARE, "addlike", c -> { User u = c.need(); c.pic().likes.putIfAbsent(u.id, now()); return "<answer/>"; });
        on(PHOTOS, "dellike", c -> { User u = c.need(); c.pic().likes.remove(u.id); return "<answer/>"; });
        on(PICSHARE, "getlikescount", c -> {
            User u = c.opt();
            Photo p = c.pic();
            return "<answer" + attrs("pic", p.id, "cnt", p.likes.size(), "my", u != null && p.likes.containsKey(u.id) ? 1 : 0) + "/>";
        });
        on(PICSHARE, "add_cmnt", c -> {
            User u = c.need();
            Photo p = c.pic();
            if (c.s("text").trim().isEmpty()) throw new Fail(-1, "empty comment");
            Comment cm = new Comment(++seq, u.id, p.id, now(), c.s("text"));
            comments.put(cm.id(), cm);
            return "<answer>" + cmnt(cm) + "</answer>";
        });
        on(PHOTOS, "delcmnt", c -> {
            User u = c.need();
            Comment cm = comments.get(c.i("cmnt"));
            if (cm == null) throw new Fail(-1, "no such comment");
            Photo p = photos.get(cm.pic());
            if (cm.uid() != u.id && (p == null || p.uid != u.id)) throw new Fail(-1, "not your comment");
            comments.remove(cm.id());
            return "<answer/>";
        });
        on(PICSHARE, "getcomments", c -> {
            Photo p = c.pic();
            return "<answer>" + comments.values().stream().filter(x -> x.pic() == p.id).map(this::cmnt).collect(Collectors.joining()) + "</answer>";
        });
        on(PICSHARE, "getcommentscount", c -> {
            Photo p = c.pic();
            return "<answer" + attrs("pic", p.id, "cnt", comments.values().stream().filter(x -> x.pic() == p.id).count()) + "/>";
        });
        on(PICSHARE, "add_abuse", c -> {
            User u = c.need();
            abuses.add(new Abuse(u.id, c.pic().id, c.i("reason"), now()));
            return "<answer/>";
        });
        on(PICSHARE, "delphoto", c -> {
            User u = c.need();
            Photo p = c.pic();
            if (p.uid != u.id) throw new Fail(-1, "not your picture");
            photos.remove(p.id);
            comments.values().removeIf(x -> x.pic() == p.id);
            return "<answer/>";
        });
        on(PHOTOS, "getphotosbyid", c -> "<answer>" + ids(c.s("ids")).stream().map(id -> photos.get(Long.parseLong(id)))
                .filter(p -> p != null).map(this::pic).collect(Collectors.joining()) + "</answer>");
        on(UPLOAD, "upload_ava", c -> {
            User u = c.need();
            byte[] f = c.files.get("uploaded_file");
            if (f == null || f.length == 0) throw new Fail(-1, "no file");
            Photo p = addPhoto(u.id, f);
            if (p == null) throw new Fail(-1, "not a picture");
            return "<answer>" + pic(p) + "</answer>";
        });

        // paged lists (HTTPS)
        on(APP_SERVER, "get_startup_pages", c -> {
            c.opt();
            return paged(c, photos.values().stream().sorted(Comparator.comparingInt((Photo p) -> p.likes.size())
                    .thenComparingLong(p -> p.id).reversed()).collect(Collectors.toList()));
        });
        on(APP_SERVER, "getphotosbyauth", c -> {
            c.opt();
            int uid = c.i("uid");
            return paged(c, newestFirst(p -> p.uid == uid));
        });
        on(APP_SERVER, "getlikedphotos_paged", c -> {
            User me = c.opt();
            int uid = c.q.containsKey("uid") ? c.i("uid") : me != null ? me.id : c.need().id;
            return paged(c, photos.values().stream().filter(p -> p.likes.containsKey(uid))
                    .sorted(Comparator.comparingLong((Photo p) -> p.likes.get(uid)).thenComparingLong(p -> p.id).reversed())
                    .collect(Collectors.toList()));
        });

        // purchases
        on(PICSHARE, "add_purch", c -> {
            User u = c.need();
            int good = c.i("good"), platform = c.i("platform");
            String ref = c.s("reference");
            Purchase pu = purchases.stream().filter(x -> x.uid() == u.id && x.good() == good && x.reference().equals(ref))
                    .findFirst().orElse(null);
            if (pu == null)
                purchases.add(pu = new Purchase(++seq, u.id, good, platform, ref, now()));
            return "<answer><good" + attrs("id", pu.id(), "uid", pu.uid(), "goodid", pu.good(), "platform", pu.platform(),
                    "time", pu.time(), "reference", pu.reference(), "expired", 0) + "/></answer>";
        });
        on(PICSHARE, "getpurchases", c -> {
            User u = c.need();
            return "<answer>" + purchases.stream().filter(x -> x.uid() == u.id).map(pu -> "<good" + attrs("id", pu.id(),
                    "usr", pu.uid(), "good", pu.good(), "expired", 0, "time", pu.time(), "platform", pu.platform(),
                    "reference", pu.reference()) + "/>").collect(Collectors.joining()) + "</answer>";
        });

        // push keys and actions
        on(PHOTOS, "setkey", c -> {
            User u = c.need();
            if (c.s("key").isEmpty()) throw new Fail(-1, "no key");
            pushKeys.removeIf(k -> u.id == (k.uid() == null ? 0 : k.uid()) && k.key().equals(c.s("key")));
            pushKeys.add(new PushKey(u.id, c.s("key"), c.s("app"), c.s("device"), "", "", "", ""));
            return "<answer/>";
        });
        on(PHOTOS, "setgcmkey", c -> {
            if (c.s("key").isEmpty()) throw new Fail(-1, "no key");
            PushKey old = pushKeys.stream().filter(k -> k.uid() == null && k.key().equals(c.s("key"))).findFirst().orElse(null);
            String gen = old != null ? old.genkey() : UUID.randomUUID().toString().replace("-", "");
            pushKeys.remove(old);
            pushKeys.add(new PushKey(null, c.s("key"), c.s("app"), "", c.s("loc"), c.s("lang"), c.s("tz"), gen));
            return "<answer" + attrs("genkey", gen) + "/>";
        });
        on(PICSHARE, "add_action", c -> {
            String gen = c.s("genkey");
            if (gen.isEmpty() || pushKeys.stream().noneMatch(k -> gen.equals(k.genkey()))) throw new Fail(-1, "unknown key");
            actions.add(new Action(gen, c.i("act"), now()));
            return "<answer/>";
        });
    }

    // ---------------------------------------------------------------- files and pages

    /** A file of stubs/content, e.g. /tools/apps.xml or /<frameType>/<name>. */
    private byte[] content(String path) throws IOException
    {
        File f = new File(content, path).getCanonicalFile();
        if (!f.getPath().startsWith(content.getCanonicalPath() + File.separator) || !f.isFile())
            return null;
        return Files.readAllBytes(f.toPath());
    }

    private synchronized byte[] page(String host, String path, Map<String, String> q)
    {
        String html;
        if (host.equals(PHOTOS) && path.matches("/files/[pt]\\d+")) {
            Photo p = photos.get(Long.parseLong(path.substring(8)));
            return p == null ? null : path.charAt(7) == 't' ? p.thumb : p.data;
        } else if (host.equals(PICSHARE) && path.matches("/p/\\d+")) {
            Photo p = photos.get(Long.parseLong(path.substring(3)));
            if (p == null) return null;
            User u = users.get(p.uid);
            html = "<h1>" + esc(u == null ? "" : u.name) + "</h1><img src=\"" + fileUrl(p, false) + "\">";
        } else if (host.equals(GALLERY) && path.equals("/m/restorepass.php")) {
            String mail = q.getOrDefault("mail", "").trim();
            User r = byEmail(mail);
            boolean known = r != null && r.pass != null;
            html = "<h1>Restore password</h1>" + (mail.isEmpty() ? "" : "<p>" + (known
                    ? "The request to restore the password of " + esc(mail) + " is taken."
                    : "No account is registered with " + esc(mail) + ".") + "</p>")
                    + "<form method=\"get\"><input type=\"email\" name=\"mail\" placeholder=\"Email\">"
                    + "<input type=\"submit\" value=\"Restore\"></form>";
        } else
            return null;
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Summer Photo</title></head><body>"
                + html + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private static String type(String path, byte[] b)
    {
        if (b.length > 3 && (b[0] & 255) == 0x89 && b[1] == 'P') return "image/png";
        if (b.length > 2 && (b[0] & 255) == 0xFF && (b[1] & 255) == 0xD8) return "image/jpeg";
        return path.endsWith(".xml") ? "text/xml; charset=utf-8" : "text/html; charset=utf-8";
    }
}
