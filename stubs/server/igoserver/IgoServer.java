/*
 * Replacement for the app's HTTP JSON API server and the other hosts it fetches from. Bound to
 * 127.0.0.1; the app reaches it through the JVM proxy
 * settings (http.proxyHost/http.proxyPort), so requests arrive with their absolute URL and are
 * routed on host and path. State lives in memory; editor-made content and static files come from
 * the data folder (stubs/server/data, or the system property igo.server.data).
 */
package igoserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

public class IgoServer implements HttpHandler {
    /** The API host; its /files/ path serves feed media, uploads and faces. */
    public static final String API_HOST = "api.app.example";
    static final String API_KEY = "YOUR_API_KEY";
    /** Review votes of distinct users that publish (or reject) a pending item. */
    static final int VOTES_TO_DECIDE = 2;
    static final String[] FELLING_COUNTERS = {"TopNum", "SpeechlessNum", "AngryNum", "CryNum"};
    static final String[] ITEM_COUNTERS = {"TopNum", "StampNum", "CommentNum", "LikeNum", "ShareNum",
            "SpeechlessNum", "AngryNum", "CryNum", "ImageWidth", "ImageHeight", "CreatorGender"};

    /** A reply with state false; thrown by the endpoint code, turned into the envelope. */
    static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    static class Session {
        final PrivateKey key;
        String user;

        Session(PrivateKey key) {
            this.key = key;
        }
    }

    private final File data;
    private HttpServer http;
    private ExecutorService executor;
    private final Random random = new SecureRandom();
    private long nextId = 1000;
    private Integer upgradeVersion;

    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    /** "kind:mobile" -> code, kind register, forget or signin. */
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();
    private final TreeMap<Long, JSONObject> items = new TreeMap<>();
    private final TreeMap<Long, JSONObject> comments = new TreeMap<>();
    private final TreeMap<Long, JSONObject> ent = new TreeMap<>();
    /** likes, fellings, thumbs, itemReports, commentReports, votes, feedback: rows in arrival order. */
    private final Map<String, List<JSONObject>> lists = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    /** Requests each endpoint had, by its path as api() reads it. */
    private final Map<String, Integer> calls = new HashMap<>();
    private final JSONObject config, astro, galleries;
    private final JSONArray channels, games;

    private IgoServer(File data) throws IOException {
        this.data = data;
        config = JSON.parseObject(read("config.json"));
        astro = JSON.parseObject(read("astro.json"));
        channels = JSON.parseArray(read("channels.json"));
        games = JSON.parseArray(read("games.json"));
        JSONObject entData = JSON.parseObject(read("ent.json"));
        galleries = entData.getJSONObject("galleries");
        for (Object o : entData.getJSONArray("list")) {
            ent.put(((JSONObject) o).getLong("Id"), (JSONObject) o);
        }
        for (Object o : JSON.parseArray(read("items.json"))) {
            putItem((JSONObject) o);
        }
        for (String name : new String[]{"likes", "fellings", "thumbs", "itemReports", "commentReports", "votes", "feedback"}) {
            lists.put(name, new ArrayList<JSONObject>());
        }
    }

