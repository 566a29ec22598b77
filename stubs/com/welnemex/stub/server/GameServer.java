/*
 * Stand-in of the game's server (the real one is not rebuilt): a small HTTP server on a free
 * loopback port that answers the SDK's requests with the envelope
 * {"state":1|error,"message":...,"data":{...}}, computing the answers from the requests it gets.
 * Point the SDK at it with the system property sdk.base.url = getBaseUrl() (see IConfig.local).
 *
 * It keeps, in memory: accounts (registered, checked by the md5 password), guest users keyed by
 * open id, users of third-party logins keyed by type and token, the session tokens it issued,
 * orders it numbers and their state (created -> notified -> verified), mail/phone bindings and the
 * codes it "sent" (each printed as a line "code <code> sent to <mail or phone>", where a player
 * would read the mail), bind and event gifts claimed, and role reports. Fixed configs and bulletins are
 * the files in data/ ("{base}" in them becomes the base URL). Pages opened in a WebView are plain
 * HTML. The request sign is not checked.
 *
 * Failure states: 101 unknown or expired token/user, 102 wrong account or password, or account or
 * third-party login already taken, 103 gift or prize not claimable, 104 unknown order, 105 order not
 * verified yet, 106 mail or phone bound to another user (also a onestore purchase verified twice),
 * 107 google purchase verified twice (amazon: 102), 108 role is not VIP, 109 wrong code, 110 mail not
 * bound, 111 outer login not connected, 2006 enter the game first, 404 unknown path. A failure
 * sends "data": [] (BaseEntity parses a JSONObject data whatever the state).
 */
package com.welnemex.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

public class GameServer {

    /** One request as received: method, path, raw query, decoded params (query and form body), answer. */
    public static class Received {
        public final String method;
        public final String path;
        public final String query;
        /** The dispatch key: the path, or for "/" the query's method (or ct and ac). */
        public final String route;
        public final Map<String, String> params;
        public String response;

        Received(String method, String path, String query, String route, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.route = route;
            this.params = Collections.unmodifiableMap(params);
        }

        /** The param's value, or "" when it was not sent. */
        public String get(String key) {
            return params.getOrDefault(key, "");
        }

        @Override
        public String toString() {
            return method + " " + route + " " + params;
        }
    }

    public static class User {
        public final String userId;
        public String userName = "";
        public String passwordMd5 = "";
        /** The user_type of its last login: 1 account, 2 facebook, 3 google, 4 guest, 5 twitter, 6 wechat, 7 amazon, 9 naver. */
        public int userType;
        public String nickName = "";
        public String bindMail = "";
        public String bindPhone = "";
        public String bindGiftCert = "";
        public String appOpenId = "";
        /** Third-party logins joined to this user: open type -> token. */
        public final Map<String, String> opens = new LinkedHashMap<>();
        /** Bind gifts (bind_phone, bind_mail, bind_uid) and event items (event_id) claimed. */
        public final Set<String> claimed = new LinkedHashSet<>();
        public String invitedCode = "";

        User(String userId) {
            this.userId = userId;
        }

        /** The account name, or "" while the user has no password (guest or third-party only). */
        public String bindUid() {
            return passwordMd5.isEmpty() ? "" : userName;
        }
    }

    public static class Order {
        public final String order;
        public final String userId;
        public final String payType;
        /** The parameters the order was created with (money, goods_id, third_goods_id, role ...). */
        public final Map<String, String> params;
        /** "created", "notified" (first pay-state notice) or "verified" (purchase accepted). */
        public String state = "created";
        public String purchaseData = "";
        public String purchaseSignature = "";
        /** Every pay-state notice as "state message". */
        public final List<String> notices = new ArrayList<>();

        Order(String order, String userId, String payType, Map<String, String> params) {
            this.order = order;
            this.userId = userId;
            this.payType = payType;
            this.params = params;
        }
    }

