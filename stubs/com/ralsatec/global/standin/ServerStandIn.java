// Stand-in for the SDK's own server (the account / login / bind / pay backend behind
// URLConstants, the CDN server list, and the upload endpoints of the analytics, market, data and
// platform SDKs), which cannot be reached from here. It is a plain JDK HTTP server on 127.0.0.1
// (free port) that decodes the SDK's request protocol (ConnectionUtils.signParams /
// DataUtils.markDataFlag) and computes every answer from the request and its in-memory state:
// accounts, tokens, binds, devices, verification codes, orders and settings.
package com.ralsatec.global.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public final class ServerStandIn {

    /** Path of the CDN server list (DomainHandle: "prefix&" + Base64 of {"list":[{"url":...}]}). */
    public static final String CDN_PATH = "/cdn/online-server.txt";
    /** Main SDK requests are answered under this base path (URLConstants actions are appended). */
    public static final String API_PATH = "/hgsdk/";

    private static final Object LOCK = new Object();
    private static final SecureRandom RND = new SecureRandom();
    private static HttpServer server;
    /** TLS twin of the server: DomainHandle and NetSpeedUtil open the CDN list as HttpsURLConnection. */
    private static HttpsServer tlsServer;
    private static SSLSocketFactory previousDefaultFactory;

    // ---- recorded traffic ----
    private static final List<Recorded> RECORDS = new CopyOnWriteArrayList<>();

    // ---- in-memory state ----
    private static final Map<String, Account> ACCOUNTS = new LinkedHashMap<>();      // suid -> account
    private static final Map<String, String> TOKENS = new LinkedHashMap<>();          // accessToken -> suid
    private static final Map<String, String> IDENTITIES = new LinkedHashMap<>();      // userType:cUid -> suid
    private static final Map<String, String> EMAILS = new LinkedHashMap<>();          // email -> suid
    private static final Map<String, List<String>> DEVICE_GUESTS = new LinkedHashMap<>(); // device -> guest suids
    private static final Map<String, JSONObject> DEVICES = new LinkedHashMap<>();     // device -> last register params
    private static final Map<String, String> CODES = new LinkedHashMap<>();           // target(email|image token) -> code
    private static final Map<String, String> VERIFY_TOKENS = new LinkedHashMap<>();   // verifyToken -> email
    private static final Map<String, Order> ORDERS = new LinkedHashMap<>();           // hgOrderNum -> order
    private static String lastCode;
    private static long nextSuid = 10000001L;
    private static long nextOrder = 1L;
    private static long nextDeviceRow = 1L;

    // ---- settings read by the init and pay requests ----
    private static final Map<String, Integer> CONTROL = new LinkedHashMap<>();
    private static final Map<String, String> HELP = new LinkedHashMap<>();
    private static final List<JSONObject> PAY_CHANNELS = new ArrayList<>();
    private static String payModel = "0";
    private static boolean webPayList = true;
    /** Refunded orders the account must pay again (fix orders); while any, logins carry the fix-order page. */
    private static final List<JSONObject> FIX_ORDERS = new ArrayList<>();
    private static String productKey;
    private static boolean agreementRequired;
    private static boolean pushAgreements;
    private static boolean emailRiskCheck;
    private static int maxGuestsPerDevice = 3;

    static {
        resetSettings();
    }

    private ServerStandIn() {
    }

    // =====================================================================================
    // Life cycle
    // =====================================================================================

    /** Runs the stand-in on its own until the process ends, printing the addresses for Config. */
    public static void main(String[] args) throws InterruptedException {
        start();
        Runtime.getRuntime().addShutdownHook(new Thread(ServerStandIn::stop));
        System.out.println("urlServer=" + apiUrl());
        System.out.println("cdnAddress=" + cdnUrl());
        System.out.println("directAddress=" + directAddress());
        System.out.println("uploads=" + uploadUrl("<name>"));
        Thread.currentThread().join();
    }

    /** Starts the server on 127.0.0.1 and a free port; a second call keeps the running server. */
    public static synchronized String start() {
        if (server != null) {
            return baseUrl();
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server cannot bind", e);
        }
        server.createContext("/", ServerStandIn::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "server-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        startTls();
        log("started at " + baseUrl() + (tlsServer != null ? " and " + tlsBaseUrl() : ""));
        return baseUrl();
    }

    /**
     * Starts the HTTPS twin with a throw-away self-signed certificate for 127.0.0.1 (made with the
     * JDK's keytool) and makes HttpsURLConnection's default socket factory trust it, so the CDN
     * list fetch (which uses the default factory) reaches the stand-in. Without keytool the twin is
     * skipped and cdnUrl() falls back to plain HTTP.
     */
    private static void startTls() {
        try {
            File ks = File.createTempFile("server-stand-in", ".p12");
            ks.delete();
            ks.deleteOnExit();
            char[] pass = token().toCharArray();
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process pr = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", ks.getPath(), "-storepass", new String(pass), "-keypass", new String(pass))
                    .redirectErrorStream(true).start();
            readAll(pr.getInputStream());
            if (pr.waitFor() != 0 || !ks.exists()) {
                return;
            }
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(ks)) {
                store.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(store, pass);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(store);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            tlsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            tlsServer.setHttpsConfigurator(new HttpsConfigurator(ctx));
            tlsServer.createContext("/", ServerStandIn::handle);
            tlsServer.setExecutor(server.getExecutor());
            tlsServer.start();
            previousDefaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
            HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
        } catch (Exception e) {
            log("https twin not started: " + e);
            tlsServer = null;
        }
    }

    public static synchronized void stop() {
        if (tlsServer != null) {
            tlsServer.stop(0);
            tlsServer = null;
            if (previousDefaultFactory != null) {
                HttpsURLConnection.setDefaultSSLSocketFactory(previousDefaultFactory);
                previousDefaultFactory = null;
            }
        }
        if (server != null) {
            server.stop(0);
            ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
            server = null;
        }
    }

    /** "https://127.0.0.1:PORT" of the TLS twin, or null when it could not start. */
    public static synchronized String tlsBaseUrl() {
        return tlsServer == null ? null : "https://127.0.0.1:" + tlsServer.getAddress().getPort();
    }

    public static synchronized boolean isRunning() {
        return server != null;
    }

    /** "http://127.0.0.1:PORT" (no trailing slash). */
    public static synchronized String baseUrl() {
        if (server == null) {
            throw new IllegalStateException("stand-in server not started");
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Value for Config.setUrlServer(new String[]{...}): the base URL the SDK appends actions to. */
    public static String apiUrl() {
        return baseUrl() + API_PATH;
    }

    /** Value for Config.setCdnAddress(...): the HTTPS twin when it runs (DomainHandle needs HTTPS). */
    public static String cdnUrl() {
        String tls = tlsBaseUrl();
        return (tls != null ? tls : baseUrl()) + CDN_PATH;
    }

    /** Value for Config.setDirectAddress(...): "url;ip" line, both on the stand-in. */
    public static String directAddress() {
        return apiUrl() + ";127.0.0.1";
    }

    /** Base URL for uploads of the other SDKs (analytics, data, platform); any path is accepted. */
    public static String uploadUrl(String name) {
        return baseUrl() + "/upload/" + name;
    }

    /** Clears accounts, tokens, codes, orders, records and settings. */
    public static void reset() {
        synchronized (LOCK) {
            ACCOUNTS.clear();
            TOKENS.clear();
            IDENTITIES.clear();
            EMAILS.clear();
            DEVICE_GUESTS.clear();
            DEVICES.clear();
            CODES.clear();
            VERIFY_TOKENS.clear();
            ORDERS.clear();
            lastCode = null;
            RECORDS.clear();
            resetSettings();
        }
    }

    // =====================================================================================
    // Reading back for testers
    // =====================================================================================

    /** The last verification code the stand-in "sent" (email code or image code). */
    public static String getLastCode() {
        synchronized (LOCK) {
            return lastCode;
        }
    }

    /** The code last "sent" to this email address (or image-code token), or null. */
    public static String getCodeFor(String target) {
        synchronized (LOCK) {
            return CODES.get(target == null ? "" : target.trim().toLowerCase());
        }
    }

    public static List<Recorded> getRecords() {
        return new ArrayList<>(RECORDS);
    }

    /** Records whose path ends with the given suffix, e.g. "v1/login/qklgn.lg". */
    public static List<Recorded> getRecords(String pathSuffix) {
        List<Recorded> out = new ArrayList<>();
        for (Recorded r : RECORDS) {
            if (r.path.endsWith(pathSuffix)) {
                out.add(r);
            }
        }
        return out;
    }

    public static void clearRecords() {
        RECORDS.clear();
    }

    /** Snapshot of an account as JSON (null if unknown). */
    public static JSONObject getAccount(String suid) {
        synchronized (LOCK) {
            Account a = ACCOUNTS.get(suid);
            return a == null ? null : a.toJson();
        }
    }

    public static int getAccountCount() {
        synchronized (LOCK) {
            return ACCOUNTS.size();
        }
    }

    /** Snapshot of an order as JSON (null if unknown). */
    public static JSONObject getOrder(String hgOrderNum) {
        synchronized (LOCK) {
            Order o = ORDERS.get(hgOrderNum);
            return o == null ? null : o.toJson();
        }
    }

    /** A web-pay order (More, Xsolla) is paid only through this call of a test's own. */
    public static void payOrderForTest(String hgOrderNum) {
        synchronized (LOCK) {
            ORDERS.get(hgOrderNum).status = 1;
        }
    }

    public static List<String> getOrderNumbers() {
        synchronized (LOCK) {
            return new ArrayList<>(ORDERS.keySet());
        }
    }

    // =====================================================================================
    // Settings
    // =====================================================================================

    /** An init "control" switch (qk_login, email_login, fb_login, unbind_flag, age_verify, ...). */
    public static void setControl(String key, int value) {
        synchronized (LOCK) {
            CONTROL.put(key, value);
        }
    }

    /** An init "helpInfo" entry (tel, email, userAgrUrl, privacyAgrUrl, ruleAgrUrl, logoutUrl, kfSwitch, kfUrl, ...). */
    public static void setHelpInfo(String key, String value) {
        synchronized (LOCK) {
            HELP.put(key, value);
        }
    }

    /** Replaces the pay channels answered to the pay-list requests (PayChannel JSON keys). */
    public static void setPayChannels(List<JSONObject> channels) {
        synchronized (LOCK) {
            PAY_CHANNELS.clear();
            PAY_CHANNELS.addAll(channels);
        }
    }

    /** Adds one pay channel: payId as in PayType (2 = Google Play). */
    public static void addPayChannel(int payId, String payAlias, String regionCode) {
        synchronized (LOCK) {
            PAY_CHANNELS.add(new JSONObject(mapOf("payId", payId, "payAlias", payAlias,
                    "regionCode", regionCode, "sort", PAY_CHANNELS.size(), "payConfId", PAY_CHANNELS.size() + 1)));
        }
    }

    /** PayTypePreResult.model: "0" = native pay list, anything else = outer web page. */
    public static void setPayModel(String model) {
        synchronized (LOCK) {
            payModel = model;
        }
    }

    /** When false, the pay list reply carries no webPayUrl, so the SDK shows its native list. */
    public static void setWebPayList(boolean web) {
        synchronized (LOCK) {
            webPayList = web;
        }
    }

    /** Fix orders (FixOrderItemInfo keys: id, propId, refundOrderId); none switches the fix-order page off. */
    public static void setFixOrders(List<JSONObject> orders) {
        synchronized (LOCK) {
            FIX_ORDERS.clear();
            FIX_ORDERS.addAll(orders);
        }
    }

    /** When set, the sign of each request is checked with SignUtils.markSign and this key. */
    public static void setProductKey(String key) {
        synchronized (LOCK) {
            productKey = key;
        }
    }

    /** When true, login replies carry the user agreement until CONFIRM_AGREEMENT is called. */
    public static void setAgreementRequired(boolean required) {
        synchronized (LOCK) {
            agreementRequired = required;
        }
    }

    /** When true, login replies carry the push agreement "pushDvAgr" that the player switches on and off. */
    public static void setPushAgreements(boolean on) {
        synchronized (LOCK) {
            pushAgreements = on;
        }
    }

    /** When true, an email password login from a device the account has not used answers emailPdLoginRisk 11. */
    public static void setEmailRiskCheck(boolean check) {
        synchronized (LOCK) {
            emailRiskCheck = check;
        }
    }

    public static void setMaxGuestsPerDevice(int max) {
        synchronized (LOCK) {
            maxGuestsPerDevice = max;
        }
    }

    private static void resetSettings() {
        CONTROL.clear();
        for (String k : new String[]{"qk_login", "email_login", "fb_login", "google_login", "uname_login", "ext_login",
                "show_login_bind", "show_help_dialog", "show_mail_bind_center", "unbind_flag"}) {
            CONTROL.put(k, 1);
        }
        for (String k : new String[]{"googlePlay_login", "vk_login", "tk_login", "dd_login", "twitter_login", "line_login",
                "huawei_login", "oppo_login", "gamewith_login", "float_login_switch", "show_register_tip", "show_agr",
                "qk_switch", "mail_is_force_bind", "age_verify"}) {
            CONTROL.put(k, 0);
        }
        CONTROL.put("device_m", 1);
        CONTROL.put("recovery_user", 1);
        CONTROL.put("deletion_user", 1);
        CONTROL.put("access_control", 1);
        HELP.clear();
        HELP.put("tel", "");
        HELP.put("email", "support@stand-in.invalid");
        HELP.put("kfSwitch", "0");
        PAY_CHANNELS.clear();
        payModel = "0";
        webPayList = true;
        FIX_ORDERS.clear();
        productKey = null;
        agreementRequired = false;
        pushAgreements = false;
        emailRiskCheck = false;
        maxGuestsPerDevice = 3;
    }

    // =====================================================================================
    // HTTP
    // =====================================================================================

    /** One request as received: path, query/form parameters, the decoded "data" and the body. */
    public static final class Recorded {
        public final long time = System.currentTimeMillis();
        public final String method;
        public final String path;
        public final Map<String, String> raw;      // query + form parameters as sent
        public final JSONObject params;            // decoded "data" (main SDK) or parsed body
        public final String body;                  // body text (gunzipped)
        public final Boolean signOk;               // null when not checked
        public String reply;

        Recorded(String method, String path, Map<String, String> raw, JSONObject params, String body, Boolean signOk) {
            this.method = method;
            this.path = path;
            this.raw = raw;
            this.params = params;
            this.body = body;
            this.signOk = signOk;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        String reply;
        int status = 200;
        String type = "application/json; charset=utf-8";
        try {
            String path = ex.getRequestURI().getPath();
            byte[] bodyBytes = readAll(ex.getRequestBody());
            String enc = ex.getRequestHeaders().getFirst("Content-Encoding");
            if (enc != null && enc.toLowerCase().contains("gzip") && bodyBytes.length > 0) {
                bodyBytes = readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(bodyBytes)));
            }
            String body = new String(bodyBytes, StandardCharsets.UTF_8);
            Map<String, String> raw = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), raw);
            String ctype = ex.getRequestHeaders().getFirst("Content-Type");
            boolean jsonBody = body.trim().startsWith("{") || body.trim().startsWith("[");
            if (!jsonBody && (ctype == null || ctype.contains("form"))) {
                parseForm(body, raw);
            }

            JSONObject params;
            Boolean signOk = null;
            if (raw.containsKey("data") && raw.containsKey("pcode")) {
                params = decodeData(raw.get("data"));
                signOk = checkSign(raw);
            } else if (jsonBody && body.trim().startsWith("{")) {
                params = new JSONObject(body);
            } else {
                params = new JSONObject();
                for (Map.Entry<String, String> e : raw.entrySet()) {
                    params.put(e.getKey(), e.getValue());
                }
                if (jsonBody) {
                    params.put("body", new JSONArray(body));
                }
            }
            Recorded rec = new Recorded(ex.getRequestMethod(), path, raw, params, body, signOk);
            RECORDS.add(rec);

            if (path.equals(CDN_PATH)) {
                type = "text/plain; charset=utf-8";
                reply = cdnList();
            } else if (path.startsWith("/page/")) {
                type = "text/html; charset=utf-8";
                reply = "<html><body><h1>" + path.substring(6) + "</h1></body></html>";
            } else if (path.startsWith(API_PATH)) {
                String action = path.substring(API_PATH.length());
                while (action.startsWith("/")) {
                    action = action.substring(1);
                }
                if (Boolean.FALSE.equals(signOk)) {
                    reply = fail(-2, "sign error").toString();
                } else {
                    synchronized (LOCK) {
                        reply = api(action, new P(params)).toString();
                    }
                }
            } else if (path.startsWith(PlatformServerStandIn.PATH)) {
                reply = PlatformServerStandIn.answer(rec, ctype, bodyBytes);
                type = reply.startsWith("<") ? "text/html; charset=utf-8" : type;
            } else {
                // uploads of the analytics / data / market / platform SDKs: accept and record
                reply = ok(mapOf("received", RECORDS.size(), "path", path)).toString();
            }
            rec.reply = reply;
            log(ex.getRequestMethod() + " " + path + " " + params + " -> " + reply);
        } catch (Exception e) {
            status = 500;
            reply = fail(-1000, "stand-in error: " + e).toString();
            log("error " + e);
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** "timestamp&" + Base64 of the server list JSON, as DomainHandle.ensureInitV2 reads it. */
    private static String cdnList() throws Exception {
        JSONObject item = new JSONObject();
        item.put("url", apiUrl());
        item.put("timeout", 8);
        JSONObject list = new JSONObject();
        list.put("list", new JSONArray().put(item));
        return System.currentTimeMillis() / 1000 + "&"
                + Base64.getEncoder().encodeToString(list.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Reverses DataUtils.markDataFlag: undo the swaps 1-33, 10-42, 18-50, 19-51 (only when the
     * text is longer than 51), then URL-safe Base64 without padding, then JSON.
     */
    static JSONObject decodeData(String s) throws Exception {
        if (s == null || s.isEmpty()) {
            return new JSONObject();
        }
        char[] c = s.toCharArray();
        if (c.length > 51) {
            int[] pairs = {1, 33, 10, 42, 18, 50, 19, 51};
            for (int i = 0; i < pairs.length; i += 2) {
                char t = c[pairs[i]];
                c[pairs[i]] = c[pairs[i + 1]];
                c[pairs[i + 1]] = t;
            }
        }
        String b = new String(c).replace('+', '-').replace('/', '_').replace("=", "");
        return new JSONObject(new String(Base64.getUrlDecoder().decode(b), StandardCharsets.UTF_8));
    }

    /** Checks "sign" with the project's SignUtils.markSign when a product key is set. */
    private static Boolean checkSign(Map<String, String> raw) {
        String key;
        synchronized (LOCK) {
            key = productKey;
        }
        if (key == null) {
            return null;
        }
        try {
            Class<?> c = Class.forName("com.ralsatec.global.utils.SignUtils");
            for (Method m : c.getMethods()) {
                if (m.getName().equals("markSign") && m.getParameterCount() == 2 && m.getParameterTypes()[1].isArray()) {
                    Object[] rest = (Object[]) java.lang.reflect.Array.newInstance(m.getParameterTypes()[1].getComponentType(), 6);
                    rest[0] = "pcode";
                    rest[1] = raw.get("pcode");
                    rest[2] = "data";
                    rest[3] = raw.get("data");
                    rest[4] = "timestamp";
                    rest[5] = raw.get("timestamp");
                    Object sign = m.invoke(null, key, rest);
                    return sign != null && sign.toString().equals(raw.get("sign"));
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    // =====================================================================================
    // Main SDK endpoints (URLConstants.URL actions)
    // =====================================================================================

    private static JSONObject api(String action, P p) throws Exception {
        switch (action) {
            case "v1/sys/init.lg":
                return init();
            case "v1/sys/device.lg":
                DEVICES.put(p.device(), p.json);
                return ok(mapOf("deviceId", p.device()));
            case "v1/sys/passInit":
                return ok(mapOf("pass", 1, "extra", p.s("extra")));
            // ---------------- login ----------------
            case "v1/login/qklgn.lg":
                return touristLogin(p);
            case "v1/login/lgn.lg":
                return thirdLogin(p);
            case "v1/login/checkreg.lg":
                return checkReg(p);
            case "v1/login/unameLgn.lg":
                return suidLogin(p);
            case "v1/login/extLgn.lg":
                return accountLogin(p);
            case "v1/login/gamewithLoginUrl":
            case "v1/login/ddLoginUrl.lg":
                return ok(mapOf("url", baseUrl() + "/page/oauth?state=" + token() + "&redirect=" + p.s("redirectUriDo")));
            case "v1/login/retrieveAccount.lg":
                return findAccounts(p);
            case "v1/login/roleReport.lg": {
                Account a = byToken(p);
                if (a == null) return tokenExpired();
                a.role = new JSONObject(mapOf("roleId", p.s("roleId"), "roleName", p.s("roleName"), "roleLevel", p.s("roleLevel"),
                        "serverId", p.s("serverId"), "serverName", p.s("serverName")));
                return ok(null);
            }
            // ---------------- user ----------------
            case "v1/user/invalidGuest":
                return touristReset(p);
            case "v1/user/bindGuest.lg":
                return touristBind(p);
            case "v1/user/bind.lg":
                return thirdBind(p);
            case "v1/user/unbind.lg":
                return thirdUnbind(p);
            case "v1/user/bindstatus.lg": {
                Account a = byToken(p);
                return a == null ? tokenExpired() : ok(bindStatus(a));
            }
            case "v1/user/setPwd.lg": {
                Account a = byToken(p);
                if (a == null) return tokenExpired();
                if (p.s("password").length() < 6) return fail(2, "password too short");
                a.password = p.s("password");
                return ok(login(a, p, false));
            }
            case "v1/user/agr.lg":
            case "v1/sys/confirmAgreement.lg": {
                Account a = byToken(p);
                if (a == null) return tokenExpired();
                a.agreed = true;
                // push agreement switches (ProtocolSettingDialog): type -> 0/1
                if (p.has("pushDvAgr")) a.push.put("pushDvAgr", p.i("pushDvAgr", 0));
                return ok(null);
            }
            case "track/android/data":
                // FullBuryUtil's issue/log upload (AES-GCM bundle, Base64): accept and record
                return ok(null);
            case "v1/sys/agr.lg":
                return ok(mapOf("agr", agreements()));
            case "v1/user/actionLogout.lg": {
                Account a = byToken(p);
                if (a == null) return tokenExpired();
                // type 1 withdraws a pending deletion; any other type files one
                if (p.i("type", 0) == 1) {
                    a.logoutStatus = 0;
                } else {
                    a.logoutStatus = 1;
                    a.logoutCreateTime = System.currentTimeMillis();
                    a.logoutSubActionTime = a.logoutCreateTime;
                }
                return ok(login(a, p, false));
            }
            case "v1/user/listDevices": {
                Account a = byToken(p);
                if (a == null) return tokenExpired();
                JSONArray list = new JSONArray();
                for (JSONObject d : a.devices.values()) {
                    JSONObject item = new JSONObject(d.toString());
                    item.put("isCurLoginDevice", d.optString("deviceId").equals(p.device()));
                    list.put(item);
                }
                return ok(mapOf("list", list));
            }
            case "v1/user/deleteDevices": {
                Account a = byToken(p);
                if (a == null) return tokenExpired();
                int removed = 0;
                for (String id : p.s("ids").replace("[", "").replace("]", "").replace("\"", "").split(",")) {
                    Iterator<Map.Entry<String, JSONObject>> it = a.devices.entrySet().iterator();
                    while (it.hasNext()) {
                        if (it.next().getValue().optString("id").equals(id.trim())) {
                            it.remove();
                            removed++;
                        }
                    }
                }
                return ok(mapOf("removed", removed));
            }
            // ---------------- email ----------------
            case "v1/email/sendVerifyCode":
            case "v1/mail/verifyCode":
                return sendCode(p.email(), p);
            case "v1/user/getBindNewEmailCode.lg": {
                Account a = byToken(p);
                if (a == null) return tokenExpired();
                String newEmail = norm(p.s("newEmail"));
                if (newEmail.isEmpty()) return fail(2, "email required");
                if (EMAILS.containsKey(newEmail)) return fail(3, "email already bound");
                return sendCode(newEmail, p);
            }
            case "v1/email/sendImageVerifyCode": {
                String verifyToken = token();
                String code = newCode(verifyToken, 4);
                return ok(mapOf("verifyToken", verifyToken, "verifyCode", code));
            }
            case "v1/email/verifyCode":
                return verifyCode(p);
            case "v1/user/bindNewEmail.lg":
                return changeEmail(p);
            case "v1/email/register":
            case "v2/email/register-login":
                return emailRegister(p);
            case "v1/email/updatePwd":
                return emailResetPwd(p);
            case "v1/email/login":
            case "v2/email/login":
                return emailLogin(p);
            case "v2/email/check/exist": {
                Account a = ACCOUNTS.get(EMAILS.get(p.email()));
                return ok(mapOf("emailExist", a == null ? "0" : "1", "hasPwd", a != null && a.password != null ? "1" : "0"));
            }
            case "v1/mail/bind":
                return mailBind(p);
            case "v1/mail/unBind": {
                Account a = byToken(p);
                if (a == null) return tokenExpired();
                if (a.email == null) return fail(2, "no email bound");
                EMAILS.remove(a.email);
                a.email = null;
                return ok(bindStatus(a));
            }
            // ---------------- pay ----------------
            case "v2/paytype/pre": {
                Account a = byToken(p);
                return ok(mapOf("model", payModel, "choicePayUrl", "0".equals(payModel) ? ""
                        : baseUrl() + "/page/choose-pay?propId=" + p.s("propId") + "&suid=" + (a == null ? "" : a.suid)));
            }
            case "v1/paytype/payTypeList.lg":
            case "v1/paytype/payTypeListNew.lg":
                return payList(p);
            case "v1/jp/real-name": {
                Account a = byToken(p);
                if (a == null) return tokenExpired();
                a.birthDay = p.s("birthDay");
                return payList(p);
            }
            case "v1/paytype/gpGoodsIds.lg": {
                JSONArray list = new JSONArray();
                for (JSONObject c : PAY_CHANNELS) {
                    if (!c.optString("goodsId").isEmpty()) {
                        list.put(new JSONObject(mapOf("gameGoodsId", c.optString("goodsId"),
                                "googleGoodsId", c.optString("googleGoodsId", c.optString("goodsId")))));
                    }
                }
                return ok(mapOf("list", list));
            }
            case "v1/pay/gp/userInfo.lg": {
                Account a = byToken(p);
                return a == null ? tokenExpired() : ok(login(a, p, false));
            }
            case "v1/xsolla/user/getStoreUrl": {
                Account a = byToken(p);
                if (a == null) return tokenExpired();
                Order o = newOrder(a, p, "xsolla");
                return ok(mapOf("xsollaUrl", baseUrl() + "/page/xsolla?hgOrderNum=" + o.num, "hgOrderNum", o.num));
            }
            case "v1/pay/more/orderStatusCheck": {
                // the status check's code is the pay result: 0 only for a paid order
                Order o = ORDERS.get(p.s("hgOrderNum"));
                return o == null ? fail(4, "order not found") : o.status == 1 ? ok(o.toJson()) : fail(15, "order not paid");
            }
            case "v1/refund/fix/getFixOrderList":
                return ok(mapOf("payFixOrderList", new JSONArray(FIX_ORDERS), "suid", p.s("suid")));
            case "v1/pay/gp/integralPlaceOrder.lg": {
                Account a = byToken(p);
                if (a == null) return tokenExpired();
                Order o = newOrder(a, p, "points");
                return notifyOrder(o, p);
            }
            default:
                if (action.endsWith("/placeOrder.lg") || action.equals("v1/pay/more/placeOrder")) {
                    Account a = byToken(p);
                    if (a == null) return tokenExpired();
                    JSONObject order = newOrder(a, p, action.split("/")[2]).toJson();
                    if (action.contains("/mycard/")) {
                        // MyCardResult: the page redirects to one of these when the payment ends
                        order.put("callbackUrl", baseUrl() + "/page/mycard-done");
                        order.put("failedCallbackUrl", baseUrl() + "/page/mycard-failed");
                    }
                    return ok(order);
                }
                if (action.endsWith("/notifyOrder.lg")) {
                    Order o = ORDERS.get(p.s("hgOrderNum"));
                    if (o == null) {
                        o = findOrderByTransaction(p);
                    }
                    return o == null ? fail(4, "order not found") : notifyOrder(o, p);
                }
                return fail(404, "unknown action " + action);
        }
    }

    private static JSONObject init() throws Exception {
        JSONObject help = new JSONObject();
        String b = baseUrl() + "/page/";
        help.put("userAgrUrl", b + "user-agreement");
        help.put("privacyAgrUrl", b + "privacy");
        help.put("ruleAgrUrl", b + "rules");
        help.put("logoutUrl", b + "account-deletion");
        help.put("kfUrl", b + "support");
        help.put("facebook", "");
        for (Map.Entry<String, String> e : HELP.entrySet()) {
            help.put(e.getKey(), e.getValue());
        }
        return ok(mapOf("control", new JSONObject(CONTROL), "helpInfo", help,
                "marketInfo", "", "serverTime", System.currentTimeMillis() / 1000));
    }

    // ---------------- login ----------------

    private static JSONObject touristLogin(P p) throws Exception {
        String device = p.device();
        List<String> guests = DEVICE_GUESTS.computeIfAbsent(device, k -> new ArrayList<>());
        String suid = p.s("suid");
        if (!suid.isEmpty()) {
            // recover a given guest account (login history / account recovery)
            Account a = ACCOUNTS.get(suid);
            if (a == null || a.userType != 0 || a.invalid) return fail(5, "guest account not found");
            return ok(login(a, p, false));
        }
        for (String s : guests) {
            Account a = ACCOUNTS.get(s);
            if (a != null && !a.invalid && a.userType == 0) {
                return ok(login(a, p, false));
            }
        }
        if (guests.size() >= maxGuestsPerDevice) {
            return fail(1, "this device already created " + guests.size() + " guest accounts");
        }
        Account a = newAccount(0);
        guests.add(a.suid);
        return ok(login(a, p, true));
    }

    private static JSONObject thirdLogin(P p) throws Exception {
        if (!p.s("suid").isEmpty() && p.s("cToken").isEmpty()) {
            // history relogin with the stored suid and token
            Account a = ACCOUNTS.get(p.s("suid"));
            if (a == null || !a.suid.equals(TOKENS.get(p.s("accessToken")))) return tokenExpired();
            return ok(login(a, p, false));
        }
        int userType = p.i("userType", -1);
        String cToken = p.s("cToken");
        if (userType < 0 || cToken.isEmpty()) return fail(2, "userType and cToken required");
        String cUid = cUid(p);
        String key = userType + ":" + cUid;
        Account a = ACCOUNTS.get(IDENTITIES.get(key));
        boolean first = false;
        if (a == null) {
            a = newAccount(userType);
            a.nickName = nick(p, cUid);
            a.binds.put(userType, new JSONObject(mapOf("cUid", cUid, "nickName", a.nickName)));
            IDENTITIES.put(key, a.suid);
            first = true;
        }
        return ok(login(a, p, first));
    }

    private static JSONObject checkReg(P p) throws Exception {
        Account a = ACCOUNTS.get(IDENTITIES.get(p.i("userType", -1) + ":" + cUid(p)));
        JSONObject d = new JSONObject(mapOf("status", a == null ? 0 : 1));
        if (a != null) {
            d.put("suid", a.suid);
            d.put("logout", a.logoutJson());
        }
        return ok(d);
    }

    private static JSONObject suidLogin(P p) throws Exception {
        Account a = ACCOUNTS.get(p.s("suid"));
        if (a == null) return fail(6, "account not found");
        if (!p.s("cToken").isEmpty()) {
            if (!a.suid.equals(TOKENS.get(p.s("cToken")))) return tokenExpired();
        } else if (a.password == null || !a.password.equals(p.s("password"))) {
            return fail(7, "wrong account or password");
        }
        return ok(login(a, p, false));
    }

    private static JSONObject accountLogin(P p) throws Exception {
        // the login name is an email address or a SUID
        Account a = ACCOUNTS.get(EMAILS.get(norm(p.s("loginName"))));
        if (a == null) a = ACCOUNTS.get(p.s("loginName"));
        if (a == null) return fail(6, "account not found");
        if (!p.s("cToken").isEmpty()) {
            if (!a.suid.equals(TOKENS.get(p.s("cToken")))) return tokenExpired();
        } else if (a.password == null || !a.password.equals(p.s("password"))) {
            return fail(7, "wrong account or password");
        }
        return ok(login(a, p, false));
    }

    private static JSONObject findAccounts(P p) throws Exception {
        JSONArray list = new JSONArray();
        List<String> guests = DEVICE_GUESTS.getOrDefault(p.device(), Collections.emptyList());
        for (String s : guests) {
            Account a = ACCOUNTS.get(s);
            if (a == null) continue;
            JSONObject item = new JSONObject(mapOf("suid", a.suid, "nickName", a.nickName, "userType", a.userType,
                    "deviceId", p.device(), "lastLoginTime", String.valueOf(a.lastLoginTime),
                    "roleName", a.role == null ? "" : a.role.optString("roleName")));
            list.put(item);
        }
        return ok(mapOf("roleList", list));
    }

    // ---------------- user ----------------

    private static JSONObject touristReset(P p) throws Exception {
        Account a = byToken(p);
        if (a == null) return tokenExpired();
        if (a.userType != 0) return fail(8, "not a guest account");
        a.invalid = true;
        TOKENS.values().removeIf(a.suid::equals);
        return ok(null);
    }

    /**
     * Relates the device's guest account (suid) with the account now logged in (accessToken): the
     * logged-in account's platform binds, email and password move onto the guest account, which
     * keeps its suid (and so the game progress) and stops being a guest; the other account is
     * retired. The reply is the login of the related account.
     */
    private static JSONObject touristBind(P p) throws Exception {
        Account cur = byToken(p);
        if (cur == null) return tokenExpired();
        Account guest = ACCOUNTS.get(p.s("suid"));
        if (guest == null || guest.invalid || guest.userType != 0) return fail(5, "guest account not found");
        if (guest == cur) return fail(8, "the guest account is the one logged in");
        for (Map.Entry<Integer, JSONObject> e : cur.binds.entrySet()) {
            guest.binds.put(e.getKey(), e.getValue());
            IDENTITIES.put(e.getKey() + ":" + e.getValue().optString("cUid"), guest.suid);
        }
        if (cur.email != null && guest.email == null) {
            guest.email = cur.email;
            EMAILS.put(cur.email, guest.suid);
        }
        if (guest.password == null) guest.password = cur.password;
        guest.userType = cur.userType;
        if (!cur.nickName.isEmpty()) guest.nickName = cur.nickName;
        cur.binds.clear();
        cur.invalid = true;
        TOKENS.values().removeIf(cur.suid::equals);
        return ok(login(guest, p, false));
    }

    private static JSONObject thirdBind(P p) throws Exception {
        Account a = byToken(p);
        if (a == null) return tokenExpired();
        int userType = p.i("userType", -1);
        String cToken = p.s("cToken");
        if (userType < 0 || cToken.isEmpty()) return fail(2, "userType and cToken required");
        if (userType == 16) {
            // email bind (LoginNoUIManager.bindAccountWithEmail): the code or verify token is the
            // cToken, email and password travel in extra
            JSONObject extra = new JSONObject(p.s("extra").isEmpty() ? "{}" : p.s("extra"));
            String email = norm(extra.optString("email"));
            if (!checkCode(email, cToken) && !email.equals(VERIFY_TOKENS.remove(cToken))) return fail(13, "wrong verification code");
            if (EMAILS.containsKey(email) && !EMAILS.get(email).equals(a.suid)) return fail(3, "email already bound");
            a.email = email;
            EMAILS.put(email, a.suid);
            if (!extra.optString("password").isEmpty()) a.password = extra.optString("password");
            JSONObject d = login(a, p, false);
            merge(d, bindStatus(a));
            return ok(d);
        }
        String cUid = cUid(p);
        String key = userType + ":" + cUid;
        String owner = IDENTITIES.get(key);
        if (owner != null && !owner.equals(a.suid)) {
            JSONObject d = fail(9, "this account is already bound to another user");
            d.put("suid", owner);
            return d;
        }
        if (a.binds.containsKey(userType) && owner == null) return fail(10, "this platform is already bound");
        a.binds.put(userType, new JSONObject(mapOf("cUid", cUid, "nickName", nick(p, cUid))));
        IDENTITIES.put(key, a.suid);
        JSONObject d = login(a, p, false);
        merge(d, bindStatus(a));
        return ok(d);
    }

    private static JSONObject thirdUnbind(P p) throws Exception {
        Account a = byToken(p);
        if (a == null) return tokenExpired();
        int userType = p.i("userType", -1);
        JSONObject b = a.binds.get(userType);
        if (b == null || userType == a.userType) return fail(11, "this platform is not bound or cannot be unbound");
        int others = a.binds.size() - 1 + (a.email != null ? 1 : 0);
        // a guest keeps its device login, so its last platform may go
        if (others < 1 && a.password == null && a.userType != 0) return fail(12, "the last login method cannot be unbound");
        a.binds.remove(userType);
        IDENTITIES.remove(userType + ":" + b.optString("cUid"));
        JSONObject d = login(a, p, false);
        merge(d, bindStatus(a));
        return ok(d);
    }

    // ---------------- email ----------------

    private static JSONObject sendCode(String email, P p) throws Exception {
        if (email.isEmpty() || !email.contains("@")) return fail(2, "invalid email");
        String code = newCode(email, 4);
        return ok(mapOf("email", email, "emailType", p.s("emailType"), "expire", 300));
    }

    private static JSONObject verifyCode(P p) throws Exception {
        String email = p.email();
        if (!checkCode(email, p.s("code"))) return fail(13, "wrong verification code");
        String vt = token();
        VERIFY_TOKENS.put(vt, email);
        return ok(mapOf("verifyToken", vt, "verifyCode", p.s("code"), "email", email));
    }

    private static JSONObject changeEmail(P p) throws Exception {
        Account a = byToken(p);
        if (a == null) return tokenExpired();
        String newEmail = norm(p.s("newEmail"));
        if (!checkCode(newEmail, p.s("code"))) return fail(13, "wrong verification code");
        if (EMAILS.containsKey(newEmail)) return fail(3, "email already bound");
        if (a.email != null) EMAILS.remove(a.email);
        a.email = newEmail;
        EMAILS.put(newEmail, a.suid);
        String vt = token();
        VERIFY_TOKENS.put(vt, newEmail);
        return ok(mapOf("nickName", newEmail, "verifyToken", vt, "email", newEmail));
    }

    private static JSONObject emailRegister(P p) throws Exception {
        String email = p.email();
        if (!checkCode(email, p.s("code"))) return fail(13, "wrong verification code");
        Account a = ACCOUNTS.get(EMAILS.get(email));
        boolean first = false;
        if (a == null) {
            a = newAccount(16);
            a.email = email;
            a.nickName = email;
            EMAILS.put(email, a.suid);
            first = true;
        }
        if (!p.s("password").isEmpty()) a.password = p.s("password");
        return ok(login(a, p, first));
    }

    private static JSONObject emailResetPwd(P p) throws Exception {
        String email = p.email();
        Account a = byToken(p);
        String vt = p.s("verifyToken");
        boolean verified = (!vt.isEmpty() && VERIFY_TOKENS.containsKey(vt)
                && (email.isEmpty() || email.equals(VERIFY_TOKENS.get(vt))))
                || (!email.isEmpty() && checkCode(email, p.s("code")));
        if (!verified) return fail(13, "verification required");
        if (email.isEmpty() && !vt.isEmpty()) email = VERIFY_TOKENS.get(vt);
        if (a == null) a = ACCOUNTS.get(EMAILS.get(email));
        if (a == null) return fail(6, "account not found");
        if (p.s("password").length() < 6) return fail(2, "password too short");
        a.password = p.s("password");
        VERIFY_TOKENS.remove(vt);
        return ok(mapOf("suid", a.suid, "pwdStatus", 1));
    }

    private static JSONObject emailLogin(P p) throws Exception {
        String email = p.email();
        Account a = ACCOUNTS.get(EMAILS.get(email));
        int way = p.has("emailWithPwd") ? p.i("emailWithPwd", 1)
                : !p.s("code").isEmpty() ? 0 : !p.s("emailToken").isEmpty() ? 2 : 1;
        boolean first = false;
        if (way == 0) {
            if (!checkCode(email, p.s("code"))) return fail(13, "wrong verification code");
            if (a == null) {
                a = newAccount(16);
                a.email = email;
                a.nickName = email;
                EMAILS.put(email, a.suid);
                first = true;
            }
        } else if (way == 2) {
            if (a == null || !p.s("emailToken").equals(a.emailToken)) return tokenExpired();
        } else {
            if (a == null) return fail(6, "account not found");
            if (a.password == null || !a.password.equals(p.s("password"))) return fail(7, "wrong account or password");
            if (emailRiskCheck && !a.devices.containsKey(p.device())) {
                JSONObject d = new JSONObject(mapOf("emailPdLoginRisk", 11, "email", email));
                return ok(d);
            }
        }
        return ok(login(a, p, first));
    }

    private static JSONObject mailBind(P p) throws Exception {
        Account a = byToken(p);
        if (a == null) return tokenExpired();
        String email = norm(p.s("mail_address"));
        if (!checkCode(email, p.s("mail_verify_code"))) return fail(13, "wrong verification code");
        String owner = EMAILS.get(email);
        if (owner != null && !owner.equals(a.suid)) return fail(3, "email already bound");
        if (a.email != null) EMAILS.remove(a.email);
        a.email = email;
        EMAILS.put(email, a.suid);
        JSONObject d = login(a, p, false);
        merge(d, bindStatus(a));
        return ok(d);
    }

    // ---------------- pay ----------------

    private static JSONObject payList(P p) throws Exception {
        Account a = byToken(p);
        if (a == null) return tokenExpired();
        JSONArray list = new JSONArray();
        for (JSONObject c : PAY_CHANNELS) {
            JSONObject item = new JSONObject(c.toString());
            if (!item.has("propId")) item.put("propId", p.s("propId"));
            if (!item.has("goodsId")) item.put("goodsId", p.s("propId"));
            String region = p.s("userRegion");
            if (item.optString("regionCode").isEmpty() || region.isEmpty() || item.optString("regionCode").equals(region)) {
                list.put(item);
            }
        }
        String help = HELP.containsKey("kfUrl") ? HELP.get("kfUrl") : baseUrl() + "/page/support";
        return ok(mapOf("payList", list, "helpInfo", help, "helpType", "0",
                "webPayUrl", webPayList ? baseUrl() + "/page/web-pay?propId=" + p.s("propId") : ""));
    }

    private static Order newOrder(Account a, P p, String channel) {
        Order o = new Order();
        o.num = "SI" + (System.currentTimeMillis() / 1000) + String.format("%06d", nextOrder++);
        o.suid = a.suid;
        o.channel = channel;
        o.goodsId = p.s("goodsId").isEmpty() ? p.s("propId") : p.s("goodsId");
        o.cpOrder = p.s("cpOrder");
        o.roleId = p.s("roleId");
        o.serverId = p.s("serverId");
        o.customMsg = p.s("customMsg");
        o.payId = p.s("payId");
        for (JSONObject c : PAY_CHANNELS) {
            if (o.goodsId.equals(c.optString("goodsId"))) {
                o.amount = c.optDouble("price", 0);
                o.currency = c.optString("currency", "");
                o.goodsName = c.optString("propName", "");
            }
        }
        if (o.amount == 0 && p.has("amount")) o.amount = p.d("amount");
        if (o.currency.isEmpty()) o.currency = p.s("currency");
        ORDERS.put(o.num, o);
        return o;
    }

    private static Order findOrderByTransaction(P p) {
        String tx = p.s("orderId");
        for (Order o : ORDERS.values()) {
            if (!tx.isEmpty() && tx.equals(o.transactionId)) return o;
        }
        return null;
    }

    private static JSONObject notifyOrder(Order o, P p) throws Exception {
        if (!p.s("accessToken").isEmpty() && !o.suid.equals(TOKENS.get(p.s("accessToken")))) {
            return tokenExpired();
        }
        if (o.status == 1 && !p.s("orderId").isEmpty() && !p.s("orderId").equals(o.transactionId)) {
            return fail(14, "order already paid with another transaction");
        }
        o.status = 1;
        o.transactionId = p.s("orderId");
        o.notifyCount++;
        o.notified = p.json;
        JSONObject d = o.toJson();
        d.put("consumeByServer", false);
        return ok(d);
    }

    // =====================================================================================
    // Accounts
    // =====================================================================================

    private static final class Account {
        String suid;
        String uid;
        int userType;
        String password;
        String email;
        String nickName;
        String emailToken;
        String birthDay;
        boolean invalid;
        boolean agreed;
        int logoutStatus;
        long logoutCreateTime;
        long logoutSubActionTime;
        long lastLoginTime;
        JSONObject role;
        final JSONObject push = new JSONObject();
        final Map<Integer, JSONObject> binds = new LinkedHashMap<>();
        final Map<String, JSONObject> devices = new LinkedHashMap<>();

        JSONObject logoutJson() throws Exception {
            return new JSONObject(mapOf("status", logoutStatus, "logoutCreateTime", logoutCreateTime,
                    "logoutSubActionTime", logoutSubActionTime));
        }

        JSONObject toJson() {
            try {
                JSONObject j = new JSONObject(mapOf("suid", suid, "uid", uid, "userType", userType,
                        "password", password == null ? JSONObject.NULL : password, "email", email == null ? JSONObject.NULL : email,
                        "nickName", nickName, "invalid", invalid, "agreed", agreed, "logoutStatus", logoutStatus,
                        "role", role == null ? JSONObject.NULL : role, "push", push, "devices", new JSONArray(devices.values())));
                JSONObject b = new JSONObject();
                for (Map.Entry<Integer, JSONObject> e : binds.entrySet()) b.put(String.valueOf(e.getKey()), e.getValue());
                j.put("binds", b);
                return j;
            } catch (Exception e) {
                return new JSONObject();
            }
        }
    }

    private static Account newAccount(int userType) {
        Account a = new Account();
        a.suid = String.valueOf(nextSuid++);
        a.uid = "u" + a.suid;
        a.userType = userType;
        a.nickName = userType == 0 ? "Guest" + a.suid.substring(a.suid.length() - 4) : "";
        ACCOUNTS.put(a.suid, a);
        return a;
    }

    /** Issues a token, records the device and builds the LoginResult fields. */
    private static JSONObject login(Account a, P p, boolean first) throws Exception {
        String token = token();
        TOKENS.put(token, a.suid);
        a.lastLoginTime = System.currentTimeMillis();
        if (a.email != null) a.emailToken = token();
        String device = p.device();
        JSONObject dev = a.devices.get(device);
        if (dev == null) {
            dev = new JSONObject(mapOf("id", String.valueOf(nextDeviceRow++), "deviceId", device));
            a.devices.put(device, dev);
        }
        dev.put("model", p.s("deviceMode"));
        dev.put("platType", p.s("plat"));
        dev.put("ip", "127.0.0.1");
        dev.put("regionCode", p.s("userRegion"));
        dev.put("timestamp", a.lastLoginTime);
        JSONObject d = new JSONObject();
        d.put("suid", a.suid);
        d.put("uid", a.uid);
        d.put("cuid", a.suid);
        d.put("accessToken", token);
        d.put("status", a.invalid ? 1 : 0);
        d.put("userType", a.userType);
        d.put("pwdStatus", a.password == null ? 0 : 1);
        d.put("bind", a.binds.size() > (a.userType == 0 ? 0 : 1) || a.email != null ? 1 : 0);
        d.put("mailBind", a.email == null ? 0 : 1);
        d.put("payBind", 0);
        d.put("emailToken", a.emailToken == null ? "" : a.emailToken);
        d.put("emailPdLoginRisk", 0);
        d.put("nickName", a.nickName == null ? "" : a.nickName);
        d.put("refundFixOrderPageUrl", FIX_ORDERS.isEmpty() ? "" : baseUrl() + "/page/fix-order");
        d.put("logout", a.logoutJson());
        d.put("firstReg", first);
        d.put("agr", agreementRequired && !a.agreed ? agreements() : new JSONArray());
        d.put("pushAgr", !pushAgreements ? new JSONArray() : new JSONArray().put(new JSONObject(mapOf("type", "pushDvAgr",
                "text", "Notifications", "agrUrls", new JSONArray(), "enable", a.push.optInt("pushDvAgr", 0) == 1, "require", 0))));
        return d;
    }

    private static JSONArray agreements() throws Exception {
        String b = baseUrl() + "/page/";
        JSONArray agr = new JSONArray();
        agr.put(new JSONObject(mapOf("type", "1", "text", "User Agreement",
                "agrUrls", new JSONArray().put(b + "user-agreement"), "enable", 1, "require", 1)));
        agr.put(new JSONObject(mapOf("type", "2", "text", "Privacy Policy",
                "agrUrls", new JSONArray().put(b + "privacy"), "enable", 1, "require", 1)));
        return agr;
    }

    /** Bind state per platform ("<plat>Bind"/"<plat>NickName", ThirdChannel userType) plus email and password. */
    private static JSONObject bindStatus(Account a) throws Exception {
        JSONObject d = new JSONObject();
        String[][] names = {{"1", "fb"}, {"2", "google"}, {"5", "twitter"}, {"8", "line"}, {"18", "playGame"},
                {"19", "vk"}, {"10", "hms"}, {"11", "oppo"}, {"17", "gameWith"}};
        for (String[] n : names) {
            JSONObject b = a.binds.get(Integer.parseInt(n[0]));
            d.put(n[1] + "Bind", b == null ? 0 : 1);
            d.put(n[1] + "NickName", b == null ? "" : b.optString("nickName"));
        }
        d.put("emailLoginBind", a.email == null ? 0 : 1);
        d.put("emailLoginNickName", a.email == null ? "" : a.email);
        d.put("mailBind", a.email == null ? 0 : 1);
        d.put("mailChangeBind", a.email == null ? "0" : "1");
        d.put("pwdStatus", a.password == null ? 0 : 1);
        d.put("suid", a.suid);
        return d;
    }

    private static Account byToken(P p) {
        String t = p.s("accessToken");
        String suid = t.isEmpty() ? null : TOKENS.get(t);
        Account a = suid == null ? null : ACCOUNTS.get(suid);
        return a == null || a.invalid ? null : a;
    }

    // =====================================================================================
    // Orders
    // =====================================================================================

    private static final class Order {
        String num;
        String suid;
        String channel;
        String goodsId;
        String goodsName = "";
        String cpOrder;
        String roleId;
        String serverId;
        String customMsg;
        String payId;
        double amount;
        String currency = "";
        int status;
        String transactionId;
        int notifyCount;
        JSONObject notified;

        JSONObject toJson() {
            try {
                return new JSONObject(mapOf("hgOrderNum", num, "suid", suid, "channel", channel, "goodsId", goodsId,
                        "goodsName", goodsName, "goodsDesc", goodsName, "amount", amount, "currency", currency,
                        "cpOrder", cpOrder, "roleId", roleId, "serverId", serverId, "customMsg", customMsg, "payId", payId,
                        "orderUrl", baseUrl() + "/page/order?hgOrderNum=" + num, "subscribe", 0,
                        "status", status, "transactionId", transactionId == null ? "" : transactionId,
                        "notifyCount", notifyCount));
            } catch (Exception e) {
                return new JSONObject();
            }
        }
    }

    // =====================================================================================
    // Codes, tokens, replies
    // =====================================================================================

    private static String newCode(String target, int len) {
        String code = code(len);
        CODES.put(norm(target), code);
        lastCode = code;
        log("code " + code + " sent to " + target);
        return code;
    }

    /** A code is good once: it is removed when it matches. */
    private static boolean checkCode(String target, String code) {
        String want = CODES.get(norm(target));
        if (want == null || code == null || !want.equals(code.trim())) return false;
        CODES.remove(norm(target));
        return true;
    }

    private static String code(int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) sb.append(RND.nextInt(10));
        return sb.toString();
    }

    private static String token() {
        byte[] b = new byte[16];
        RND.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String nick(P p, String cUid) {
        try {
            JSONObject extra = new JSONObject(p.s("extra"));
            String n = extra.optString("nickName", extra.optString("username", extra.optString("name", "")));
            if (!n.isEmpty()) return n;
        } catch (Exception ignored) {
        }
        JSONObject person = person(p.s("cToken"));
        return person == null || person.optString("name").isEmpty() ? cUid : person.optString("name");
    }

    /** The third-party user id: the request's cUid, else the subject of its token, else the token. */
    private static String cUid(P p) {
        if (!p.s("cUid").isEmpty()) return p.s("cUid");
        JSONObject person = person(p.s("cToken"));
        return person == null || person.optString("sub").isEmpty() ? p.s("cToken") : person.optString("sub");
    }

    /**
     * The person a sign-in token tells, as a real server learns it from the provider: the claims
     * (sub, name) of a Google id token, or of the Facebook stand-in's access token, which carries
     * its user the same way. Null for a token that tells none.
     */
    private static JSONObject person(String token) {
        String[] parts = token.split("\\.");
        try {
            return parts.length < 2 ? null : new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    private static String norm(String s) {
        return s == null ? "" : s.trim().toLowerCase();
    }

    /**
     * Reply envelope {"code","msg","bizCode","data":{...}}: domain.Result.parseJson(String) hands
     * the "data" object to the result bean and reads the head fields from the outer object.
     */
    private static JSONObject ok(Object data) {
        return reply(0, "success", 0, data);
    }

    private static JSONObject fail(int code, String msg) {
        return reply(code, msg, 0, null);
    }

    private static JSONObject tokenExpired() {
        return reply(-1, "login expired, please log in again", -101, null);
    }

    private static JSONObject reply(int code, String msg, int bizCode, Object data) {
        try {
            JSONObject r = new JSONObject();
            JSONObject d = data instanceof JSONObject ? (JSONObject) data
                    : data instanceof Map ? new JSONObject((Map<?, ?>) data) : new JSONObject();
            r.put("code", code);
            r.put("msg", msg);
            r.put("bizCode", bizCode);
            r.put("data", d);
            return r;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void merge(JSONObject into, JSONObject from) throws Exception {
        Iterator<String> it = from.keys();
        while (it.hasNext()) {
            String k = it.next();
            into.put(k, from.get(k));
        }
    }

    private static Map<String, Object> mapOf(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(String.valueOf(kv[i]), kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
        }
        return m;
    }

    private static void parseForm(String s, Map<String, String> into) throws Exception {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(k, v);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void log(String msg) {
        System.out.println("[server-stand-in] " + msg);
    }

    /** Typed access to the decoded request parameters. */
    private static final class P {
        final JSONObject json;

        P(JSONObject json) {
            this.json = json;
        }

        boolean has(String k) {
            return json.has(k) && !json.isNull(k);
        }

        String s(String k) {
            return has(k) ? String.valueOf(json.opt(k)).trim() : "";
        }

        int i(String k, int def) {
            try {
                return has(k) ? Integer.parseInt(s(k)) : def;
            } catch (NumberFormatException e) {
                return def;
            }
        }

        double d(String k) {
            try {
                return Double.parseDouble(s(k));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        String email() {
            String e = s("email");
            if (e.isEmpty()) e = s("mail_address");
            return e.trim().toLowerCase();
        }

        /** The device id the SDK sends with every request ("dn"; "tdn" as a fallback). */
        String device() {
            String d = s("dn");
            return d.isEmpty() ? s("tdn") : d;
        }
    }
}