    /** Stores an item; fields it lacks get those of an editor-made, published one. */
    private void putItem(JSONObject it) {
        for (String k : ITEM_COUNTERS) {
            it.putIfAbsent(k, 0);
        }
        it.putIfAbsent("Source", "editor");
        it.putIfAbsent("CreateTime", time("yyyy-MM-dd HH:mm", new Date()));
        it.putIfAbsent("CreatorFace", "");
        it.putIfAbsent("Image", "");
        it.putIfAbsent("GifFirstFrame", "");
        it.putIfAbsent("Checked", 1);
        it.putIfAbsent("State", 1);
        items.put(it.getLong("Id"), it);
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port) with the data folder's content. */
    public static IgoServer start(int port) throws IOException {
        IgoServer s = new IgoServer(new File(System.getProperty("igo.server.data", "stubs/server/data")));
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s);
        s.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "igo-server");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.executor);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        IgoServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("IgoServer listening on 127.0.0.1:" + s.port());
    }

    // ---- test accessors -------------------------------------------------------------------

    /** The last verify code "sent" by SMS to this mobile, or null. */
    public synchronized String lastSmsCode(String mobile) {
        return lastSms.get(mobile);
    }

    /** Creates a mobile account with a password; returns its user id. */
    public synchronized String addUser(String mobile, String password) {
        JSONObject u = newUser(String.valueOf(nextId++), "用户" + mobile.substring(Math.max(0, mobile.length() - 4)));
        u.put("mobile", mobile);
        passwords.put(u.getString("id"), password);
        return u.getString("id");
    }

    /** The user id bound to a session, or null. */
    public synchronized String sessionUser(String sid) {
        Session s = sessions.get(sid);
        return s == null ? null : s.user;
    }

    /** Adds a published editor item with these fields (as in items.json, no Id); returns its id. */
    public synchronized long addItem(JSONObject fields) {
        JSONObject it = new JSONObject(true);
        it.putAll(fields);
        it.put("Id", nextId++);
        putItem(it);
        return it.getLongValue("Id");
    }

    /** Adds a comment with these fields (Comment, Voice, VoiceLen, Image, ...) to an item; returns its id. */
    public synchronized long addComment(long itemId, JSONObject fields) {
        JSONObject c = comment(nextId++, 0, itemId, 0, "");
        c.putAll(fields);
        comments.put(c.getLong("Id"), c);
        JSONObject it = item(itemId);
        it.put("CommentNum", it.getIntValue("CommentNum") + 1);
        return c.getLongValue("Id");
    }

    /** Adds a game row with all its fields, as in games.json. */
    public synchronized void addGame(JSONObject row) {
        games.add(row);
    }

    /** Adds (or replaces) an entertainment news row with all its fields, as in ent.json. */
    public synchronized void addEnt(JSONObject row) {
        ent.put(row.getLong("Id"), row);
    }

    /** Publishes a pending item at once, as if enough reviewers had approved it. */
    public synchronized void approve(long itemId) {
        JSONObject it = items.get(itemId);
        it.put("Checked", 1);
        it.put("State", 1);
    }

    /** Overrides the version code in the upgrade XML (the data file holds the installed one). */
    public synchronized void setUpgradeVersion(int versionCode) {
        upgradeVersion = versionCode;
    }

    /** Overrides a value of the data file's app configuration ("showADMarkets"), handed out at session start. */
    public synchronized void setConfig(String name, String value) {
        config.put(name, value);
    }

    /** How many requests an endpoint ("douniwan/like/add") has had. */
    public synchronized int calls(String endpoint) {
        return calls.getOrDefault(endpoint.toLowerCase(), 0);
    }

    /**
     * A copy of a stored table: users, items, comments, ent, likes, fellings, thumbs, itemReports,
     * commentReports, votes or feedback. Rows hold the fields the replies are built from.
     */
    public synchronized JSONArray table(String name) {
        Collection<JSONObject> rows = "users".equals(name) ? users.values() : "items".equals(name) ? items.values()
                : "comments".equals(name) ? comments.values() : "ent".equals(name) ? ent.values() : lists.get(name);
        return JSON.parseArray(JSON.toJSONString(rows));
    }

    // ---- HTTP -----------------------------------------------------------------------------

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase();
            String path = uri.getPath() == null ? "/" : uri.getPath();
            byte[] body = readAll(ex.getRequestBody());
            byte[] file = file(host, path);
            if (file != null) {
                send(ex, 200, type(path), file);
            } else if (API_HOST.equals(host) && !path.startsWith("/files/")) {
                Req r = new Req(uri.getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"), body);
                JSONObject reply;
                synchronized (this) {
                    calls.merge(path.substring(1).toLowerCase(), 1, Integer::sum);
                    reply = api(path.substring(1).toLowerCase(), r);
                }
                send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** An uploaded file or a static file under data/www/host/path, or null. */
    private synchronized byte[] file(String host, String path) throws IOException {
        if (API_HOST.equals(host) && uploads.containsKey(path)) {
            return uploads.get(path);
        }
        File f = new File(data, "www/" + host + path);
        if (path.contains("..") || !f.isFile()) {
            return null;
        }
        byte[] bytes = Files.readAllBytes(f.toPath());
        if (upgradeVersion != null && path.endsWith("/latest.xml")) {
            bytes = new String(bytes, StandardCharsets.UTF_8).replaceFirst("<version>\\d+</version>",
                    "<version>" + upgradeVersion + "</version>").getBytes(StandardCharsets.UTF_8);
        }
        return bytes;
    }

    private static String type(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "jpg": return "image/jpeg";
            case "mp4": return "video/mp4";
            case "amr": return "audio/amr";
            case "xml": return "text/xml; charset=utf-8";
            case "apk": return "application/vnd.android.package-archive";
            case "xhtml": case "html": return "text/html; charset=utf-8";
            default: return "application/octet-stream";
        }
    }

    // ---- API ------------------------------------------------------------------------------

    private JSONObject api(String path, Req r) {
        try {
            String uid = r.get("uid", ""), ts = r.get("timestamp", "");
            if (!md5(md5(uid).substring(0, 4) + API_KEY + md5(ts).substring(28)).equals(r.get("token"))) {
                throw new Fail("invalid_token", "Bad request signature");
            }
            return reply(true, "", "", endpoint(path, r));
        } catch (Fail f) {
            return reply(false, f.code, f.getMessage(), new JSONObject());
        } catch (Exception e) {
            e.printStackTrace();
            return reply(false, "server_error", String.valueOf(e), new JSONObject());
        }
    }

    private static JSONObject reply(boolean state, String code, String message, Object data) {
        JSONObject j = new JSONObject(true);
        j.put("state", state);
        j.put("code", code);
        j.put("message", message);
        j.put("data", data == null ? new JSONObject() : data);
        return j;
    }

    private Object endpoint(String path, Req r) throws Exception {
        switch (path) {
            case "auth/prelogin": return prelogin();
            case "auth/getregisterverifycode": {
                String m = decrypt(r, "mobile");
                if (byLogin(m) != null) {
                    throw new Fail("user_not_exists", "This mobile is already registered");
                }
                return sendCode("register", m);
            }
            case "auth/getforgetpassverifycode": {
                String m = decrypt(r, "mobile");
                if (byLogin(m) == null) {
                    throw new Fail("user_not_exists", "No account with this mobile");
                }
                return sendCode("forget", m);
            }
            case "auth/getsignindynamiccode": return sendCode("signin", decrypt(r, "mobile"));
            case "user/create": return setPassword(r, true);
            case "user/forgetpass": return setPassword(r, false);
            case "auth/login": return login(r);
            case "auth/loginbydynamiccode": {
                String m = decrypt(r, "mobile");
                checkCode("signin", m, r);
                JSONObject u = byLogin(m);
                if (u == null) {
                    u = newUser(String.valueOf(nextId++), "用户" + m.substring(Math.max(0, m.length() - 4)));
                    u.put("mobile", m);
                }
                return bind(r, u);
            }
            case "auth/logout": {
                Session s = sessions.get(r.get("sid", ""));
                if (s != null) {
                    s.user = null;
                }
                return null;
            }
            case "user/update": return updateUser(r);
            case "user/updatehead": {
                JSONObject u = loginUser(r);
                byte[] head = file(r, "myhead");
                String facePath = "/files/face/" + (nextId++) + "_";
                uploads.put(facePath + "middle.png", head);
                uploads.put(facePath + "big.png", head);
                String face = "http://" + API_HOST + facePath + "{size}.png";
                u.put("face", face);
                return obj("faceUrl", face);
            }
            case "user/getinfo": {
                JSONObject u = users.get(r.get("user", ""));
                if (u == null) {
                    throw new Fail("user_not_exists", "No such user");
                }
                return obj("id", u.get("id"), "nickname", u.get("nickname"), "face", u.get("face"));
            }
            case "douniwan/interesting/gettextlist": return feed(r, 0);
            case "douniwan/interesting/getimagelist": return feed(r, 1);
            case "douniwan/interesting/getvideolist": return feed(r, 2);
            case "douniwan/interesting/getpubliclist": {
                String owner = sessionUserId(r);
                if (owner == null && (owner = r.get("userId")) == null) {
                    throw new Fail("require_login", "Please log in");
                }
                List<JSONObject> out = new ArrayList<>();
                long cursor = r.num("prevPageLastId", 0);
                for (JSONObject it : items.descendingMap().values()) {
                    if (owner.equals(it.getString("CreatorId")) && (cursor <= 0 || it.getLongValue("Id") < cursor)
                            && out.size() < r.num("count", 50)) {
                        out.add(itemRow(it));
                    }
                }
                return rows(out);
            }
            case "douniwan/interesting/createtext": {
                JSONObject u = loginUser(r);
                String text = r.get("content");
                if (text == null) {
                    throw new Fail("empty_content", "Nothing to publish");
                }
                return obj("id", newItem(u, 0, 0, text).get("Id"));
            }
            case "douniwan/interesting/createimage": {
                JSONObject u = loginUser(r);
                byte[] pic = file(r, "picture");
                BufferedImage img = image(pic);
                boolean gif = "gif".equals(sniff(pic, ""));
                JSONObject it = newItem(u, gif ? 2 : 1, 1, r.get("content", ""));
                String url = store(pic, "jpg");
                it.put("Image", url);
                it.put("GifFirstFrame", gif ? store(png(img), "png") : url);
                it.put("ImageWidth", img.getWidth());
                it.put("ImageHeight", img.getHeight());
                return obj("id", it.get("Id"));
            }
            case "douniwan/interesting/getcheckpendinglist": {
                String viewer = sessionUserId(r);
                long cursor = r.num("prevPageLastId", 0);
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject it : items.tailMap(cursor, false).values()) {
                    long id = it.getLongValue("Id");
                    if (it.getIntValue("Checked") == 0 && out.size() < 20 && (viewer == null
                            || !viewer.equals(it.getString("CreatorId")) && find("votes", viewer, "InterestingId", id) == null)) {
                        out.add(itemRow(it));
                    }
                }
                return rows(out);
            }
            case "douniwan/interesting/approved": return vote(r, 1);
            case "douniwan/interesting/reject": return vote(r, -1);
            case "douniwan/interesting/accusation": {
                JSONObject u = loginUser(r);
                long id = item(r.num("id", 0)).getLongValue("Id");
                if (find("itemReports", u.getString("id"), "AccusationId", id) == null) {
                    add("itemReports", u.getString("id"), "AccusationId", id).fluentPut("Reason", r.num("reason", 999))
                            .put("Type", r.get("type", ""));
                }
                return null;
            }
            case "douniwan/interesting/accusationsync": return sync(r, "itemReports");
            case "douniwan/like/add": {
                String user = userId(r);
                JSONObject it = item(r.num("interestingId", 0));
                if (find("likes", user, "InterestingId", it.getLongValue("Id")) == null) {
                    add("likes", user, "InterestingId", it.getLongValue("Id"));
                    it.put("LikeNum", it.getIntValue("LikeNum") + 1);
                }
                return null;
            }
            case "douniwan/like/cancel": {
                JSONObject it = item(r.num("interestingId", 0));
                if (lists.get("likes").remove(find("likes", userId(r), "InterestingId", it.getLongValue("Id")))) {
                    it.put("LikeNum", Math.max(0, it.getIntValue("LikeNum") - 1));
                }
                return null;
            }
            case "douniwan/like/sync": return sync(r, "likes");
            case "douniwan/like/getlist": {
                String user = userId(r);
                List<JSONObject> liked = new ArrayList<>();
                List<JSONObject> likes = lists.get("likes");
                for (int i = likes.size() - 1; i >= 0; i--) {
                    JSONObject it = items.get(likes.get(i).getLong("InterestingId"));
                    if (user.equals(likes.get(i).getString("UserId")) && it != null) {
                        liked.add(itemRow(it));
                    }
                }
                return rows(page(liked, r.num("pageIndex", 1), r.num("count", 50)));
            }
            case "douniwan/felling/add": {
                String user = userId(r);
                JSONObject it = item(r.num("interestingId", 0));
                int felling = (int) r.num("felling", -1);
                if (felling < 0 || felling > 3) {
                    throw new Fail("bad_felling", "Unknown felling");
                }
                if (find("fellings", user, "InterestingId", it.getLongValue("Id")) != null) {
                    throw new Fail("duplicate_request", "Already done");
                }
                add("fellings", user, "InterestingId", it.getLongValue("Id")).put("Felling", felling);
                it.put(FELLING_COUNTERS[felling], it.getIntValue(FELLING_COUNTERS[felling]) + 1);
                return null;
            }
            case "douniwan/felling/sync": return sync(r, "fellings");
            case "douniwan/comment/getlist": return commentList(r);
            case "douniwan/comment/add": return addComment(r);
            case "douniwan/comment/thumbup": {
                String user = userId(r);
                JSONObject c = comment(r.num("commentId", 0));
                if (find("thumbs", user, "CommentId", c.getLongValue("Id")) != null) {
                    throw new Fail("duplicate_request", "Already done");
                }
                add("thumbs", user, "CommentId", c.getLongValue("Id"));
                c.put("BrightNum", c.getIntValue("BrightNum") + 1);
                return null;
            }
            case "douniwan/comment/thumbupsync": return sync(r, "thumbs");
            case "douniwan/comment/accusation": {
                JSONObject u = loginUser(r);
                long id = comment(r.num("id", 0)).getLongValue("Id");
                if (find("commentReports", u.getString("id"), "AccusationId", id) == null) {
                    add("commentReports", u.getString("id"), "AccusationId", id).put("Reason", r.num("reason", 999));
                }
                return null;
            }
            case "douniwan/comment/accusationsync": return sync(r, "commentReports");
            case "douniwan/comment/getmycomments": return myComments(r);
            case "douniwan/feedback/new": {
                JSONObject u = loginUser(r);
                add("feedback", u.getString("id"), "Content", r.get("content", "")).fluentPut("Email", r.get("email", ""))
                        .put("QQ", r.get("qq", ""));
                return null;
            }
            case "douniwan/channel/getlist": return rows(channels);
            case "douniwan/channel/getgamelist": {
                List<JSONObject> out = new ArrayList<>();
                for (Object g : games) {
                    if (((JSONObject) g).getLongValue("Type") == r.num("type", 0)) {
                        out.add((JSONObject) g);
                    }
                }
                return rows(page(out, r.num("pageIndex", 1), r.num("count", 50)));
            }
            case "douniwan/channel/getentlist": {
                long maxId = r.num("maxId", 0);
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject e : (maxId > 0 ? ent.headMap(maxId, false) : ent).descendingMap().values()) {
                    if (out.size() < r.num("count", 50)) {
                        out.add(e);
                    }
                }
                return rows(out);
            }
            case "douniwan/channel/getentdetails": {
                JSONArray g = galleries.getJSONArray(r.get("mainid", ""));
                return rows(g == null ? new JSONArray() : g);
            }
            case "douniwan/channel/getastroday": return astroDay(r.get("astro", ""));
            default:
                throw new Fail("not_found", "Unknown API " + path);
        }
    }

    // ---- accounts -------------------------------------------------------------------------

    private JSONObject prelogin() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        KeyPair kp = g.generateKeyPair();
        RSAPublicKey pub = (RSAPublicKey) kp.getPublic();
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, new Session(kp.getPrivate()));
        String key = pub.getPublicExponent().toString(16) + "#" + pub.getModulus().toString(16);
        return obj("sid", sid, "rsa_key", Base64.getEncoder().encodeToString(key.getBytes(StandardCharsets.UTF_8)),
                "useSelfImage", config.getString("useSelfImage"), "alipayRedpacketCode", config.getString("alipayRedpacketCode"),
                "showADMarkets", config.getString("showADMarkets"));
    }

    /** NetRSAUtils' form: RSA/ECB/PKCS1Padding over UTF-8, cipher text as hexadecimal. */
    private String decrypt(Req r, String name) {
        Session s = sessions.get(r.get("sid", ""));
        if (s == null) {
            throw new Fail("require_rsa_key", "Session expired");
        }
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, s.key);
            String hex = r.get(name, "");
            byte[] cipher = new byte[hex.length() / 2];
            for (int i = 0; i < cipher.length; i++) {
                cipher[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            return new String(c.doFinal(cipher), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Fail("decrypt_failed", "Cannot read the encrypted " + name);
        }
    }

    private JSONObject sendCode(String kind, String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(kind + ":" + mobile, code);
        lastSms.put(mobile, code);
        System.out.println("SMS to " + mobile + ": " + code);
        return null;
    }

    /** With frommob=true the Mob SDK sent the code, which this server cannot know: any code passes. */
    private void checkCode(String kind, String mobile, Req r) {
        String code = r.get("verifycode", r.get("dcode"));
        if (code == null || !"true".equals(r.get("frommob")) && !code.equals(codes.get(kind + ":" + mobile))) {
            throw new Fail("verifycode_error", "Wrong verify code");
        }
    }

    private JSONObject setPassword(Req r, boolean create) {
        String m = decrypt(r, "mobile"), pass = decrypt(r, "pass");
        JSONObject u = byLogin(m);
        if (create && u != null) {
            throw new Fail("user_exists", "This mobile is already registered");
        } else if (!create && u == null) {
            throw new Fail("user_not_exists", "No account with this mobile");
        }
        checkCode(create ? "register" : "forget", m, r);
        if (pass.isEmpty() || !pass.equals(decrypt(r, "pass2"))) {
            throw new Fail("password_mismatch", "The passwords differ");
        }
        codes.remove((create ? "register:" : "forget:") + m);
        if (create) {
            u = newUser(String.valueOf(nextId++), "用户" + m.substring(Math.max(0, m.length() - 4)));
            u.put("mobile", m);
        }
        passwords.put(u.getString("id"), pass);
        return bind(r, u);
    }

    private JSONObject login(Req r) {
        String name = decrypt(r, "user");
        String platform = r.get("platformName");
        JSONObject u;
        if (platform != null) {
            String pid = r.get("platformId", "");
            String id = md5(pid);
            if (!id.equals(name)) {
                throw new Fail("login_failed", "Platform account mismatch");
            }
            u = users.get(id);
            if (u == null) {
                u = newUser(id, r.get("nickname", pid));
                u.put("platform", platform);
                u.put("platformId", pid);
                u.put("face", r.get("faceUrl", ""));
                u.put("gender", (int) r.num("gender", 0));
                u.put("creed", r.get("creed", ""));
            }
        } else {
            u = byLogin(name);
            if (u == null) {
                throw new Fail("user_not_exists", "No such user");
            }
            if (!decrypt(r, "pass").equals(passwords.get(u.getString("id")))) {
                throw new Fail("password_error", "Wrong password");
            }
        }
        return bind(r, u);
    }

    private JSONObject bind(Req r, JSONObject u) {
        sessions.get(r.get("sid", "")).user = u.getString("id");
        return u;
    }

    private JSONObject newUser(String id, String nickname) {
        JSONObject u = obj("id", id, "nickname", nickname, "gender", 0, "birthday", "1990-01-01", "face", "",
                "email", "", "mobile", "", "platform", "", "platformId", "", "fllowNum", 0, "benoticeNum", 0,
                "interation", 0, "state", 1, "creed", "");
        users.put(id, u);
        return u;
    }

    private JSONObject byLogin(String name) {
        for (JSONObject u : users.values()) {
            if (!name.isEmpty() && (name.equals(u.getString("mobile")) || name.equals(u.getString("email")))) {
                return u;
            }
        }
        return null;
    }

    private String sessionUserId(Req r) {
        Session s = sessions.get(r.get("sid", ""));
        return s == null ? null : s.user;
    }

    private JSONObject loginUser(Req r) {
        String id = sessionUserId(r);
        if (id == null) {
            throw new Fail("require_login", "Please log in");
        }
        return users.get(id);
    }

    /** The userId parameter: a server user id, or the device id of an anonymous user. */
    private static String userId(Req r) {
        String id = r.get("userId");
        if (id == null) {
            throw new Fail("require_login", "No user");
        }
        return id;
    }

    private JSONObject updateUser(Req r) throws Exception {
        JSONObject u = loginUser(r);
        if (r.get("nickname") != null) {
            u.put("nickname", r.get("nickname"));
        }
        if (r.get("creed") != null) {
            u.put("creed", r.get("creed"));
        }
        if (r.get("gender") != null) {
            u.put("gender", (int) r.num("gender", 0));
        }
        if (r.get("birthday") != null) {
            u.put("birthday", new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("yyyy-M-d").parse(r.get("birthday"))));
        }
        return null;
    }

    // ---- items ----------------------------------------------------------------------------

    private JSONObject item(long id) {
        JSONObject it = items.get(id);
        if (it == null) {
            throw new Fail("not_found", "No such item");
        }
        return it;
    }

    private JSONObject newItem(JSONObject u, int tag2, int tag3, String text) {
        JSONObject it = new JSONObject(true).fluentPut("Id", nextId++).fluentPut("Tag2", tag2).fluentPut("Tag3", tag3)
                .fluentPut("Text", text).fluentPut("CreatorId", u.getString("id")).fluentPut("Source", "self")
                .fluentPut("Checked", 0).fluentPut("State", 0);
        putItem(it);
        return it;
    }

    private JSONObject feed(Req r, int tag3) {
        long cursor = r.num("prevPageLastId", 0);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject it : (cursor > 0 ? items.headMap(cursor, false) : items).descendingMap().values()) {
            if (it.getIntValue("Tag3") == tag3 && it.getIntValue("Checked") == 1 && it.getIntValue("State") == 1
                    && out.size() < r.num("count", 50)) {
                out.add(itemRow(it));
            }
        }
        return rows(out);
    }

    /** An item as the client reads it: creator from the user table, both media key sets, hot comment. */
    private JSONObject itemRow(JSONObject it) {
        JSONObject row = new JSONObject(true);
        row.putAll(it);
        creator(row, it.getString("CreatorId"), "Creator");
        row.put("Image2", it.get("Image"));
        row.put("GifFirstFrame2", it.get("GifFirstFrame"));
        JSONObject hot = null;
        for (JSONObject c : comments.values()) {
            if (c.getIntValue("Owner") == 0 && c.getLongValue("InterestingId") == it.getLongValue("Id")
                    && (hot == null || c.getIntValue("BrightNum") >= hot.getIntValue("BrightNum"))) {
                hot = c;
            }
        }
        if (hot == null) {
            hot = obj("Id", 0, "CreatorId", "", "Comment", "", "Voice", "", "VoiceLen", 0, "Image", "", "ImageWidth", 0,
                    "ImageHeight", 0, "BrightNum", 0, "CreateTime", "");
        } else {
            hot = commentRow(hot, "yyyy/MM/dd HH:mm:ss");
        }
        row.put("HotCommentId", hot.get("Id"));
        creator(row, hot.getString("CreatorId"), "HotCommentCreator");
        row.put("HotCommentCreatorId", hot.get("CreatorId"));
        row.put("HotCommentContent", hot.get("Comment"));
        row.put("HotCommentThumbNum", hot.get("BrightNum"));
        for (String k : new String[]{"Voice", "VoiceLen", "Image", "ImageWidth", "ImageHeight", "CreateTime"}) {
            row.put("HotComment" + k, hot.get(k));
        }
        return row;
    }

    /** Sets prefix+Name/Face/Gender from the user when known; editor content keeps its own. */
    private void creator(JSONObject row, String userId, String prefix) {
        JSONObject u = userId == null ? null : users.get(userId);
        if (u != null) {
            row.put(prefix + "Name", u.get("nickname"));
            row.put(prefix + "Face", u.get("face"));
            row.put(prefix + "Gender", u.get("gender"));
        } else {
            row.putIfAbsent(prefix + "Name", "");
            row.putIfAbsent(prefix + "Face", "");
            row.putIfAbsent(prefix + "Gender", 0);
        }
    }

    private JSONObject vote(Req r, int vote) {
        JSONObject u = loginUser(r);
        JSONObject it = item(r.num("id", 0));
        long id = it.getLongValue("Id");
        if (find("votes", u.getString("id"), "InterestingId", id) != null) {
            throw new Fail("duplicate_request", "Already reviewed");
        }
        add("votes", u.getString("id"), "InterestingId", id).put("Vote", vote);
        int same = 0;
        for (JSONObject v : lists.get("votes")) {
            if (v.getLongValue("InterestingId") == id && v.getIntValue("Vote") == vote) {
                same++;
            }
        }
        if (same >= VOTES_TO_DECIDE && it.getIntValue("Checked") == 0) {
            it.put("Checked", vote);
            it.put("State", vote > 0 ? 1 : 0);
        }
        return null;
    }

    // ---- comments -------------------------------------------------------------------------

    private JSONObject comment(long id) {
        JSONObject c = comments.get(id);
        if (c == null) {
            throw new Fail("not_found", "No such comment");
        }
        return c;
    }

    /** A new top-level comment record without content. */
    private static JSONObject comment(long id, long owner, long oid, int type, String creator) {
        return obj("Id", id, "InterestingId", oid, "Owner", owner, "Type", type, "Comment", "", "Voice", "",
                "VoiceLen", 0, "Image", "", "ImageWidth", 0, "ImageHeight", 0, "BrightNum", 0, "BadNum", 0,
                "CreatorId", creator, "State", 1, "Time", System.currentTimeMillis(), "Level", String.valueOf(id));
    }

    private JSONObject commentRow(JSONObject c, String timeFormat) {
        JSONObject row = new JSONObject(true);
        row.putAll(c);
        creator(row, c.getString("CreatorId"), "Creator");
        row.put("CreateTime", time(timeFormat, new Date(c.getLongValue("Time"))));
        return row;
    }

    /** Top-level comments newest first, each followed by its replies oldest first; index is 1-based. */
    private JSONObject commentList(Req r) {
        long owner = r.num("owner", 0), id = r.num("id", 0);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject top : comments.descendingMap().values()) {
            if (top.getLongValue("Owner") == owner && top.getLongValue("InterestingId") == id && !top.getString("Level").contains("/")) {
                out.add(commentRow(top, "yyyy-MM-dd HH:mm:ss"));
                for (JSONObject c : comments.values()) {
                    if (c.getString("Level").startsWith(top.getString("Level") + "/")) {
                        out.add(commentRow(c, "yyyy-MM-dd HH:mm:ss"));
                    }
                }
            }
        }
        return rows(page(out, r.num("index", 1), r.num("count", 50)));
    }

    private JSONObject addComment(Req r) throws IOException {
        JSONObject u = loginUser(r);
        long owner = r.num("owner", 0), oid = r.num("interestingId", 0);
        JSONObject target = owner == 1 ? ent.get(oid) : items.get(oid);
        if (target == null) {
            throw new Fail("not_found", "No such item");
        }
        int type = (int) r.num("type", 0);
        long id = nextId++;
        JSONObject c = comment(id, owner, oid, type, u.getString("id"));
        if (type == 0) {
            String text = r.get("comment");
            if (text == null) {
                throw new Fail("empty_content", "Empty comment");
            }
            c.put("Comment", text);
        } else if (type == 1) {
            c.put("Voice", store(file(r, "voice"), "amr"));
            c.put("VoiceLen", r.num("voiceLen", 0));
        } else if (type == 2) {
            byte[] pic = file(r, "picture");
            BufferedImage img = image(pic);
            c.put("Image", store(pic, "png"));
            c.put("ImageWidth", img.getWidth());
            c.put("ImageHeight", img.getHeight());
        } else {
            throw new Fail("bad_type", "Unknown comment type");
        }
        JSONObject parent = comments.get(r.num("parentId", 0));
        if (parent != null || r.get("parentLevel") != null) {
            c.put("Level", (parent != null ? parent.getString("Level") : r.get("parentLevel")) + "/" + id);
        }
        comments.put(id, c);
        target.put("CommentNum", target.getIntValue("CommentNum") + 1);
        return obj("id", id);
    }

    private JSONObject myComments(Req r) {
        JSONObject u = loginUser(r);
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject c : comments.descendingMap().values()) {
            if (c.getIntValue("Owner") == 0 && u.getString("id").equals(c.getString("CreatorId")) && items.containsKey(c.getLong("InterestingId"))) {
                mine.add(commentRow(c, "yyyy/MM/dd HH:mm:ss"));
            }
        }
        mine = page(mine, r.num("pageIndex", 1), r.num("count", 50));
        Map<Long, JSONObject> referenced = new LinkedHashMap<>();
        for (JSONObject c : mine) {
            referenced.put(c.getLong("InterestingId"), itemRow(items.get(c.getLong("InterestingId"))));
        }
        JSONObject d = rows(referenced.values());
        d.put("comments", rows(mine).get("rows"));
        return d;
    }

    // ---- channels -------------------------------------------------------------------------

    /** A reading made from the sign and the day, the same all day long. */
    private JSONObject astroDay(String sign) {
        int index = astro.getJSONArray("signs").indexOf(sign);
        if (index < 0) {
            throw new Fail("not_found", "Unknown sign");
        }
        Random rnd = new Random(index * 100000L + System.currentTimeMillis() / 86400000L);
        JSONArray colors = astro.getJSONArray("colors"), texts = astro.getJSONArray("comments");
        List<JSONObject> one = new ArrayList<>();
        one.add(obj("AllFate", 1 + rnd.nextInt(5), "LoveFate", 1 + rnd.nextInt(5), "WorkFate", 1 + rnd.nextInt(5),
                "MoneyFate", 1 + rnd.nextInt(5), "HelpAstro", rnd.nextInt(12), "LuckyColor", colors.get(rnd.nextInt(colors.size())),
                "LuckyNum", rnd.nextInt(10), "HealthIndex", 60 + rnd.nextInt(40), "Comment", texts.get(rnd.nextInt(texts.size()))));
        return rows(one);
    }

    // ---- helpers --------------------------------------------------------------------------

    /** Rows of a list table for one user (the Sync endpoints). */
    private JSONObject sync(Req r, String table) {
        String user = userId(r);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : lists.get(table)) {
            if (user.equals(row.getString("UserId"))) {
                out.add(row);
            }
        }
        return rows(out);
    }

    private JSONObject find(String table, String user, String key, Object value) {
        for (JSONObject row : lists.get(table)) {
            if (user.equals(row.getString("UserId")) && String.valueOf(value).equals(row.getString(key))) {
                return row;
            }
        }
        return null;
    }

    private JSONObject add(String table, String user, String key, Object value) {
        JSONObject row = obj("UserId", user, key, value);
        lists.get(table).add(row);
        return row;
    }

    private static <T> List<T> page(List<T> all, long index, long count) {
        long from = Math.max(0, (index - 1) * count);
        return from >= all.size() ? new ArrayList<T>() : new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + count)));
    }

    /** The table format: {"rows":[{"cells":{"Field":{"value":v}}}]}. */
    private static JSONObject rows(Collection<?> records) {
        JSONArray rows = new JSONArray();
        for (Object o : records) {
            JSONObject cells = new JSONObject(true);
            for (Map.Entry<String, Object> e : ((JSONObject) o).entrySet()) {
                cells.put(e.getKey(), obj("value", e.getValue()));
            }
            rows.add(obj("cells", cells));
        }
        return obj("rows", rows);
    }

    private static JSONObject obj(Object... kv) {
        JSONObject j = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            j.put((String) kv[i], kv[i + 1]);
        }
        return j;
    }

    private static byte[] file(Req r, String name) {
        byte[] f = r.files.get(name);
        if (f == null || f.length == 0) {
            throw new Fail("no_file", "Missing file " + name);
        }
        return f;
    }

    /** Keeps an upload and returns its http URL; the extension follows the bytes, not the name. */
    private String store(byte[] bytes, String defaultExt) {
        String path = "/files/up/" + (nextId++) + "." + sniff(bytes, defaultExt);
        uploads.put(path, bytes);
        return "http://" + API_HOST + path;
    }

    private static String sniff(byte[] b, String def) {
        String head = new String(b, 0, Math.min(6, b.length), StandardCharsets.ISO_8859_1);
        return head.startsWith("GIF8") ? "gif" : head.startsWith("\u0089PNG") ? "png"
                : head.startsWith("\u00ff\u00d8") ? "jpg" : head.startsWith("#!AMR") ? "amr" : def;
    }

    private static BufferedImage image(byte[] bytes) throws IOException {
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
        if (img == null) {
            throw new Fail("bad_image", "Not a picture");
        }
        return img;
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static String time(String format, Date date) {
        return new SimpleDateFormat(format).format(date);
    }

    static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