    private final HttpServer http;
    private final Map<String, Function<Received, String>> routes = new HashMap<>();
    private final List<Received> received = new ArrayList<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    /** Session token -> user id. */
    private final Map<String, String> sessions = new HashMap<>();
    /** Guest open id, or "type:token" of a third-party login -> user id. */
    private final Map<String, String> logins = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<Map<String, String>> roleReports = new ArrayList<>();
    /** Mail or phone -> the last code sent to it. */
    private final Map<String, String> sentCodes = new LinkedHashMap<>();
    /** Password-reset token (step 1) -> mail; password-change token (step 2 or bind) -> user id. */
    private final Map<String, String> resetTokens = new HashMap<>();
    private final Map<String, String> changeTokens = new HashMap<>();
    private int nextUser = 10000001;
    private long nextOrder = 9000000001L;
    private int nextCode = 123456;

    private GameServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/", this::serve);
        addRoutes();
    }

    /** Starts a server on a free loopback port and returns it running. */
    public static GameServer start() {
        try {
            GameServer server = new GameServer();
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the stand-in server", e);
        }
    }

    /** For example http://127.0.0.1:PORT/ */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    // ---------------------------------------------------------------------------------------------
    // What tests and the start harness read

    public synchronized List<Received> received() {
        return new ArrayList<>(received);
    }

    /** Every request whose route or path is the given one, in order. */
    public synchronized List<Received> received(String routeOrPath) {
        List<Received> found = new ArrayList<>();
        for (Received r : received) {
            if (r.route.equals(routeOrPath) || r.path.equals(routeOrPath)) {
                found.add(r);
            }
        }
        return found;
    }

    /** The last request whose route or path is the given one, or null. */
    public synchronized Received last(String routeOrPath) {
        List<Received> found = received(routeOrPath);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    public synchronized Map<String, Order> orders() {
        return new LinkedHashMap<>(orders);
    }

    public synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    /** Each role report: its params plus "type" (create, enter, levelup, ..., basic, simple). */
    public synchronized List<Map<String, String>> roleReports() {
        return new ArrayList<>(roleReports);
    }

    /** The last verification code "sent" to a mail address or phone number, or null. */
    public synchronized String sentCode(String mailOrPhone) {
        return sentCodes.get(mailOrPhone);
    }

    // ---------------------------------------------------------------------------------------------
    // HTTP

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> queryParams = new LinkedHashMap<>();
        parseForm(query, queryParams);
        Map<String, String> params = new LinkedHashMap<>(queryParams);
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            try {
                JSONObject json = new JSONObject(body);
                for (java.util.Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String key = it.next();
                    params.put(key, json.optString(key));
                }
            } catch (JSONException e) {
                // not JSON after all: keep the query params only
            }
        } else {
            parseForm(body, params);
        }

        String route = path;
        if ("/".equals(path) && queryParams.containsKey("method")) {
            route = "/?method=" + queryParams.get("method");
        } else if ("/".equals(path) && queryParams.containsKey("ct")) {
            route = "/?ct=" + queryParams.get("ct") + "&ac=" + queryParams.get("ac");
        } else if (path.startsWith("/role/report/")) {
            route = "/role/report/";
        }
        Received r = new Received(exchange.getRequestMethod(), path, query, route, params);

        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] answer;
        synchronized (this) {
            received.add(r);
            Function<Received, String> handler = routes.get(route);
            if (path.startsWith("/image/")) {
                type = "image/png";
                answer = readAll(GameServer.class.getResourceAsStream("data/image.png"));
                r.response = "(png " + answer.length + " bytes)";
            } else {
                String text;
                if (isPage(r)) {
                    text = page(r);
                    type = "text/html; charset=utf-8";
                } else if (handler != null) {
                    try {
                        text = handler.apply(r);
                    } catch (RuntimeException e) {
                        status = 500;
                        text = fail(500, String.valueOf(e));
                    }
                } else {
                    status = 404;
                    text = fail(404, "Unknown path: " + route);
                }
                r.response = text;
                answer = text.getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private String text(String file) {
        try {
            return new String(readAll(GameServer.class.getResourceAsStream("data/" + file)), StandardCharsets.UTF_8)
                    .replace("{base}", getBaseUrl());
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("Missing data file " + file, e);
        }
    }

    private JSONObject data(String file) {
        try {
            return new JSONObject(text(file));
        } catch (JSONException e) {
            throw new IllegalStateException("Bad data file " + file, e);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Pages (GET, shown in a WebView or a browser)

    private boolean isPage(Received r) {
        return r.path.startsWith("/page/") || r.path.equals("/pay/web") || r.path.equals("/html/sdklogin.html")
                || ("GET".equals(r.method) && r.route.equals("/?ct=index&ac=customerService"));
    }

    private String page(Received r) {
        String title;
        if (r.path.equals("/pay/web")) {
            title = "Web pay";
        } else if (r.path.equals("/html/sdklogin.html")) {
            title = "Web login: " + r.params.getOrDefault("type", "");
        } else if (r.path.startsWith("/page/")) {
            title = r.path.substring("/page/".length()).replace('_', ' ');
        } else {
            title = "Customer service";
        }
        StringBuilder content = new StringBuilder();
        Order order = orders.get(r.params.get("order"));
        if (order != null) {
            content.append("<p>Order ").append(html(order.order)).append(": ").append(html(order.state))
                    .append(". This page takes no payment.</p>\n");
        }
        content.append("<table>\n");
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            content.append("<tr><td>").append(html(e.getKey())).append("</td><td>").append(html(e.getValue()))
                    .append("</td></tr>\n");
        }
        content.append("</table>");
        return text("page.html").replace("{title}", html(title)).replace("{content}", content.toString());
    }

    private static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------------------------------------
    // Envelope

    private static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                o.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    private static String ok(JSONObject data) {
        return obj("state", 1, "message", "ok", "data", data).toString();
    }

    private static String ok() {
        return ok(new JSONObject());
    }

    private static String fail(int state, String message) {
        return obj("state", state, "message", message, "data", new JSONArray()).toString();
    }

    // ---------------------------------------------------------------------------------------------
    // Dispatch table: API paths (ApiUrls), then the GAM/bulletin host ("?method="), the feedback
    // host ("?ct=&ac=") and the CDN-log report.

    private void addRoutes() {
        routes.put("/user/password_login_alt", r -> register(r.get("user_name"), r.get("password"), null));
        routes.put("/user/token_login", r -> register(r.get("user_name"), r.get("password"), r.get("token")));
        routes.put("/user/account_login", r -> register(r.get("user_name"), r.get("password"), r.get("token")));
        routes.put("/user/password_login", r -> passwordLogin(r.get("user_name"), r.get("password")));
        routes.put("/user/uid_login", r -> passwordLogin(r.get("user_id"), r.get("password")));
        routes.put("/user/open_login", r -> openLogin(r.get("open_type"), r.get("token")));
        routes.put("/user/guest_token", r -> openLogin("guest", r.get("guest_token")));
        routes.put("/user/open_login_binding", this::openLoginBinding);
        routes.put("/user/token_refresh", this::tokenRefresh);
        routes.put("/takeover/connect", this::connectOuter);
        routes.put("/takeover/disconnect", this::disconnectOuter);
        routes.put("/takeover/state", this::takeOverState);
        routes.put("/takeover/password_check", this::takeOverPassword);
        routes.put("/takeover/account_import", this::accountImport);
        routes.put("/takeover/outer_import", this::outerImport);

        routes.put("/bind/mail", r -> sendBindCode(r, "bind_mail"));
        routes.put("/bind/phone", r -> sendBindCode(r, "bind_phone"));
        routes.put("/bind/mail_code", r -> checkBindCode(r, "bind_mail"));
        routes.put("/bind/phone_code", r -> checkBindCode(r, "bind_phone"));
        routes.put("/password/mail_token", this::sendPasswordCode);
        routes.put("/password/check_code", this::checkPasswordCode);
        routes.put("/password/change", this::changePassword);

        routes.put("/config/event_token", r -> ok(data("event_token.json")));
        routes.put("/config/login_type", r -> ok(data("login_type.json")));
        routes.put("/config/subscription", r -> ok(data("translate_api.json")));
        routes.put("/config/jump_link", r -> ok(data("jump_link.json")));
        routes.put("/ads/switch", r -> ok(data("ads_switch.json")));
        routes.put("/?method=floatball.getInfo", r -> ok(data("floatball.json")));
        routes.put("/?method=notice.temporary", r -> ok(data("bulletin_temporary.json")));
        routes.put("/?method=notice.normal", r -> ok(data("bulletin_normal.json")));
        routes.put("/?ct=index&ac=customerService", r -> ok(data("customer_service.json")));

        routes.put("/pay/order", this::createOrder);
        routes.put("/pay/subscribe_order", this::createOrder);
        routes.put("/pay/go_pay", this::goPay);
        routes.put("/pay/state", this::payState);
        routes.put("/pay/subscribe_state", this::payState);
        routes.put("/pay/purchase", this::purchase);
        routes.put("/pay/subscribe_purchase", this::purchase);
        routes.put("/pay/order_query", this::orderQuery);
        routes.put("/pay/order_status", this::orderStatus);
        routes.put("/pay/order_status_alt", this::orderStatus);

        routes.put("/role/report/", r -> roleReport(r, r.path.substring("/role/report/".length())));
        routes.put("/role/report_basic", r -> roleReport(r, "basic"));
        routes.put("/role/report_simple", this::roleVip);
        routes.put("/ads/event", r -> ok());
        routes.put("/report/record_screen", r -> ok());
        routes.put("/report/notification", r -> ok());
        routes.put("/report/feedback", r -> ok());
        routes.put("/report", r -> ok());

        routes.put("/?method=bindGift.bindGiftState", r -> bindGiftState(r));
        routes.put("/?method=bindGift.bindRewardReceive", this::bindRewardReceive);
        routes.put("/?method=gamActivity.getInfo", this::gamActivity);
        routes.put("/?method=gamActivity.prizeExchange", this::prizeExchange);
        routes.put("/?method=gamActivity.invite", this::invite);
        routes.put("/?method=gamActivity.bindInvitePrize", r -> ok());
        routes.put("/?method=gamActivity.report", r -> ok());
    }

    // ---------------------------------------------------------------------------------------------
    // Users and sessions

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private User newUser(int userType) {
        User user = new User(String.valueOf(nextUser++));
        user.userType = userType;
        users.put(user.userId, user);
        return user;
    }

    /** The user of a session token, or of a guest token (see guestOpenId), or null. */
    private User userOfToken(String token) {
        if (empty(token)) {
            return null;
        }
        String userId = sessions.get(token);
        if (userId == null) {
            userId = logins.get(guestOpenId(token));
        }
        return userId == null ? null : users.get(userId);
    }

    /** The user with this account name, id, bound mail or bound phone, or null. */
    private User userByName(String name) {
        if (empty(name)) {
            return null;
        }
        for (User user : users.values()) {
            if (name.equals(user.userName) || name.equals(user.userId) || name.equals(user.bindMail)
                    || name.equals(user.bindPhone)) {
                return user;
            }
        }
        return null;
    }

    /** The login key of a guest token: Base64 of {"open_id":..,"sign":..} (BaseEntity); its sign is not checked. */
    private static String guestOpenId(String guestToken) {
        String openId;
        try {
            byte[] json = Base64.getDecoder().decode(guestToken.trim());
            openId = new JSONObject(new String(json, StandardCharsets.UTF_8)).optString("open_id", guestToken);
        } catch (IllegalArgumentException | JSONException e) {
            openId = guestToken;
        }
        return "guest:" + openId;
    }

    private static int userTypeOf(String openType) {
        switch (openType == null ? "" : openType) {
            case "facebook": return 2;
            case "google": return 3;
            case "guest": return 4;
            case "twitter": return 5;
            case "wechat": return 6;
            case "amazon": return 7;
            case "naver": return 9;
            default: return 0;
        }
    }

    /** A new session token for the user, and the user info every login answers. */
    private JSONObject login(User user, int userType) {
        user.userType = userType;
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, user.userId);
        return obj("user_id", user.userId, "nick_name", user.nickName, "token", token,
                "user_name", user.userName, "user_type", String.valueOf(user.userType),
                "bind_uid", user.bindUid(), "bind_mail", user.bindMail, "bind_phone", user.bindPhone,
                "bind_gift_cert", user.bindGiftCert, "google_bindurl", "", "facebook_bindurl", "");
    }

    /**
     * A new account with this name and md5 password. With a token of a user who has no account
     * yet, that user (a guest or third-party user) gets the account instead of a new user.
     */
    private String register(String userName, String passwordMd5, String token) {
        if (empty(userName) || empty(passwordMd5)) {
            return fail(102, "Account and password are required");
        }
        if (userByName(userName) != null) {
            return fail(102, "The account already exists");
        }
        User user = userOfToken(token);
        if (user == null || !user.passwordMd5.isEmpty()) {
            user = newUser(1);
        }
        user.userName = userName;
        user.nickName = userName;
        user.passwordMd5 = passwordMd5;
        return ok(login(user, 1));
    }

    private String passwordLogin(String name, String passwordMd5) {
        User user = userByName(name);
        if (user == null || user.passwordMd5.isEmpty() || !user.passwordMd5.equals(passwordMd5)) {
            return fail(102, "Wrong account or password");
        }
        return ok(login(user, 1));
    }

    /** Guest (token = guest token, keyed by its open id) or third-party login (keyed by type and token). */
    private String openLogin(String openType, String token) {
        int userType = userTypeOf(openType);
        if (userType == 0 || empty(token)) {
            return fail(102, "Unknown login type or empty token");
        }
        String key = userType == 4 ? guestOpenId(token) : openType + ":" + token;
        User user = users.get(logins.get(key));
        if (user == null) {
            user = newUser(userType);
            user.nickName = openType + "_" + user.userId;
            if (userType == 4) {
                user.appOpenId = key.substring("guest:".length());
            } else {
                user.opens.put(openType, token);
            }
            logins.put(key, user.userId);
        }
        return ok(login(user, userType));
    }

    /** Joins a third-party login to the user of guest_token (a guest or session token). */
    private String openLoginBinding(Received r) {
        String openType = r.get("open_type");
        String token = r.get("token");
        User user = userOfToken(r.get("guest_token"));
        if (user == null) {
            return fail(101, "Unknown guest");
        }
        String error = joinOpen(user, openType, token);
        return error != null ? error : ok(login(user, userTypeOf(openType)));
    }

    private String joinOpen(User user, String openType, String token) {
        int userType = userTypeOf(openType);
        if (userType == 0 || userType == 4 || empty(token)) {
            return fail(102, "Unknown login type or empty token");
        }
        String key = openType + ":" + token;
        String owner = logins.get(key);
        if (owner != null && !owner.equals(user.userId)) {
            return fail(102, "This " + openType + " login is bound to another user");
        }
        logins.put(key, user.userId);
        user.opens.put(openType, token);
        return null;
    }

    private String tokenRefresh(Received r) {
        String userId = sessions.remove(r.get("token"));
        if (userId == null) {
            return fail(101, "Unknown or expired token");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, userId);
        return ok(obj("token", token));
    }

    // ---------------------------------------------------------------------------------------------
    // Takeover: outer accounts of the logged-in user, a takeover password, imports

    private String connectOuter(Received r) {
        User user = userOfToken(r.get("token"));
        if (user == null) {
            return fail(101, "Unknown or expired token");
        }
        String error = joinOpen(user, r.get("open_type"), r.get("open_token"));
        return error != null ? error : ok();
    }

    private String disconnectOuter(Received r) {
        User user = userOfToken(r.get("token"));
        if (user == null) {
            return fail(101, "Unknown or expired token");
        }
        String token = user.opens.remove(r.get("open_type"));
        if (token == null) {
            return fail(111, "No " + r.get("open_type") + " login is connected");
        }
        logins.remove(r.get("open_type") + ":" + token);
        return ok();
    }

    private String takeOverState(Received r) {
        User user = userOfToken(r.get("token"));
        if (user == null) {
            return fail(101, "Unknown or expired token");
        }
        return ok(obj("takeover_user_name", user.bindUid(), "connect_twitter", user.opens.containsKey("twitter") ? 1 : 0));
    }

    /**
     * The takeover account of the logged-in user: the first call sets the (md5) takeover password
     * and, for a user without an account name, makes the user id its name; later calls check it.
     */
    private String takeOverPassword(Received r) {
        User user = userOfToken(r.get("token"));
        if (user == null) {
            return fail(101, "Unknown or expired token");
        }
        if (r.get("password").isEmpty()) {
            return fail(102, "Password is required");
        }
        if (user.passwordMd5.isEmpty()) {
            user.passwordMd5 = r.get("password");
            if (user.userName.isEmpty()) {
                user.userName = user.userId;
            }
        } else if (!user.passwordMd5.equals(r.get("password"))) {
            return fail(102, "Wrong password");
        }
        return ok(obj("user_name", user.userName, "password", user.passwordMd5));
    }

    /** A login answer plus the user's app open id, which guest logins with it then reach. */
    private String imported(User user, int userType) {
        if (user.appOpenId.isEmpty()) {
            user.appOpenId = "import-" + user.userId;
            logins.put("guest:" + user.appOpenId, user.userId);
        }
        JSONObject data = login(user, userType);
        try {
            data.put("app_open_id", user.appOpenId);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return ok(data);
    }

    private String accountImport(Received r) {
        User user = userByName(r.get("user_name"));
        if (user == null || user.passwordMd5.isEmpty() || !user.passwordMd5.equals(r.get("password"))) {
            return fail(102, "Wrong account or password");
        }
        return imported(user, 1);
    }

    private String outerImport(Received r) {
        User user = users.get(logins.get(r.get("open_type") + ":" + r.get("open_token")));
        if (user == null) {
            return fail(101, "No user has this " + r.get("open_type") + " login");
        }
        return imported(user, userTypeOf(r.get("open_type")));
    }

    // ---------------------------------------------------------------------------------------------
    // Bindings and passwords

    private String newCode(String mailOrPhone) {
        String code = String.valueOf(nextCode++);
        sentCodes.put(mailOrPhone, code);
        System.out.println("code " + code + " sent to " + mailOrPhone);
        return code;
    }

    private String sendBindCode(Received r, String key) {
        User user = userOfToken(r.get("token"));
        String target = r.get(key);
        if (user == null) {
            return fail(101, "Unknown or expired token");
        }
        if (empty(target)) {
            return fail(109, "Nothing to bind");
        }
        User owner = userByName(target);
        if (owner != null && owner != user) {
            return fail(106, "Already bound to another user");
        }
        newCode(target);
        return ok(obj("type", 2004));
    }

    private String checkBindCode(Received r, String key) {
        User user = userOfToken(r.get("token"));
        String target = r.get(key);
        if (user == null) {
            return fail(101, "Unknown or expired token");
        }
        if (empty(target) || r.get("code").isEmpty() || !r.get("code").equals(sentCodes.get(target))) {
            return fail(109, "Wrong code");
        }
        sentCodes.remove(target);
        if ("bind_mail".equals(key)) {
            user.bindMail = target;
        } else {
            user.bindPhone = target;
        }
        if (user.bindGiftCert.isEmpty()) {
            user.bindGiftCert = "cert-" + user.userId;
        }
        String changeToken = UUID.randomUUID().toString().replace("-", "");
        changeTokens.put(changeToken, user.userId);
        return ok(obj("type", 2005, "bind_gift_cert", user.bindGiftCert, "token", changeToken));
    }

    /** Step 1 of a password reset: token = Base64 of {"bind_mail":..,"sign":..}. */
    private String sendPasswordCode(Received r) {
        String mail;
        try {
            byte[] json = Base64.getDecoder().decode(r.get("token").trim());
            mail = new JSONObject(new String(json, StandardCharsets.UTF_8)).optString("bind_mail", "");
        } catch (IllegalArgumentException | JSONException e) {
            mail = r.get("token");
        }
        User user = userByName(mail);
        if (user == null || !mail.equals(user.bindMail)) {
            return fail(110, "This mail is not bound");
        }
        newCode(mail);
        String resetToken = UUID.randomUUID().toString().replace("-", "");
        resetTokens.put(resetToken, mail);
        return ok(obj("type", 2001, "token", resetToken));
    }

    private String checkPasswordCode(Received r) {
        String mail = resetTokens.get(r.get("token"));
        User user = userByName(mail);
        if (user == null) {
            return fail(101, "Unknown or expired token");
        }
        if (r.get("code").isEmpty() || !r.get("code").equals(sentCodes.get(mail))) {
            return fail(109, "Wrong code");
        }
        sentCodes.remove(mail);
        resetTokens.remove(r.get("token"));
        String changeToken = UUID.randomUUID().toString().replace("-", "");
        changeTokens.put(changeToken, user.userId);
        return ok(obj("type", 2002, "token", changeToken, "user_id", user.userId));
    }

    /** Sets the md5 password of the user of a change token; a user without an account name gets the bound mail as one. */
    private String changePassword(Received r) {
        String userId = changeTokens.remove(r.get("token"));
        User user = userId == null ? null : users.get(userId);
        if (user == null) {
            return fail(101, "Unknown or expired token");
        }
        if (r.get("password").isEmpty()) {
            return fail(102, "Password is required");
        }
        user.passwordMd5 = r.get("password");
        if (user.userName.isEmpty()) {
            user.userName = !user.bindMail.isEmpty() ? user.bindMail : user.bindPhone;
        }
        return ok(obj("type", 2003, "user_id", user.userId));
    }

    // ---------------------------------------------------------------------------------------------
    // Orders

    private Order newOrder(Received r, String payType) {
        Order order = new Order(String.valueOf(nextOrder++), r.get("user_id"), payType, new LinkedHashMap<>(r.params));
        orders.put(order.order, order);
        return order;
    }

    private String createOrder(Received r) {
        if (!users.containsKey(r.get("user_id"))) {
            return fail(101, "Unknown user");
        }
        return ok(obj("order", newOrder(r, r.get("pay_type")).order));
    }

    private String goPay(Received r) {
        if (!users.containsKey(r.get("user_id"))) {
            return fail(101, "Unknown user");
        }
        Order order = newOrder(r, "web");
        return ok(obj("pay_url", getBaseUrl() + "pay/web?order=" + order.order));
    }

    private Order order(Received r) {
        return orders.get(r.get("order"));
    }

    /** A pay-state notice: state "1" is the first notice (created -> notified); others are kept. */
    private String payState(Received r) {
        Order order = order(r);
        if (order == null) {
            return fail(104, "Unknown order");
        }
        order.notices.add(r.get("state") + " " + r.get("message"));
        if ("1".equals(r.get("state")) && "created".equals(order.state)) {
            order.state = "notified";
        }
        return ok();
    }

    /** Verifies a store purchase once; a second time answers the state after which the client consumes. */
    private String purchase(Received r) {
        Order order = order(r);
        if (order == null) {
            return fail(104, "Unknown order");
        }
        if ("verified".equals(order.state)) {
            String payType = r.get("pay_type");
            int state = payType.equals("google") ? 107 : payType.equals("onestore") ? 106
                    : payType.equals("amazon") ? 102 : 103;
            return fail(state, "The order was verified already");
        }
        order.state = "verified";
        order.purchaseData = r.get("inapp_purchase_data");
        order.purchaseSignature = r.get("purchase_signature");
        return ok();
    }

    private String orderQuery(Received r) {
        Order order = order(r);
        if (order == null) {
            return fail(104, "Unknown order");
        }
        return ok(obj("third_goods_id", order.params.getOrDefault("third_goods_id", ""),
                "amount", order.params.getOrDefault("money", ""),
                "amount_type", order.params.getOrDefault("money_type", "")));
    }

    private String orderStatus(Received r) {
        Order order = order(r);
        if (order == null) {
            return fail(104, "Unknown order");
        }
        return "verified".equals(order.state) ? ok(obj("order", order.order, "order_state", order.state))
                : fail(105, "The order is " + order.state);
    }

    // ---------------------------------------------------------------------------------------------
    // Role reports

    private String roleReport(Received r, String type) {
        Map<String, String> report = new LinkedHashMap<>(r.params);
        report.put("type", type);
        roleReports.add(report);
        return ok();
    }

    /** State 1 when a verified order was made for this role on this server. */
    private String roleVip(Received r) {
        roleReport(r, "simple");
        for (Order order : orders.values()) {
            if ("verified".equals(order.state) && !r.get("role_id").isEmpty()
                    && r.get("role_id").equals(order.params.get("role_id"))
                    && r.get("server_id").equals(order.params.getOrDefault("server_id", ""))) {
                return ok();
            }
        }
        return fail(108, "The role is not VIP");
    }

    // ---------------------------------------------------------------------------------------------
    // Bind gifts and GAM activity

    private String bindGiftState(Received r) {
        User user = users.get(r.get("user_id"));
        if (user == null) {
            return fail(101, "Unknown user");
        }
        JSONObject data = new JSONObject();
        for (String event : new String[]{"bind_phone", "bind_mail", "bind_uid"}) {
            boolean claimed = user.claimed.contains(event);
            try {
                data.put(event + "_gift_state", claimed ? 2 : 0);
                data.put(event + "_gift_code", claimed ? "GIFT-" + event + "-" + user.userId : "");
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return ok(data);
    }

    private String bindRewardReceive(Received r) {
        User user = users.get(r.get("user_id"));
        if (user == null) {
            return fail(101, "Unknown user");
        }
        String event = r.get("event");
        String bound = event.equals("bind_phone") ? user.bindPhone : event.equals("bind_mail") ? user.bindMail
                : event.equals("bind_uid") ? user.bindUid() : "";
        if (bound.isEmpty() || user.claimed.contains(event)) {
            return fail(103, "No gift to receive for " + event);
        }
        if (!user.bindGiftCert.isEmpty() && !user.bindGiftCert.equals(r.get("bind_gift_cert"))) {
            return fail(103, "Wrong gift certificate");
        }
        if (r.get("server_id").isEmpty() || r.get("role_id").isEmpty()) {
            return fail(2006, "Enter the game with a role first");
        }
        user.claimed.add(event);
        return bindGiftState(r);
    }

    /** The fixed activity data with this user's claimed items and invite codes. */
    private String gamActivity(Received r) {
        User user = users.get(r.get("user_id"));
        JSONObject data = data("gam_activity.json");
        try {
            for (String event : new String[]{"like", "share", "invite", "fivestar"}) {
                JSONArray list = data.getJSONObject(event + "_event").getJSONArray("list");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    if (user != null && user.claimed.contains(item.getString("item_event_id"))) {
                        item.put("item_event_state", 2);
                        item.put("item_event_gift_code", "GIFT-" + item.getString("item_event_id") + "-" + user.userId);
                    }
                }
            }
            data.put("invite_code", user == null ? "" : "INV" + user.userId);
            data.put("invited_code", user == null ? "" : user.invitedCode);
        } catch (JSONException e) {
            throw new IllegalStateException("Bad data file gam_activity.json", e);
        }
        return ok(data);
    }

    private String prizeExchange(Received r) {
        User user = users.get(r.get("user_id"));
        if (user == null) {
            return fail(101, "Unknown user");
        }
        String event = r.get("event");
        try {
            JSONObject data = new JSONObject(gamActivity(r)).getJSONObject("data");
            JSONObject block = data.optJSONObject(event + "_event");
            JSONArray list = block == null ? new JSONArray() : block.getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                if (!item.getString("item_event_id").equals(r.get("event_id"))) {
                    continue;
                }
                if (item.getInt("item_event_state") != 1 || !item.getString("item_event_cert").equals(r.get("event_cert"))) {
                    return fail(103, "The prize cannot be claimed");
                }
                user.claimed.add(item.getString("item_event_id"));
                item.put("item_event_state", 2);
                item.put("item_event_gift_code", "GIFT-" + item.getString("item_event_id") + "-" + user.userId);
                item.put("event", event);
                return ok(item);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return fail(103, "No such prize");
    }

    private String invite(Received r) {
        User user = users.get(r.get("user_id"));
        String code = r.get("invite_code");
        if (user == null) {
            return fail(101, "Unknown user");
        }
        if (!code.startsWith("INV") || !users.containsKey(code.substring(3)) || code.equals("INV" + user.userId)) {
            return fail(109, "Wrong invite code");
        }
        user.invitedCode = code;
        return ok();
    }
}
