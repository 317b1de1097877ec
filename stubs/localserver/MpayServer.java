/*
 * Stand-in for the mpay account server (a sign-in service, not rebuilt): a local server on
 * 127.0.0.1 that answers the calls the SDK's jobs make, from what they send and what it keeps in
 * memory: devices and their keys, guest, named (password) and mobile accounts with their tokens, SMS codes, the
 * game's login settings, realname checks and orders. Orders are never paid here. Tests point the
 * SDK at it with ServerAddress.setApiPrefix(server.url()).
 */
package localserver;


import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class MpayServer {
    /** An account of the server: its id, login type (1 named, 2 guest, 7 mobile), password, token and realname. */
    public static class User {
        public final String id;
        public final int loginType;
        public final String mobile;
        public String password;
        public String token;
        public boolean realnameVerified;
        /** The real name and id number the account set (netease2: face checks against them). */
        public String realname;
        public String idNum;

        User(String id, int loginType, String mobile) {
            this.id = id;
            this.loginType = loginType;
            this.mobile = mobile;
        }
    }

    public final LocalServer server;
    public final Map<String, byte[]> deviceKeys = new ConcurrentHashMap<>();
    public final Map<String, User> users = new ConcurrentHashMap<>();
    /** guest udid or mobile number -> user id */
    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    /** mobile number -> the SMS code last sent to it */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** ticket of a verified mobile number -> the number */
    private final Map<String, String> tickets = new ConcurrentHashMap<>();
    /** The login types the game's login rules offer, in order; a test may change them. */
    public final java.util.List<Integer> entrances = new java.util.concurrent.CopyOnWriteArrayList<>(new Integer[]{2, 7});
    /** Whether /login_rules puts every entrance on the one list page (else a mobile entrance's page comes first). */
    public volatile boolean singlePage = true;
    private final SecureRandom random = new SecureRandom();

    private static final Pattern DEVICES = Pattern.compile("/mpay/games/([^/]+)/devices");
    private static final Pattern GUEST = Pattern.compile("/mpay/games/([^/]+)/devices/([^/]+)/users/by_guest");
    private static final Pattern CREATE = Pattern.compile("/mpay/games/([^/]+)/devices/([^/]+)/users");
    private static final Pattern BY_PASSWORD = Pattern.compile("/mpay/games/([^/]+)/devices/([^/]+)/users/by_password");
    private static final Pattern BY_TOKEN = Pattern.compile("/mpay/games/([^/]+)/devices/([^/]+)/users/([^/]+)/by_token");
    private static final Pattern LOGOUT = Pattern.compile("/mpay/games/([^/]+)/devices/([^/]+)/users/([^/]+)/logout");
    private static final Pattern ORDER = Pattern.compile("/mpay/games/([^/]+)/orders/([^/.]+)(\\.json|/init)");
    private static final Pattern EPAY = Pattern.compile("/mpay/games/([^/]+)/orders/([^/.]+)/payments/epay");

    public MpayServer() throws Exception {
        server = new LocalServer();
        server.on("/mpay/", this::answer);
        // ui3: a mobile login that goes on with an account related to the number
        server.on("/mpay/api/users/login/captcha", this::relatedLogin);
    }

    public String url() {
        return server.url();
    }

    public void stop() {
        server.stop();
    }

    private LocalServer.Response answer(LocalServer.Request request) throws Exception {
        String path = request.path;
        Map<String, String> params = request.params;
        Matcher m;
        if ((m = GUEST.matcher(path)).matches()) {
            // a guest without a udid of its own is the guest of the device
            JSONObject sent = decrypt(m.group(2), params.get("params"));
            return login(accountOf("guest:" + sent.optString("udid", m.group(2)), 2, null));
        } else if ((m = CREATE.matcher(path)).matches()) {
            JSONObject sent = decrypt(m.group(2), params.get("params"));
            String name = sent.optString("username");
            if (name.isEmpty() || accounts.containsKey("name:" + name)) {
                return error(400, 1341, "the account exists");
            }
            User user = accountOf("name:" + name, 1, null);
            user.password = sent.optString("password");
            return login(user);
        } else if ((m = BY_PASSWORD.matcher(path)).matches()) {
            String id = accounts.get("name:" + params.get("username"));
            User user = id == null ? null : users.get(id);
            if (user == null || !user.password.equals(params.get("password"))) {
                return error(400, 1342, "wrong account or password");
            }
            return login(user);
        } else if ((m = BY_TOKEN.matcher(path)).matches()) {
            User user = users.get(m.group(3));
            if (user == null || !params.get("token").equals(user.token)) {
                return error(401, 1301, "login expired");
            }
            return login(user);
        } else if ((m = LOGOUT.matcher(path)).matches()) {
            JSONObject sent = decrypt(m.group(2), params.get("params"));
            User user = users.get(m.group(3));
            if (user != null && sent.getString("token").equals(user.token)) {
                user.token = null;
            }
            return ok(new JSONObject());
        } else if (DEVICES.matcher(path).matches()) {
            String id = UUID.randomUUID().toString();
            byte[] key = new byte[16];
            random.nextBytes(key);
            deviceKeys.put(id, key);
            return ok(new JSONObject().put("device", new JSONObject().put("id", id).put("key", Base64.getEncoder().encodeToString(key))));
        } else if (path.endsWith("/api/users/login/mobile2/send_verify_sms")) {
            sendSms(params.get("mobile_num"));
            return ok(new JSONObject());
        } else if (path.endsWith("/api/users/login/mobile/get_sms2")) {
            sendSms(params.get("user_id"));
            return ok(new JSONObject());
        } else if (path.endsWith("/api/users/login/mobile2/info")) {
            return ok(new JSONObject().put("registered", accounts.containsKey("mobile:" + params.getOrDefault("mobile_num", "")))
                    .put("reg_agreement", url() + "/pages/reg_agreement").put("privacy_agreement", url() + "/pages/privacy_agreement")
                    .put("allow_methods", new org.json.JSONArray().put(1).put(2)));
        } else if (path.endsWith("/api/users/login/mobile/check")) {
            String mobile = params.getOrDefault("mobile", "");
            return ok(new JSONObject().put("registered", accounts.containsKey("mobile:" + mobile)).put("force_sms", false)
                    .put("prefer_sms", true).put("direct_login", false).put("need_verify", false)
                    .put("masked_mobile", mobile.length() < 7 ? mobile : mobile.substring(0, 3) + "****" + mobile.substring(7)));
        } else if (path.endsWith("/api/users/login/mobile/verify_sms")) {
            String mobile = params.get("mobile");
            String code = smsCodes.remove(mobile);
            if (code == null || !code.equals(params.get("smscode"))) {
                return error(400, 1440, "wrong SMS code");
            }
            String ticket = UUID.randomUUID().toString();
            tickets.put(ticket, mobile);
            return ok(new JSONObject().put("ticket", ticket).put("related_accounts", relatedAccounts(mobile)));
        } else if (path.endsWith("/api/users/login/account")) {
            String mobile = tickets.remove(params.getOrDefault("ticket", ""));
            if (mobile == null || !mobile.equals(params.get("account"))) {
                return error(400, 1441, "invalid ticket");
            }
            return login(accountOf("mobile:" + mobile, 7, mobile));
        } else if (path.endsWith("/api/users/login/mobile2/login_by_sms")) {
            String mobile = params.get("mobile_num");
            String code = smsCodes.remove(mobile);
            if (code == null || !code.equals(params.get("sms_code"))) {
                return error(400, 1440, "wrong SMS code");
            }
            return login(accountOf("mobile:" + mobile, 7, mobile));
        } else if (path.endsWith("/api/users/realname/verify")) {
            User user = users.get(params.get("user_id"));
            if (user == null || user.token == null || !user.token.equals(params.get("token"))) {
                return error(401, 1301, "login expired");
            }
            String idNum = params.getOrDefault("id_num", "");
            if (!idNum.matches("\\d{17}[\\dXx]")) {
                return error(400, 1430, "invalid id number").withInvalidField("id_num");
            }
            user.realnameVerified = true;
            user.realname = params.get("realname");
            user.idNum = idNum;
            int age = java.time.Year.now().getValue() - Integer.parseInt(idNum.substring(6, 10));
            return ok(new JSONObject().put("realname_type", "id_card").put("need_aas", age < 18));
        } else if ((m = ORDER.matcher(path)).matches()) {
            JSONObject order = new JSONObject().put("id", m.group(2)).put("status", 2).put("reason", "unpaid")
                    .put("name", "order " + m.group(2)).put("price", params.getOrDefault("price", "6.00"));
            return ok(new JSONObject().put("order", order).put("pay_channels", new org.json.JSONArray()
                    .put(new JSONObject().put("key", "epay").put("name", "Bank card").put("enabled", true))
                    .put(new JSONObject().put("key", "alipay").put("name", "Alipay").put("enabled", true))));
        } else if ((m = EPAY.matcher(path)).matches()) {
            // The epay cashier pays the order in the SDK (no page url): it gets the order and the account level.
            return ok(new JSONObject().put("order_id", m.group(2)).put("level", 1));
        } else if (path.matches("/mpay/games/[^/]+/login_rules")) {
            return ok(new JSONObject().put("valid_until", System.currentTimeMillis() + 3600_000L)
                    .put("entrances", entrancesJson()).put("single_page", singlePage));
        } else if (path.matches("/mpay/games/[^/]+/login_config")) {
            return ok(new JSONObject().put("expire_time", System.currentTimeMillis() + 3600_000L)
                    .put("server_time", System.currentTimeMillis()).put("guest_login", true).put("mobile_login", true).put("login_flags", loginFlags));
        } else if (path.endsWith("/api/common_config")) {
            return ok(new JSONObject().put("version", 1).put("polling_interval", 1000).put("polling_timeout", 5000)
                    .put("webview_white_list", new org.json.JSONArray().put(url().replaceFirst("^https?://", "")))
                    .put("jump_url_prefixes", new org.json.JSONArray().put("https://outside.example/")));
        } else if (path.endsWith("/api/web_links")) {
            return ok(new JSONObject().put("url", url() + "/pages/" + params.get("kind")));
        }
        // netease2: face checks and the mobile link guide
        if (path.endsWith("/api/users/realname/get_face_token")) {
            return faceToken(params);
        } else if (path.endsWith("/api/users/login/mobile/guide")) {
            return mobileGuide(params);
        } else if ((m = PAY_INFO.matcher(path)).matches()) {
            User user = users.get(m.group(1));
            if (user == null || user.token == null || !user.token.equals(params.get("token"))) {
                return error(401, 1301, "login expired");
            }
            // realname_required: the account meets the real-name requirement (its real name is set)
            return ok(new JSONObject().put("user", new JSONObject().put("realname_verify", user.realnameVerified)
                    .put("realname_required", user.realnameVerified)));
        }
        return error(404, 1404, "no such call: " + path);
    }

    // netease2: an account's realname state (the real-name dialog asks it first)
    private static final Pattern PAY_INFO = Pattern.compile("/mpay/games/[^/]+/users/([^/]+)/pay_info");
    // netease2: the certification service that issues face tokens; a test sets it.
    public FaceServer faces;
    /** netease2: the guide an account without a phone gets at login: 1 one it may skip (once a day), 2 forced. */
    public int mobileGuideType = 1;

    // ui3: the views' settings
    /** The game's login flags (bit 1: the saved accounts as a list); a test sets them. */
    public volatile int loginFlags;
    /** Login types that the rules list but close (their accounts are reached through a bound number); a test sets them. */
    public final java.util.Set<Integer> closedEntrances = ConcurrentHashMap.newKeySet();

    /** An account with a name (and password) that the user bound to the mobile number: related to the number. */
    public User relatedAccount(String name, String mobile) {
        User user = accountOf("name:" + name, 1, mobile);
        user.password = "";
        return user;
    }

    /** The accounts other than the number's own that are bound to the number, as a mobile login lists them. */
    private org.json.JSONArray relatedAccounts(String mobile) throws Exception {
        org.json.JSONArray list = new org.json.JSONArray();
        for (Map.Entry<String, String> account : accounts.entrySet()) {
            User user = users.get(account.getValue());
            if (user.loginType != 7 && mobile.equals(user.mobile)) {
                list.put(new JSONObject().put("username", account.getKey().substring(5)).put("login_type", user.loginType)
                        .put("relation_id", user.id));
            }
        }
        return list;
    }

    /** The number's SMS ticket (password) logs in the related account it names (captcha), or the number's own. */
    private LocalServer.Response relatedLogin(LocalServer.Request request) throws Exception {
        String mobile = request.params.getOrDefault("account", "");
        if (!mobile.equals(tickets.remove(request.params.getOrDefault("password", "")))) {
            return error(400, 1441, "invalid ticket");
        }
        String id = accounts.get("name:" + request.params.getOrDefault("captcha", ""));
        User related = id == null ? null : users.get(id);
        return login(related != null && mobile.equals(related.mobile) ? related : accountOf("mobile:" + mobile, 7, mobile));
    }

    /** A logged-in account's user, else null. */
    private User session(Map<String, String> params) {
        User user = users.get(params.getOrDefault("user_id", ""));
        return user == null || user.token == null || !user.token.equals(params.get("token")) ? null : user;
    }

    /**
     * netease2: a face token for the person of a face check: the account's own real name (scene on_verify), else the
     * name and id number the game gives, which must agree (a name with an id number whose check digit is right).
     */
    private LocalServer.Response faceToken(Map<String, String> params) throws Exception {
        User user = session(params);
        if (user == null) {
            return error(401, 1301, "login expired");
        }
        boolean own = "on_verify".equals(params.get("scene"));
        String realname = own ? user.realname : params.get("realname");
        String idNum = own ? user.idNum : params.getOrDefault("id_num", "");
        if (realname == null || realname.isEmpty()) {
            return error(400, 1450, "no real name");
        }
        if (!FaceServer.idNumberValid(idNum)) {
            return error(400, 1451, "the name and id number do not agree");
        }
        return ok(new JSONObject().put("face_token", faces.issueToken(realname, idNum)));
    }

    /** netease2: the phone guide of a login: for an account without a phone, unless a skippable one was shown today. */
    private LocalServer.Response mobileGuide(Map<String, String> params) throws Exception {
        User user = session(params);
        if (user == null) {
            return error(401, 1301, "login expired");
        }
        long now = System.currentTimeMillis();
        boolean guide = user.mobile == null && (mobileGuideType == 2
                || now - Long.parseLong(params.getOrDefault("last_guide_timestamp", "0")) > 24 * 3600_000L);
        return ok(new JSONObject().put("id", user.id).put("guide_type", guide ? mobileGuideType : 0).put("guide_timestamp", now)
                .put("skip_time", 3).put("url", url() + "/pages/mobile_guide"));
    }

    private void sendSms(String mobile) {
        smsCodes.put(mobile, String.format("%06d", random.nextInt(1000000)));
    }

    private org.json.JSONArray entrancesJson() throws Exception {
        org.json.JSONArray list = new org.json.JSONArray();
        for (int type : entrances) {
            list.put(new JSONObject().put("type", type).put("enabled", !closedEntrances.contains(type)));
        }
        return list;
    }

    private User accountOf(String account, int loginType, String mobile) {
        String id = accounts.computeIfAbsent(account, a -> UUID.randomUUID().toString().replace("-", ""));
        return users.computeIfAbsent(id, i -> new User(i, loginType, mobile));
    }

    private LocalServer.Response login(User user) throws Exception {
        user.token = UUID.randomUUID().toString();
        JSONObject json = new JSONObject().put("id", user.id).put("token", user.token).put("login_type", user.loginType)
                .put("is_guest", user.loginType == 2).put("realname_verify", user.realnameVerified)
                .put("login_time", System.currentTimeMillis());
        if (user.mobile != null) {
            json.put("mobile", user.mobile);
        }
        json.put("nickname", user.loginType == 2 ? "Guest " + user.id.substring(0, 4)
                : user.mobile != null ? user.mobile.substring(0, 3) + "****" + user.mobile.substring(7)
                : accounts.entrySet().stream().filter(e -> e.getValue().equals(user.id)).map(e -> e.getKey().substring(5)).findFirst().orElse(""));
        return ok(new JSONObject().put("user", json));
    }

    private JSONObject decrypt(String deviceId, String params) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(deviceKeys.get(deviceId), "AES"));
        return new JSONObject(new String(cipher.doFinal(Base64.getDecoder().decode(params.replaceAll("\\s", ""))), "UTF-8"));
    }

    private static LocalServer.Response ok(JSONObject json) {
        return LocalServer.Response.json(200, json.toString());
    }

    private static ErrorResponse error(int status, int code, String reason) throws Exception {
        return new ErrorResponse(status, new JSONObject().put("code", code).put("reason", reason));
    }

    /** An error answer: {"code": n, "reason": "..."} and, for a rejected form field, invalid_field. */
    private static class ErrorResponse extends LocalServer.Response {
        private final JSONObject json;

        ErrorResponse(int status, JSONObject json) {
            super(status, "application/json; charset=utf-8", json.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
            this.json = json;
        }

        LocalServer.Response withInvalidField(String field) throws Exception {
            return LocalServer.Response.json(status, json.put("invalid_field", field).toString());
        }
    }
}
