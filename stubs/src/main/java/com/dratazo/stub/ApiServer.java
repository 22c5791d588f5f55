// Stand-in for the app's API server (http://api-server.example/api/v1/...): a local JDK HttpServer with in-memory accounts and seed data from stubs/data.
package com.dratazo.stub;

import com.dratazo.proto.Params;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * The app keeps its URLs; point the JVM's http.proxyHost/http.proxyPort at this server and every
 * request arrives here with an absolute URI. Replies are {"status":0,"msg":"","data":...}; errors are
 * 400 (invalid field, already done today), 403 status 101 (blocked), 403 status 201 (balance too low)
 * and 404 (unknown path).
 */
public class ApiServer implements HttpHandler {
    /** Key text of ApiService.ENCRYPT_KEY; the AES key is its MD5 digest. */
    static final String KEY_TEXT = "<encrypt-key>";
    static final String HOST = "http://api-server.example";
    private static final Gson GSON = new Gson();
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final String[] FIELDS = {"nickname", "email", "paypal_id", "facebook_id", "google_id", "amazon_id", "avatar"};

    private final HttpServer http;
    private final Map<String, JsonElement> data = new HashMap<String, JsonElement>();
    private final List<Account> accounts = new ArrayList<Account>();
    private final Set<String> blocked = new HashSet<String>();
    private final File avatarDir;
    private final SecureRandom random = new SecureRandom();
    private long nextUserId = 10001;
    private long nextNotificationId = 1;
    private byte[] png;

    public static void main(String[] args) throws IOException {
        ApiServer server = start(Integer.parseInt(args[0]));
        System.out.println("API server stand-in listening on port " + server.getPort());
    }

