// Stand-in for the platform SDK's own server (com.pelnemex.sdk: the hosts of TimeHttpURL — game
// config, login, pay and the activity credit pages), which cannot be reached from here. ServerStandIn
// hands it every request under uploadUrl("pelnemex") (TimeHttpURL.setServer points the SDK there).
// It reads the SDK's multipart forms (and the AES field "i" of the activity requests, encrypted with
// the trade key the SDK sent as "secret" at login) and computes each answer
// {"code":200,"msg":"","data":...} from the request and its in-memory state: users, tokens, orders.
package com.ralsatec.global.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class PlatformServerStandIn {

    /** Path the SDK's requests arrive under: uploadUrl("pelnemex") + "/". */
    public static final String PATH = "/upload/pelnemex/";

    private static final SecureRandom RND = new SecureRandom();
    private static final Map<String, User> USERS = new LinkedHashMap<>();        // identity -> user
    private static final Map<String, User> TOKENS = new LinkedHashMap<>();       // token -> user
    private static final Map<String, Order> ORDERS = new LinkedHashMap<>();      // timeOrderId -> order
    private static final Set<String> SECRETS = new LinkedHashSet<>();            // trade keys sent at login
    private static final Map<String, Integer> LOGIN_SWITCHES = new LinkedHashMap<>();
    private static int failConfirmations;
    private static long nextTimeId = 700000001L;
    private static long nextOrder = 1L;

    static {
        reset();
    }

    private PlatformServerStandIn() {
    }

    /** Forgets users, tokens, orders and settings (login switches back to google, facebook, password, guest). */
    public static synchronized void reset() {
        USERS.clear();
        TOKENS.clear();
        ORDERS.clear();
        SECRETS.clear();
        LOGIN_SWITCHES.clear();
        for (String k : new String[]{"google", "facebook", "password", "visitor"}) {
            LOGIN_SWITCHES.put(k, 1);
        }
        LOGIN_SWITCHES.put("twitter", 0);
        LOGIN_SWITCHES.put("line", 0);
        failConfirmations = 0;
    }

    /** A login switch of the game config (twitter, line, google, facebook, password, visitor): 1 on, 0 off. */
    public static synchronized void setLoginSwitch(String platform, int value) {
        LOGIN_SWITCHES.put(platform, value);
    }

    /** The next n purchase confirmations (pay/savePayResult) answer code 500, as a busy server does. */
    public static synchronized void failNextConfirmations(int n) {
        failConfirmations = n;
    }

    /** Snapshot of an order as JSON (null if unknown). */
    public static synchronized JSONObject getOrder(String timeOrderId) {
        Order o = ORDERS.get(timeOrderId);
        return o == null ? null : o.toJson();
    }

    // =====================================================================================
    // Requests
    // =====================================================================================

    /** Answers one request (rec.params gets the form fields); an HTML page for GETs of pages. */
    static synchronized String answer(ServerStandIn.Recorded rec, String contentType, byte[] body) throws Exception {
        String action = rec.path.substring(PATH.length());
        if ("GET".equals(rec.method)) {
            return page(action);
        }
        JSONObject p = form(contentType, new String(body, StandardCharsets.UTF_8));
        for (Iterator<String> it = rec.params.keys(); it.hasNext(); ) {
            it.next();
            it.remove();
        }
        for (Iterator<String> it = p.keys(); it.hasNext(); ) {
            String k = it.next();
            rec.params.put(k, p.get(k));
        }
        if (action.startsWith("game/activity/credit/")) {
            JSONObject plain = decrypt(p.optString("i"));
            if (plain == null) {
                return reply(400, "bad parameters", null);
            }
            rec.params.put("i.plain", plain);
            p = plain;
        }
        switch (action) {
            case "config/getGameConfig":
                return gameConfig(p);
            case "user/login":
                return login(p);
            case "user/setUserPassword":
                return setPassword(p);
            case "pay/getPayTypeByGameIdAndProjectId":
                return user(p) == null ? expired() : reply(200, "", new JSONObject().put("payType", "2"));
            case "pay/getPayProduct":
                return payProduct(p);
            case "pay/createPayOrder":
                return createOrder(p);
            case "pay/savePayResult":
                return savePayResult(p);
            case "game/activity/credit/getIconActivityUrl":
                return activityUrl(p);
            case "game/activity/credit/getActivityNotice":
                return activityNotice(p);
            case "game/activity/credit/getActivityRecord":
                return activityRecord(p);
            default:
                return reply(404, "no such action: " + action, null);
        }
    }

    private static String gameConfig(JSONObject p) throws Exception {
        if (p.optString("gameId").isEmpty() || p.optString("projectId").isEmpty()) {
            return reply(400, "gameId and projectId are required", null);
        }
        String base = base();
        JSONObject d = new JSONObject();
        d.put("gameLogin", new JSONObject(LOGIN_SWITCHES));
        d.put("loginUp", 0);
        d.put("helpCenterUrl", base + "page/help");
        d.put("userAgreementUrl", base + "page/user-agreement");
        d.put("privacyPolicyUrl", base + "page/privacy");
        d.put("extraAgreementUrl", base + "page/terms");
        d.put("activityUrl", base + "page/activity?lang=" + p.optString("lang"));
        d.put("activityId", "1");
        return reply(200, "", d);
    }

    /**
     * Types: 1 Facebook, 2 Google, 8 Twitter, 10 LINE (platform id in thirdToken, or in
     * accessTokenSecret when thirdToken is empty), 3 guest (one per devCode), 11 time id + password.
     */
    private static String login(JSONObject p) throws Exception {
        int type = p.optInt("loginType", -1);
        String secret = p.optString("secret");
        if (p.optString("gameId").isEmpty() || secret.isEmpty()) {
            return reply(400, "gameId and secret are required", null);
        }
        SECRETS.add(secret);
        User user;
        if (type == 11) {
            user = null;
            for (User u : USERS.values()) {
                if (u.timeId.equals(p.optString("timeId"))) {
                    user = u;
                }
            }
            if (user == null || user.password == null || !user.password.equals(p.optString("password"))) {
                return reply(401, "Wrong ID or password", null);
            }
        } else {
            String id = type == 3 ? p.optString("devCode") : p.optString("thirdToken");
            if (id.isEmpty() && type == 10) {
                id = p.optString("accessTokenSecret");
            }
            if (!(type == 1 || type == 2 || type == 3 || type == 8 || type == 10) || id.isEmpty()) {
                return reply(400, "unknown login type or empty account", null);
            }
            user = USERS.get(type + ":" + id);
            if (user == null) {
                user = new User(String.valueOf(nextTimeId++));
                USERS.put(type + ":" + id, user);
            } else {
                user.newUser = false;
            }
        }
        String token = token();
        TOKENS.put(token, user);
        JSONObject d = new JSONObject();
        d.put("token", token);
        d.put("timeId", user.timeId);
        d.put("loginType", type);
        d.put("newUser", user.newUser);
        d.put("haveLoginPassword", user.password == null ? 0 : 1);
        return reply(200, "", d);
    }

    /** The password arrives Base64-encoded, as the id and password login sends it. */
    private static String setPassword(JSONObject p) throws Exception {
        User u = user(p);
        if (u == null) {
            return expired();
        }
        if (p.optString("password").isEmpty()) {
            return reply(400, "password is required", null);
        }
        u.password = p.optString("password");
        return reply(200, "", new JSONObject().put("timeId", u.timeId));
    }

    /** The store product of a game item is the item itself, a one-time purchase. */
    private static String payProduct(JSONObject p) throws Exception {
        if (user(p) == null) {
            return expired();
        }
        String itemId = p.optString("itemId");
        if (itemId.isEmpty()) {
            return reply(404, "no such product", null);
        }
        JSONObject product = new JSONObject();
        product.put("channelProductId", itemId);
        product.put("channelProductName", itemId);
        product.put("channelProductPrice", "0.99");
        product.put("channelProductCurrency", "USD");
        product.put("isSub", "0");
        return reply(200, "", new JSONObject().put("channelProduct", product));
    }

    private static String createOrder(JSONObject p) throws Exception {
        User u = user(p);
        if (u == null) {
            return expired();
        }
        JSONObject info = new JSONObject(p.optString("orderInfo", "{}"));
        JSONObject details = new JSONObject(p.optString("productDetails", "{}"));
        if (details.optString("productId").isEmpty()) {
            return reply(400, "productDetails without productId", null);
        }
        Order o = new Order();
        o.timeOrderId = "T" + System.currentTimeMillis() + String.format("%04d", nextOrder++);
        o.user = u;
        o.gameOrderId = info.optString("orderId");
        o.productId = details.optString("productId");
        o.price = info.optString("productPrice");
        o.currency = info.optString("productCurrency");
        o.roleId = p.optString("roleId");
        ORDERS.put(o.timeOrderId, o);
        return reply(200, "", new JSONObject().put("timeOrderId", o.timeOrderId));
    }

    /**
     * Credits the order once the purchase proves it: the purchase names this order (obfuscated
     * account id) and its product, and its token paid no other order. result 1 credited, 0 refused.
     */
    private static String savePayResult(JSONObject p) throws Exception {
        if (failConfirmations > 0) {
            failConfirmations--;
            return reply(500, "server busy, try again", null);
        }
        User u = user(p);
        if (u == null) {
            return expired();
        }
        Order o = ORDERS.get(p.optString("timeOrderId"));
        if (o == null || o.user != u) {
            return reply(404, "no such order", null);
        }
        JSONObject purchase = new JSONObject(p.optString("originalJson", "{}"));
        String token = p.optString("purchaseToken");
        boolean tokenUsed = false;
        for (Order other : ORDERS.values()) {
            tokenUsed |= other != o && token.equals(other.purchaseToken);
        }
        boolean proves = !token.isEmpty() && !tokenUsed && o.productId.equals(purchase.optString("productId"))
                && o.timeOrderId.equals(purchase.optString("obfuscatedAccountId"));
        if (proves && (o.purchaseToken == null || o.purchaseToken.equals(token))) {
            o.purchaseToken = token;
            o.paidAt = System.currentTimeMillis();
        }
        return reply(200, "", new JSONObject().put("result", o.paidAt > 0 && token.equals(o.purchaseToken) ? 1 : 0));
    }

    private static String activityUrl(JSONObject p) throws Exception {
        if (user(p) == null) {
            return expired();
        }
        JSONArray list = new JSONArray();
        list.put(new JSONObject().put("activityId", "1").put("activityName", "Recharge credit")
                .put("activityUrl", base() + "page/activity?activityId=1&openActivity=" + p.optString("openActivity")));
        return reply(200, "", list);
    }

    /** The notice counts the user's credited purchases; null when there is none. */
    private static String activityNotice(JSONObject p) throws Exception {
        User u = user(p);
        if (u == null) {
            return expired();
        }
        int n = paidOrders(u).size();
        return reply(200, "", n == 0 ? null : n + " purchase(s) credited to the activity");
    }

    /** One page (pageSize, pageIndex from 1) of the user's credited purchases, newest first. */
    private static String activityRecord(JSONObject p) throws Exception {
        User u = user(p);
        if (u == null) {
            return expired();
        }
        int size = Math.max(1, p.optInt("pageSize", 10));
        int index = Math.max(1, p.optInt("pageIndex", 1));
        List<Order> paid = paidOrders(u);
        JSONArray records = new JSONArray();
        for (int i = (index - 1) * size; i < Math.min(paid.size(), index * size); i++) {
            records.put(paid.get(paid.size() - 1 - i).toJson());
        }
        JSONObject d = new JSONObject();
        d.put("pageIndex", index);
        d.put("pageSize", size);
        d.put("total", paid.size());
        d.put("records", records);
        return reply(200, "", d);
    }

    /**
     * The activity-record page (activityRecordApp): its script asks the SDK's bridge
     * (messageHandlers) for the encrypted record parameters and posts them as "i".
     */
    private static String page(String action) {
        if (action.equals("activityRecordApp")) {
            return "<html><head><title>Activity records</title><script>\n"
                    + "function load(page) {\n"
                    + "  var body = new FormData();\n"
                    + "  body.append('i', window.messageHandlers.getRecordsRequestParams(page));\n"
                    + "  fetch('game/activity/credit/getActivityRecord', {method: 'POST', body: body})\n"
                    + "    .then(function (r) { return r.json(); })\n"
                    + "    .then(function (r) { document.getElementById('records').textContent = JSON.stringify(r.data); });\n"
                    + "}\n"
                    + "</script></head><body onload=\"load(1)\"><h1>Activity records</h1><pre id=\"records\"></pre>"
                    + "</body></html>";
        }
        return "<html><body><h1>" + action + "</h1></body></html>";
    }

    // =====================================================================================
    // State and helpers
    // =====================================================================================

    private static final class User {
        final String timeId;
        boolean newUser = true;
        String password;

        User(String timeId) {
            this.timeId = timeId;
        }
    }

    private static final class Order {
        String timeOrderId;
        User user;
        String gameOrderId;
        String productId;
        String price;
        String currency;
        String roleId;
        String purchaseToken;
        long paidAt;

        JSONObject toJson() {
            try {
                return new JSONObject().put("timeOrderId", timeOrderId).put("timeId", user.timeId)
                        .put("orderId", gameOrderId).put("productId", productId).put("price", price)
                        .put("currency", currency).put("roleId", roleId).put("paid", paidAt > 0)
                        .put("paidAt", paidAt);
            } catch (Exception e) {
                return new JSONObject();
            }
        }
    }

    private static List<Order> paidOrders(User u) {
        List<Order> out = new ArrayList<>();
        for (Order o : ORDERS.values()) {
            if (o.user == u && o.paidAt > 0) {
                out.add(o);
            }
        }
        return out;
    }

    private static User user(JSONObject p) {
        return TOKENS.get(p.optString("token"));
    }

    private static String base() {
        return ServerStandIn.uploadUrl("pelnemex") + "/";
    }

    /**
     * AES/CBC/PKCS5 with the trade key (UTF-8, zero-padded to 16 bytes, also the IV), as the SDK's
     * AESCipher; tried with each key sent at login. Null when none gives a JSON object.
     */
    private static JSONObject decrypt(String field) {
        for (String secret : SECRETS) {
            try {
                byte[] key = Arrays.copyOf(secret.getBytes(StandardCharsets.UTF_8), 16);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
                return new JSONObject(new String(cipher.doFinal(Base64.getDecoder().decode(field)),
                        StandardCharsets.UTF_8));
            } catch (Exception ignored) {
                // not this key
            }
        }
        return null;
    }

    /** Fields of a multipart/form-data body (or of a URL-encoded one). */
    private static JSONObject form(String contentType, String body) throws Exception {
        JSONObject out = new JSONObject();
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    out.put(java.net.URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            return out;
        }
        String boundary = "--" + contentType.substring(b + 9).replace("\"", "").trim();
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) {
                continue;
            }
            String value = part.substring(head + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            out.put(part.substring(name + 6, part.indexOf('"', name + 6)), value);
        }
        return out;
    }

    private static String token() {
        byte[] b = new byte[16];
        RND.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    /** The SDK's web pages clear the login state on 402. */
    private static String expired() {
        return reply(402, "login expired, please log in again", null);
    }

    private static String reply(int code, String msg, Object data) {
        try {
            JSONObject r = new JSONObject();
            r.put("code", code);
            r.put("msg", msg);
            r.put("data", data == null ? JSONObject.NULL : data);
            return r.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