    /** Starts on the loopback address; port 0 picks a free one (see getPort). */
    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    private ApiServer(int port) throws IOException {
        File dir = new File(System.getProperty("stub.data", "stubs/data"));
        File[] files = dir.listFiles();
        if (files == null) {
            throw new IOException("no seed data in " + dir.getAbsolutePath());
        }
        for (File f : files) {
            if (f.getName().endsWith(".json")) {
                try (Reader reader = new InputStreamReader(Files.newInputStream(f.toPath()), StandardCharsets.UTF_8)) {
                    data.put(f.getName().substring(0, f.getName().length() - 5), JsonParser.parseReader(reader));
                }
            }
        }
        avatarDir = Files.createTempDirectory("stub-avatars").toFile();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    // ---------------------------------------------------------------- test helpers

    /** The account whose did, imei or android id equals id, or null. */
    public synchronized Account findAccount(String id) {
        for (Account a : accounts) {
            if (a.hasId(id)) {
                return a;
            }
        }
        return null;
    }

    /** Creates the account that requests carrying this imei and android id (DeviceInfo values) will use. */
    public synchronized Account createAccount(String imei, String anid) {
        Account a = new Account(nextUserId++, null, imei, anid);
        accounts.add(a);
        return a;
    }

    /** Every later request carrying this id (did, imei or android id) gets 403 with status 101. */
    public synchronized void block(String id) {
        blocked.add(id);
    }

    /** Adds an unread notification (notify_type 1 card, 2 reward, other plain) and returns its id. */
    public synchronized long addNotification(Account a, int notifyType, String title, String content, JsonObject extend) {
        JsonObject n = new JsonObject();
        n.addProperty("id", nextNotificationId++);
        n.addProperty("notify_type", notifyType);
        n.addProperty("show_type", 0);
        n.addProperty("status", 0);
        n.addProperty("title", title);
        n.addProperty("content", content);
        if (extend != null) {
            n.add("extend", extend);
        }
        n.addProperty("created_at", System.currentTimeMillis());
        a.notifications.add(n);
        return n.get("id").getAsLong();
    }

    /** The loaded seed data by file name without ".json" (e.g. "app_version"); changes are served at once. */
    public synchronized JsonElement data(String name) {
        return data.get(name);
    }

    // ---------------------------------------------------------------- HTTP plumbing

    static class ApiError extends RuntimeException {
        final int code;
        final int status;

        ApiError(int code, int status, String msg) {
            super(msg);
            this.code = code;
            this.status = status;
        }
    }

    static class Reply {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        String location;
    }

    static class Request {
        String path;
        Map<String, String> query;
        Map<String, String> form = new HashMap<String, String>();
        Map<String, String> fileNames = new HashMap<String, String>();
        Map<String, byte[]> files = new HashMap<String, byte[]>();
        Map<String, String> params;
        byte[] plain;
    }

    private static ApiError bad(String msg) {
        return new ApiError(400, 1, msg);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Request req = read(ex);
            synchronized (this) {
                reply = route(req);
            }
        } catch (ApiError e) {
            reply = envelope(e.code, e.status, e.getMessage(), null);
        } catch (Exception e) {
            e.printStackTrace();
            reply = envelope(500, 1, "Server error", null);
        }
        if (reply.location != null) {
            ex.getResponseHeaders().set("Location", reply.location);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        ex.getResponseBody().write(reply.body);
        ex.close();
    }

    private Request read(HttpExchange ex) throws IOException {
        Request req = new Request();
        req.path = ex.getRequestURI().getPath();
        req.query = parseForm(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), req);
        } else if (body.length > 0) {
            req.form = parseForm(new String(body, StandardCharsets.UTF_8));
        }
        return req;
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> map = new HashMap<String, String>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void parseMultipart(byte[] body, String boundary, Request req) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = headerAttr(head, "name");
            String fileName = headerAttr(head, "filename");
            if (fileName != null) {
                req.fileNames.put(name, fileName);
                req.files.put(name, content);
            } else if (name != null) {
                req.form.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerAttr(String head, String key) {
        Matcher m = Pattern.compile("(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** AES/ECB/PKCS5Padding with the MD5 digest of the key text, over standard Base64. */
    static byte[] decrypt(String p) {
        if (p == null || p.isEmpty()) {
            throw bad("Missing parameter p");
        }
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest(KEY_TEXT.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            // A form encoder that leaves '+' alone turns it into a space on decoding.
            return cipher.doFinal(Base64.getDecoder().decode(p.trim().replace(' ', '+')));
        } catch (Exception e) {
            throw bad("Invalid parameter p");
        }
    }

    private static Reply envelope(int code, int status, String msg, JsonElement payload) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        o.add("data", payload);
        Reply r = new Reply();
        r.code = code;
        r.body = GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
        return r;
    }

    private static Reply ok(JsonElement payload) {
        return envelope(200, 0, "", payload);
    }

    private Reply route(Request req) throws IOException {
        String path = req.path;
        if (path.startsWith("/img/")) {
            return image(path.substring(5));
        }
        if (!path.startsWith("/api/v1/")) {
            throw new ApiError(404, 404, "Not found");
        }
        String ep = path.substring(8);
        if (ep.equals("share/redirect")) {
            return shareRedirect(req.query);
        }
        String p = req.query.containsKey("p") ? req.query.get("p") : req.form.get("p");
        Matcher offer = Pattern.compile("offer/(\\d+)(/accept|/finish)?").matcher(ep);
        if (offer.matches() && offer.group(2) != null || ep.equals("exchange")) {
            req.plain = decrypt(p);
            return ep.equals("exchange") ? exchange(req) : offerAction(req, Integer.parseInt(offer.group(1)), offer.group(2));
        }
        if (!ENDPOINTS.contains(ep) && !offer.matches()) {
            throw new ApiError(404, 404, "Not found");
        }
        req.plain = decrypt(p);
        try {
            req.params = GSON.fromJson(new String(req.plain, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, String>>() {}.getType());
        } catch (Exception e) {
            throw bad("Invalid parameter p");
        }
        Map<String, String> m = req.params != null ? req.params : new HashMap<String, String>();
        checkSignature(m.get("a"), m.get("b"), m.get("c"));
        Account a = account(m.get("did"), m.get("imei"), m.get("anid"));
        if (offer.matches()) {
            return ok(findOffer(Integer.parseInt(offer.group(1))));
        }
        return endpoint(ep, a, m, req);
    }

    private static final Set<String> ENDPOINTS = new HashSet<String>(Arrays.asList(
            "offers", "screen_ads", "transactions", "notifications", "notification/newest",
            "notification/mark_as_read", "inviter/track", "inviter/info", "inviter/qr_code",
            "inviter/reward_details", "newbie/status", "newbie/finish_guide", "newbie/guide_status",
            "account/register", "account/info", "account/update", "account/sso_login/facebook",
            "account/sso_login/google_plus", "account/send_verification_email",
            "account/verify_email_code", "account/upload_avatar", "exchange/types", "index_tasks",
            "task/daily_sign", "task/daily_share", "task/slide_right", "preset", "support_countries",
            "app_update", "banners"));

    private static void checkSignature(String a, String b, String c) {
        try {
            if (a != null && Integer.parseInt(a) % Integer.parseInt(b) == Integer.parseInt(c)) {
                return;
            }
        } catch (Exception e) {
            // falls through to the error
        }
        throw bad("Invalid signature");
    }

    private Account account(String did, String imei, String anid) {
        Account found = null;
        for (Account a : accounts) {
            if (!isEmpty(did) && did.equals(a.did)) {
                found = a;
            }
        }
        for (int i = 0; found == null && !(isEmpty(imei) && isEmpty(anid)) && i < accounts.size(); i++) {
            Account a = accounts.get(i);
            if (nz(imei).equals(nz(a.imei)) && nz(anid).equals(nz(a.anid))) {
                found = a;
            }
        }
        if (found == null) {
            found = new Account(nextUserId++, did, imei, anid);
            accounts.add(found);
        } else if (isEmpty(found.did) && !isEmpty(did)) {
            found.did = did;
        }
        for (String id : new String[] {did, imei, anid, found.did, found.imei, found.anid}) {
            if (!isEmpty(id) && blocked.contains(id)) {
                throw new ApiError(403, 101, "This account has been blocked for violating the terms of use.");
            }
        }
        return found;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static int intParam(Map<String, String> m, String key, int def) {
        try {
            return Integer.parseInt(m.get(key));
        } catch (Exception e) {
            return def;
        }
    }

    // ---------------------------------------------------------------- endpoints

    private Reply endpoint(String ep, Account a, Map<String, String> m, Request req) throws IOException {
        switch (ep) {
            case "account/register":
                if (!isEmpty(m.get("gaid"))) {
                    a.gaid = m.get("gaid");
                }
                return ok(profile(a));
            case "account/info":
                return ok(profile(a));
            case "account/update":
                return updateAccount(a, m);
            case "account/sso_login/facebook":
                return ssoLogin(a, m, "facebook_id");
            case "account/sso_login/google_plus":
                return ssoLogin(a, m, "google_id");
            case "account/send_verification_email":
                if (isEmpty(m.get("email")) || !EMAIL.matcher(m.get("email")).matches()) {
                    throw bad("Invalid email address");
                }
                a.pendingEmail = m.get("email");
                a.emailCode = String.format("%06d", random.nextInt(1000000));
                System.out.println("Mail to " + a.pendingEmail + ": your verification code is " + a.emailCode);
                return ok(null);
            case "account/verify_email_code":
                if (a.emailCode == null || !a.emailCode.equals(m.get("code")) || !a.pendingEmail.equals(m.get("email"))) {
                    throw bad("Invalid verification code");
                }
                a.fields.put("email", a.pendingEmail);
                a.verified = true;
                a.emailCode = null;
                return ok(profile(a));
            case "account/upload_avatar":
                return uploadAvatar(a, req);
            case "offers":
                return offers(a, m);
            case "screen_ads":
                return ok(limit(data.get("screen_ads").getAsJsonArray(), intParam(m, "count", 0)));
            case "transactions":
                return transactions(a, m);
            case "notifications":
            case "notification/newest":
                return notifications(a, m, ep.equals("notifications"));
            case "notification/mark_as_read":
                return markRead(a, m.get("nids"));
            case "inviter/track":
                return trackInviter(a, m.get("uid"));
            case "inviter/info":
                return inviterInfo(a);
            case "inviter/reward_details":
                return rewardDetails(a, m);
            case "inviter/qr_code":
                return image("qr_code.png");
            case "newbie/status":
                return ok(newbieStatus(a));
            case "newbie/guide_status":
                return ok(guideStatus(a));
            case "newbie/finish_guide":
                return finishGuide(a, intParam(m, "step", 0));
            case "task/daily_sign":
                return daily(a, true);
            case "task/daily_share":
                return daily(a, false);
            case "task/slide_right":
                return slideRight(a);
            case "exchange/types":
                newbieEvent(a, "view_rewards");
                return ok(exchangeTypes(m.get("ct")));
            case "index_tasks":
                return ok(data.get("index_tasks"));
            case "banners":
                return ok(data.get("banners"));
            case "preset":
                JsonObject preset = data.get("notify_preset").getAsJsonObject();
                return ok(intParam(m, "data_version", 0) < preset.get("data_version").getAsInt() ? preset : null);
            case "support_countries":
                return supportCountries(m.get("lc"));
            case "app_update":
                return ok(data.get("app_version"));
            default:
                throw new ApiError(404, 404, "Not found");
        }
    }

    private JsonObject rewards() {
        return data.get("rewards").getAsJsonObject();
    }

    private int pointRate() {
        return data.get("exchange_types").getAsJsonObject().get("point_rate").getAsInt();
    }

    private JsonObject profile(Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a.userId);
        for (Map.Entry<String, String> e : a.fields.entrySet()) {
            o.addProperty(e.getKey(), e.getValue());
        }
        o.addProperty("balance", String.valueOf(a.points));
        o.addProperty("convertible", a.points / (float) pointRate());
        o.addProperty("total_revenue", a.totalRevenue);
        o.addProperty("is_verified", a.verified);
        if (a.inviterId != 0) {
            o.addProperty("inviter_id", String.valueOf(a.inviterId));
        }
        return o;
    }

    private Reply updateAccount(Account a, Map<String, String> m) {
        Map<String, String> changes = new HashMap<String, String>();
        for (String key : FIELDS) {
            String value = m.get(key);
            if (value == null) {
                continue;
            }
            value = value.trim();
            boolean valid;
            if (key.equals("email") || key.equals("paypal_id")) {
                valid = EMAIL.matcher(value).matches();
            } else if (key.equals("avatar")) {
                valid = value.startsWith("http://") || value.startsWith("https://");
            } else {
                valid = !value.isEmpty() && value.length() <= 40;
            }
            if (!valid) {
                throw bad("Invalid " + key.replace('_', ' '));
            }
            changes.put(key, value);
        }
        if (changes.isEmpty()) {
            throw bad("Nothing to update");
        }
        a.fields.putAll(changes);
        return ok(profile(a));
    }

    private Reply ssoLogin(Account a, Map<String, String> m, String key) {
        String uid = m.get("uid");
        if (isEmpty(uid) || isEmpty(m.get("token"))) {
            throw bad("Invalid login");
        }
        for (Account other : accounts) {
            if (other != a && uid.equals(other.fields.get(key))) {
                throw bad("This account is already linked to another user");
            }
        }
        a.fields.put(key, uid);
        a.verified = true;
        return ok(profile(a));
    }

    private Reply uploadAvatar(Account a, Request req) throws IOException {
        byte[] bytes = req.files.get("avatar");
        if (bytes == null || bytes.length == 0) {
            throw bad("Invalid avatar");
        }
        String original = req.fileNames.get("avatar");
        String ext = original != null && original.lastIndexOf('.') > 0 ? original.substring(original.lastIndexOf('.')) : ".png";
        String name = a.userId + "-" + System.currentTimeMillis() + ext.replaceAll("[^.A-Za-z0-9]", "");
        Files.write(new File(avatarDir, name).toPath(), bytes);
        a.fields.put("avatar", HOST + "/img/avatar/" + name);
        return ok(profile(a));
    }

    /** Avatars uploaded earlier; any other image path gets a tiny orange PNG. */
    private Reply image(String path) throws IOException {
        Reply r = new Reply();
        r.type = "image/png";
        File f = new File(avatarDir, path.startsWith("avatar/") ? path.substring(7) : "");
        if (path.startsWith("avatar/") && f.isFile() && f.getParentFile().equals(avatarDir)) {
            r.body = Files.readAllBytes(f.toPath());
            r.type = path.endsWith(".png") ? "image/png" : "image/jpeg";
        } else if (path.startsWith("avatar/")) {
            throw new ApiError(404, 404, "Not found");
        } else {
            if (png == null) {
                BufferedImage img = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics g = img.getGraphics();
                g.setColor(new java.awt.Color(0xFF9800));
                g.fillRect(0, 0, 4, 4);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                png = out.toByteArray();
            }
            r.body = png;
        }
        return r;
    }

    private Reply shareRedirect(Map<String, String> q) {
        String target = "https://play.google.com/store/apps/details?id=com.moneyreward.fun&referrer="
                + URLEncoder.encode("invite_id=" + nz(q.get("invite_id")) + "&utm_source=" + nz(q.get("source")), StandardCharsets.UTF_8);
        Reply r = new Reply();
        r.code = 302;
        r.location = target;
        r.body = new byte[0];
        return r;
    }

    private static JsonArray limit(JsonArray all, int count) {
        JsonArray out = new JsonArray();
        for (int i = 0; i < all.size() && (count <= 0 || i < count); i++) {
            out.add(all.get(i));
        }
        return out;
    }

    /** PagedList JSON: page counts from 1. */
    private static JsonObject page(List<JsonObject> all, int page, int count) {
        page = Math.max(page, 1);
        count = count > 0 ? count : 10;
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * count; i < all.size() && i < page * count; i++) {
            list.add(all.get(i));
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.addProperty("page", page);
        o.addProperty("total_count", all.size());
        return o;
    }

    private JsonObject findOffer(int id) {
        for (JsonElement e : data.get("offers").getAsJsonArray()) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        throw bad("Unknown offer");
    }

    private Reply offers(Account a, Map<String, String> m) {
        int type = intParam(m, "pm", 0);
        List<JsonObject> list = new ArrayList<JsonObject>();
        int total = 0;
        for (JsonElement e : data.get("offers").getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("status").getAsInt() == 1 && (type == 0 || o.get("offer_type").getAsInt() == type)) {
                // In the list, status is the user's own: 0 open, 1 completed (OfferListAdapter shows status 0 only).
                boolean done = a.finishedOffers.contains(o.get("id").getAsInt());
                o = o.deepCopy();
                o.addProperty("status", done ? 1 : 0);
                list.add(o);
                total += done ? 0 : o.get("price").getAsInt();
            }
        }
        JsonObject result = page(list, intParam(m, "page", 1), intParam(m, "count", 10));
        result.addProperty("total_price", String.valueOf(total));
        return ok(result);
    }

    private Reply offerAction(Request req, int offerId, String action) throws IOException {
        Params.OfferParams op = Params.OfferParams.parseFrom(req.plain);
        checkSignature(String.valueOf(op.getA()), String.valueOf(op.getB()), String.valueOf(op.getC()));
        Account a = account(op.getDid(), op.getImei(), op.getAnid());
        if (op.getOfferId() != offerId) {
            throw bad("Invalid offer id");
        }
        JsonObject offer = findOffer(offerId);
        if (offer.get("status").getAsInt() != 1) {
            throw bad("This offer has ended");
        }
        if (a.finishedOffers.contains(offerId)) {
            throw bad("This offer is already completed");
        }
        if (action.equals("/accept")) {
            a.acceptedOffers.put(offerId, op.getAction());
            return ok(null);
        }
        if (!a.acceptedOffers.containsKey(offerId)) {
            throw bad("This offer was not accepted");
        }
        a.finishedOffers.add(offerId);
        JsonObject creative = offer.getAsJsonObject("creative");
        int price = offer.get("price").getAsInt();
        credit(a, price, "Installed " + creative.get("title").getAsString(), creative.get("icon_url").getAsString(), true);
        newbieEvent(a, "offer");
        return ok(pointsResult(price));
    }

    private static JsonObject pointsResult(int points) {
        JsonObject o = new JsonObject();
        o.addProperty("points", points);
        return o;
    }

    /** Income: balance, revenue, a kind-3 record, a reward notification and the inviter's commission. */
    private void credit(Account a, int points, String title, String iconUrl, boolean notify) {
        a.points += points;
        a.totalRevenue += points;
        JsonObject r = new JsonObject();
        r.addProperty("kind", 3);
        r.addProperty("title", title);
        r.addProperty("icon_url", iconUrl);
        r.addProperty("created_at", System.currentTimeMillis());
        r.addProperty("amount", points);
        r.addProperty("price", points);
        r.addProperty("status", 1);
        a.records.add(r);
        if (notify) {
            JsonObject extend = new JsonObject();
            extend.addProperty("amount", points);
            addNotification(a, 2, title, "You earned " + points + " points.", extend);
        }
        Account inviter = byUserId(a.inviterId);
        if (inviter != null) {
            payInviter(a, inviter, points * rewards().get("invite_commission").getAsFloat());
        }
    }

    private void payInviter(Account invitee, Account inviter, float amount) {
        int before = (int) invitee.inviterRewards;
        invitee.inviterRewards += amount;
        int gain = (int) invitee.inviterRewards - before;
        inviter.points += gain;
        inviter.totalRevenue += gain;
        inviter.inviteRewards += gain;
    }

    private Account byUserId(long id) {
        for (Account a : accounts) {
            if (a.userId == id) {
                return a;
            }
        }
        return null;
    }

    private Reply exchange(Request req) throws IOException {
        Params.ExchangeParams ep = Params.ExchangeParams.parseFrom(req.plain);
        checkSignature(String.valueOf(ep.getA()), String.valueOf(ep.getB()), String.valueOf(ep.getC()));
        Account a = account(null, ep.getImei(), ep.getAnid());
        JsonObject group = null;
        for (JsonElement e : exchangeTypes(ep.getCt()).getAsJsonArray("list")) {
            if (e.getAsJsonObject().get("exchange_type").getAsInt() == ep.getEt()) {
                group = e.getAsJsonObject();
            }
        }
        if (group == null) {
            throw bad("Invalid exchange type");
        }
        int price = -1;
        for (JsonElement e : group.getAsJsonArray("rewards")) {
            if (e.getAsJsonObject().get("sku").getAsString().equals(ep.getSku())) {
                price = e.getAsJsonObject().get("price").getAsInt();
            }
        }
        if (price < 0) {
            throw bad("Invalid reward");
        }
        int cost = price * pointRate();
        if (ep.getAmount() != cost) {
            throw bad("Invalid amount");
        }
        if (ep.getEa().trim().isEmpty()) {
            throw bad("Invalid account");
        }
        if (a.points < cost) {
            throw new ApiError(403, 201, "Your balance is too low for this reward.");
        }
        a.points -= cost;
        boolean paypal = ep.getEt() == 1;
        String desc = group.get("desc").getAsString();
        JsonObject r = new JsonObject();
        r.addProperty("kind", 2);
        r.addProperty("exchange_type", ep.getEt());
        r.addProperty("account_id", ep.getEa());
        r.addProperty("title", desc);
        r.addProperty("icon_url", group.get("icon_url").getAsString());
        r.addProperty("created_at", System.currentTimeMillis());
        r.addProperty("amount", price);
        r.addProperty("price", cost);
        r.addProperty("status", paypal ? 0 : 1);
        a.records.add(r);
        JsonObject extend = new JsonObject();
        extend.addProperty("type", ep.getEt());
        extend.addProperty("amount", price);
        if (paypal) {
            addNotification(a, 3, "PayPal payment requested",
                    "$" + price + " will be sent to " + ep.getEa() + " within 3 business days.", extend);
        } else {
            extend.addProperty("code", cardCode());
            extend.addProperty("expiration", System.currentTimeMillis() + 365L * 86400000L);
            extend.addProperty("pin", String.format("%04d", random.nextInt(10000)));
            addNotification(a, 1, "Your gift card is ready", "Your $" + price + " " + desc + " is ready to use.", extend);
        }
        JsonObject result = new JsonObject();
        result.addProperty("amount", price);
        return ok(result);
    }

    private String cardCode() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sb.append(i > 0 && i % 4 == 0 ? "-" : "").append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /** ExchangeData JSON for a country; unknown or empty codes get the default country's list. */
    private JsonObject exchangeTypes(String ct) {
        JsonObject types = data.get("exchange_types").getAsJsonObject();
        JsonObject countries = types.getAsJsonObject("countries");
        JsonElement list = countries.get(nz(ct).toUpperCase());
        JsonObject o = new JsonObject();
        o.add("list", list != null ? list : countries.get(types.get("default").getAsString()));
        o.addProperty("point_rate", types.get("point_rate").getAsInt());
        return o;
    }

    private Reply supportCountries(String lc) {
        JsonObject countries = data.get("countries").getAsJsonObject();
        String[] parts = nz(lc).split("[_-]");
        String code = parts.length > 1 ? parts[1].toUpperCase() : "";
        String def = countries.get("default").getAsString();
        for (JsonElement e : countries.getAsJsonArray("list")) {
            if (e.getAsJsonObject().get("code").getAsString().equals(code)) {
                def = code;
            }
        }
        JsonObject o = new JsonObject();
        o.add("list", countries.get("list"));
        o.addProperty("default", def);
        return ok(o);
    }

    /** type 2: exchanges, 3: income; newest first. */
    private Reply transactions(Account a, Map<String, String> m) {
        int type = intParam(m, "type", 0);
        if (type == 3) {
            newbieEvent(a, "view_income");
        }
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (int i = a.records.size() - 1; i >= 0; i--) {
            if (a.records.get(i).get("kind").getAsInt() == type) {
                list.add(a.records.get(i));
            }
        }
        return ok(page(list, intParam(m, "page", 1), intParam(m, "count", 10)));
    }

    /** st 0 unread, 1 read, other values all; newest first. "newest" returns those after nid. */
    private Reply notifications(Account a, Map<String, String> m, boolean paged) {
        int st = intParam(m, "st", -1);
        long nid = paged ? 0 : Long.parseLong(m.containsKey("nid") ? m.get("nid") : "0");
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (int i = a.notifications.size() - 1; i >= 0; i--) {
            JsonObject n = a.notifications.get(i);
            if ((st != 0 && st != 1 || n.get("status").getAsInt() == st) && n.get("id").getAsLong() > nid) {
                list.add(n);
            }
        }
        int count = intParam(m, "count", 10);
        if (paged) {
            return ok(page(list, intParam(m, "page", 1), count));
        }
        return ok(page(list, 1, count > 0 ? count : list.size()));
    }

    private Reply markRead(Account a, String nids) {
        Set<Long> ids = new HashSet<Long>();
        try {
            for (String s : nz(nids).split(",")) {
                if (!s.trim().isEmpty()) {
                    ids.add(Long.parseLong(s.trim()));
                }
            }
        } catch (NumberFormatException e) {
            throw bad("Invalid notification ids");
        }
        if (ids.isEmpty()) {
            throw bad("Invalid notification ids");
        }
        for (JsonObject n : a.notifications) {
            if (ids.contains(n.get("id").getAsLong())) {
                n.addProperty("status", 1);
            }
        }
        return ok(null);
    }

    private Reply trackInviter(Account a, String uid) {
        Account inviter = null;
        try {
            inviter = byUserId(Long.parseLong(nz(uid).trim()));
        } catch (NumberFormatException e) {
            // stays null
        }
        if (inviter == null) {
            throw bad("Invalid invitation code");
        }
        if (inviter == a) {
            throw bad("You cannot invite yourself");
        }
        if (a.inviterId != 0) {
            throw bad("An inviter is already set");
        }
        a.inviterId = inviter.userId;
        a.invitedAt = System.currentTimeMillis();
        payInviter(a, inviter, rewards().get("invite_bonus").getAsInt());
        return ok(profile(a));
    }

    private List<Account> invitees(Account a) {
        List<Account> list = new ArrayList<Account>();
        for (Account other : accounts) {
            if (other.inviterId == a.userId) {
                list.add(other);
            }
        }
        return list;
    }

    private Reply inviterInfo(Account a) {
        List<Account> invitees = invitees(a);
        int today = 0;
        for (Account other : invitees) {
            if (LocalDate.ofInstant(Instant.ofEpochMilli(other.invitedAt), ZoneId.systemDefault()).equals(LocalDate.now())) {
                today++;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("invite_count", invitees.size());
        o.addProperty("total_invite_rewards", a.inviteRewards);
        o.addProperty("today_invite_count", today);
        o.addProperty("invite_url", HOST + "/api/v1/share/redirect?invite_id=" + a.userId + "&source=invite");
        return ok(o);
    }

    private Reply rewardDetails(Account a, Map<String, String> m) {
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (Account other : invitees(a)) {
            JsonObject o = new JsonObject();
            o.addProperty("username", other.fields.get("nickname"));
            o.addProperty("income", other.totalRevenue);
            o.addProperty("rewards", other.inviterRewards);
            items.add(o);
        }
        JsonObject result = page(items, intParam(m, "page", 1), intParam(m, "count", 10));
        result.addProperty("total_invite_rewards", a.inviteRewards);
        return ok(result);
    }

    /** Newbie tasks of the seed data with this account's status; "event" (what finishes a task) stays on the server. */
    private JsonObject newbieStatus(Account a) {
        JsonArray list = new JsonArray();
        int finished = 0;
        for (JsonElement e : data.get("newbie_tasks").getAsJsonArray()) {
            JsonObject t = e.getAsJsonObject();
            boolean done = a.newbieDone.contains(t.get("event").getAsString());
            finished += done ? 1 : 0;
            list.add(taskItem(t, done));
        }
        JsonObject o = new JsonObject();
        o.addProperty("finished", finished);
        o.add("list", list);
        return o;
    }

    private static JsonObject taskItem(JsonObject t, boolean done) {
        JsonObject item = new JsonObject();
        item.add("title", t.get("title"));
        item.addProperty("status", done ? 1 : 0);
        item.add("reward", t.get("reward"));
        item.add("command", t.get("command"));
        if (t.has("type")) {
            item.add("type", t.get("type"));
        }
        return item;
    }

    private void newbieEvent(Account a, String event) {
        for (JsonElement e : data.get("newbie_tasks").getAsJsonArray()) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("event").getAsString().equals(event) && a.newbieDone.add(event)) {
                credit(a, t.get("reward").getAsInt(), t.get("title").getAsString(), null, true);
            }
        }
    }

    private JsonObject guideStatus(Account a) {
        JsonArray tasks = new JsonArray();
        JsonArray all = data.get("guide_tasks").getAsJsonArray();
        for (int i = 0; i < all.size(); i++) {
            tasks.add(taskItem(all.get(i).getAsJsonObject(), a.guideDone.contains(i + 1)));
        }
        JsonObject o = new JsonObject();
        o.addProperty("finished", a.guideDone.size() >= all.size());
        o.add("tasks", tasks);
        return o;
    }

    private Reply finishGuide(Account a, int step) {
        JsonArray all = data.get("guide_tasks").getAsJsonArray();
        if (step < 1 || step > all.size()) {
            throw bad("Invalid step");
        }
        if (!a.guideDone.add(step)) {
            throw bad("This step is already finished");
        }
        JsonObject t = all.get(step - 1).getAsJsonObject();
        credit(a, t.get("reward").getAsInt(), t.get("title").getAsString(), null, true);
        return ok(pointsResult(t.get("reward").getAsInt()));
    }

    private Reply daily(Account a, boolean sign) {
        LocalDate today = LocalDate.now();
        if (today.equals(sign ? a.signDay : a.shareDay)) {
            throw bad(sign ? "You have already checked in today" : "You have already shared today");
        }
        int points = rewards().get(sign ? "daily_sign" : "daily_share").getAsInt();
        if (sign) {
            a.signDay = today;
        } else {
            a.shareDay = today;
        }
        credit(a, points, sign ? "Daily check-in" : "Daily share", null, true);
        newbieEvent(a, sign ? "daily_sign" : "daily_share");
        return ok(pointsResult(points));
    }

    /** Points for one slide; 0 once the daily limit is reached. */
    private Reply slideRight(Account a) {
        LocalDate today = LocalDate.now();
        if (!today.equals(a.slideDay)) {
            a.slideDay = today;
            a.slideCount = 0;
        }
        int points = 0;
        if (a.slideCount < rewards().get("slide_right_daily_limit").getAsInt()) {
            a.slideCount++;
            points = rewards().get("slide_right").getAsInt();
            credit(a, points, "Slide to unlock", null, false);
        }
        return ok(new JsonPrimitive(points));
    }
}
