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
        /** The real name and id number the account set (face checks against them). */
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

    public MpayServer() throws Exception {
        server = new LocalServer();
        server.on("/mpay/", this::answer);
        accountContexts();
        // the login screen's other routes
        server.on("/mpay/api/users/login/masked", this::maskedLogin);
        server.on("/mpay/api/users/login/token/verify", this::ticketOfToken);
        server.on("/mpay/api/users/login/ticket", this::ticketLogin);
        server.on("/mpay/api/users/login/mobile/verify_one_click", this::verifyOneClick);
        server.on("/mpay/api/qrcode/", this::qrCode);
        server.on("/mpay/api/qrcode/contract/", this::answer); // signing a pay contract by QR code
        server.on("/mpay/api/users/login/qrcode/exchange_token", this::qrLogin);
        // a mobile login that goes on with an account related to the number
        server.on("/mpay/api/users/login/captcha", this::relatedLogin);
        server.on("/mpay/api/users/login/mobile/set_pwd", this::setPassword);
        // the DaShen app's login
        server.on("/mpay/api/users/login/urs_preauth_token", r -> ok(new JSONObject().put("access_token", daShenCode())));
        server.on("/mpay/api/users/login/urs_token_login", this::daShenLogin);
        // the registration page, a message's page of the mailbox
        server.on("/mpay/register2", this::registerPage);
        server.on("/api/mailbox/messages/", this::messagePage);
        // the H5 (game_auth) login's calls; a URS ticket of an account for another product
        server.on("/mpay/api/qrcode/web_login", this::h5Code);
        server.on("/mpay/api/qrcode/channel_login", this::h5Login);
        server.on("/mpay/api/users/get_urs_ticket_by_token", this::ursTicketOfToken);
        // binding a bank card through epay
        server.on("/mpay/api/users/epay_bind_card", this::epayBindCard);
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
        // the epay channel's web pay page (when a test sets epayPage): the epay payment answers its link
        if (epayPage && path.matches("/mpay/games/[^/]+/orders/[^/.]+/payments/epay")) {
            User payer = users.get(params.getOrDefault("id", ""));
            if (payer == null || !params.get("token").equals(payer.token)) {
                return error(401, 1301, "login expired");
            }
            String orderId = path.split("/")[5];
            return ok(new JSONObject().put("order_id", orderId).put("name", url() + "/mpay/pay2/pages/epay?order=" + orderId));
        }
        LocalServer.Response payAnswer = payAnswer(request);
        if (payAnswer != null) {
            return payAnswer;
        }
        Matcher m;
        if ((m = GUEST.matcher(path)).matches()) {
            // a guest without a udid of its own is the guest of the device
            JSONObject sent = decrypt(m.group(2), params.get("params"));
            return login(accountOf("guest:" + sent.optString("udid", m.group(2)), 2, null));
        } else if ((m = CREATE.matcher(path)).matches()) {
            JSONObject sent = decrypt(m.group(2), params.get("params"));
            // a mail (URS) account logs in with its password; one the server has not seen yet is made with it
            String name = sent.optString("username");
            User user = name.isEmpty() ? null : boundGuest(sent, "name:" + name, 1);
            if (user == null && sent.has("bind_user_id")) {
                return error(400, 1341, "the account exists or the guest is not logged in");
            }
            user = user != null || name.isEmpty() ? user : accountOf("name:" + name, 1, null);
            if (user != null && user.password == null) {
                user.password = sent.optString("password");
            }
            if (user == null || !user.password.equals(sent.optString("password"))) {
                return error(400, 1342, "wrong account or password");
            }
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
            // the account of a number that passed the SMS check of its login (the code sent for its id)
            User checked = users.get(accounts.getOrDefault("mobile:" + params.getOrDefault("account", ""), ""));
            if (checked != null && params.getOrDefault("password", "").equals(smsCodes.remove(checked.id))) {
                return login(checked);
            }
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
        } else if (path.endsWith("/api/users/realname/verify") || path.endsWith("/api/users/realname/update_by_token")) {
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
        } else if (path.matches("/mpay/games/[^/]+/login_rules")) {
            return ok(new JSONObject().put("valid_until", System.currentTimeMillis() + 3600_000L)
                    .put("entrances", entrancesJson()).put("single_page", singlePage)
                    // a login's platform choice, when a test asks for it
                    .put("force_select_platform", forceSelectPlatform));
        } else if (path.matches("/mpay/games/[^/]+/login_config")) {
            return ok(new JSONObject().put("expire_time", System.currentTimeMillis() + 3600_000L)
                    .put("aas_status", aasStatus).put("aas_rollback", aasRollback) // the anti-addiction engine
                    .put("server_time", System.currentTimeMillis()).put("guest_login", true).put("mobile_login", true)
                    .put("restore_enabled", restoreEnabled).put("snsapi_mobile_upload_days", snsapiMobileUploadDays)
                    .put("pay_style", pay.payStyle).put("pay_style_v2", pay.payStyleV2).put("login_flags", loginFlags)
                    .put("exit_limit", pay.exitLimit) // how often a day leaving a checkstand asks first
                    .put("h5_checkstand_config", pay.h5Checkstand) // whether the game's orders are paid at the H5 cashier
                    .put("age_tips_enabled", ageRating != null).put("age_tips_image", ageRating).put("age_tips_link", url() + "/pages/age_rating"));
        } else if (path.endsWith("/api/common_config")) {
            return ok(new JSONObject().put("version", 1).put("polling_interval", 1).put("polling_timeout", 60)
                    .put("webview_white_list", new org.json.JSONArray().put(url().replaceFirst("^https?://", "")))
                    .put("jump_url_prefixes", new org.json.JSONArray().put("https://outside.example/"))
                    .put("service_mailbox", url() + "/mailbox").put("deposit", new JSONObject(pay.deposit.toString()).put("ecard_enabled", !pay.ecards.isEmpty()))
                    .put("one_pass", onePassTerms())
                    // the login pages' appeal pages, of a mail (URS) account and of a mobile one
                    .put("service_urs_appeal", url() + "/pages/urs_appeal").put("service_yd_appeal", url() + "/pages/yd_appeal"));
        } else if (path.endsWith("/api/web_links")) {
            // a link the page names is opened as it is; else the server's page of the kind (an outgoing link: of its key)
            return ok(new JSONObject().put("url", params.getOrDefault("url", url() + "/pages/" + params.getOrDefault("outgoing", params.get("kind")))));
        }
        if (path.matches("/mpay/games/[^/]+/devices/[^/]+/users/by_urs_cookie")) {
            return ursCookieLogin(path.split("/")[5], params);
        }
        // face checks and the mobile link guide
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
                    .put("realname_required", user.realnameVerified)
                    // the related login (login by the bound phone), when asked for
                    .putOpt("related_login", params.getOrDefault("fields", "").contains("related_login")
                            ? (Object) (relatedLogin.getOrDefault(user.id, 0) == 1) : null)));
        }
        return error(404, 1404, "no such call: " + path);
    }

    // a saved or typed account (a mobile number or an account name) with its password, sent in Base64
    private LocalServer.Response maskedLogin(LocalServer.Request request) throws Exception {
        String account = request.params.getOrDefault("account", "");
        String id = accounts.getOrDefault("mobile:" + account, accounts.get("name:" + account));
        User user = id == null ? null : users.get(id);
        String password = new String(Base64.getDecoder().decode(request.params.getOrDefault("password", "")), "UTF-8");
        if (user == null || user.password == null || !user.password.equals(password)) {
            return error(400, 1342, "wrong account or password");
        }
        return login(user);
    }

    // the carrier one-pass login: the carriers' service (a test sets it) tells the number of an access token
    public CarrierServer carrier;

    /** The carriers' terms that a one-pass login agrees to, by the carrier's key. */
    private JSONObject onePassTerms() throws Exception {
        JSONObject terms = new JSONObject();
        for (String key : new String[]{"ct", "cm", "cu"}) {
            terms.put(key, new JSONObject().put("title", "Terms " + key).put("url", url() + "/pages/one_pass_" + key));
        }
        return terms;
    }

    private LocalServer.Response verifyOneClick(LocalServer.Request request) throws Exception {
        String mobile = carrier == null ? null : carrier.phoneOf(request.params.get("access_token"));
        if (mobile == null) {
            return error(400, 1443, "one-pass token refused");
        }
        String ticket = UUID.randomUUID().toString();
        tickets.put(ticket, mobile);
        return ok(new JSONObject().put("ticket", ticket).put("mobile", mobile).put("registered", accounts.containsKey("mobile:" + mobile))
                .put("related_accounts", relatedAccounts(mobile)));
    }

    /**
     * A guest's bind (the request names the logged-in guest): the guest, under its own id, becomes the new
     * account it binds; null when nothing is bound (no guest named, the guest not logged in, or the account exists).
     */
    private User boundGuest(JSONObject sent, String account, int loginType) {
        User guest = users.get(sent.optString("bind_user_id"));
        if (guest == null || guest.loginType != 2 || guest.token == null || !guest.token.equals(sent.optString("bind_token"))
                || accounts.containsKey(account)) {
            return null;
        }
        User bound = new User(guest.id, loginType, null);
        users.put(guest.id, bound);
        accounts.put(account, guest.id);
        return bound;
    }

    // the QR login: a code that this device shows, which a logged-in device scans and confirms
    /** The login QR codes: uuid -> the user who confirmed it, "" while none has */
    public final Map<String, String> qrCodes = new ConcurrentHashMap<>();

    /** What the scan of a code does on a device where the user is logged in: the user confirms the login. */
    public void confirmQrLogin(String uuid, String userId) {
        qrCodes.replace(uuid, "", userId);
    }

    private LocalServer.Response qrCode(LocalServer.Request request) throws Exception {
        String uuid = request.params.getOrDefault("uuid", "");
        if (request.path.endsWith("/create_login")) {
            uuid = UUID.randomUUID().toString();
            qrCodes.put(uuid, "");
            return ok(new JSONObject().put("uuid", uuid).put("query_interval", 2).put("scanner_guide_text", "Scan it where you are logged in"));
        } else if (!request.path.endsWith("/query") || !qrCodes.containsKey(uuid)) {
            return error(404, 1404, "no such QR code");
        }
        String by = qrCodes.get(uuid);
        if (by.isEmpty()) {
            return ok(new JSONObject().put("qrcode", new JSONObject().put("status", 0)));
        }
        qrCodes.remove(uuid);
        String code = UUID.randomUUID().toString();
        loginTickets.put(code, by);
        return ok(new JSONObject().put("qrcode", new JSONObject().put("status", 2))
                .put("login_info", new JSONObject().put("code", code).put("src_client_type", 1).put("login_channel", "netease")));
    }

    /** The code of a confirmed QR code, sent encrypted with the device's key, logs its user in (once). */
    private LocalServer.Response qrLogin(LocalServer.Request request) throws Exception {
        String device = request.params.getOrDefault("device_id", "");
        String id = deviceKeys.containsKey(device) ? ticketLogin(decryptText(device, request.params.getOrDefault("encrypt_code", ""))) : null;
        return id == null ? error(400, 1441, "invalid ticket") : login(users.get(id));
    }

    // a URS login session (a cookie) that a cloud-game host holds for its user, and its login here
    /** URS cookie -> user id */
    private final Map<String, String> ursCookies = new ConcurrentHashMap<>();

    /** The URS session of a user who logged in to URS elsewhere (in a cloud-game host, say). */
    public String ursCookieOf(String userId) {
        String cookie = UUID.randomUUID().toString();
        ursCookies.put(cookie, userId);
        return cookie;
    }

    private LocalServer.Response ursCookieLogin(String device, Map<String, String> params) throws Exception {
        JSONObject sent = deviceKeys.containsKey(device) ? decrypt(device, params.get("params")) : new JSONObject();
        String id = ursCookies.get(sent.optString("urs_cookie"));
        if (id == null || sent.optString("signature").isEmpty() || sent.optString("user_ip").isEmpty()) {
            return error(400, 1441, "invalid URS session");
        }
        return login(users.get(id));
    }

    /** The users whose next login asks them to set up their account's security (a check other than SMS). */
    public final java.util.Set<String> securityPrompts = ConcurrentHashMap.newKeySet();

    // one-use login tickets: an account's token gives one (for an outside app), a ticket logs its account in
    /** ticket -> user id */
    private final Map<String, String> loginTickets = new ConcurrentHashMap<>();

    /** A ticket of the user's account, as another app or the web that the user logged in to is given one. */
    public String ticketOf(String userId) {
        String ticket = UUID.randomUUID().toString();
        loginTickets.put(ticket, userId);
        return ticket;
    }

    /** A mobile account with a password, as the user made it elsewhere. */
    public User mobileAccount(String mobile, String password) {
        User user = accountOf("mobile:" + mobile, 7, mobile);
        user.password = password;
        return user;
    }

    /** A mail (URS) account with a password, as the user made it elsewhere. */
    public User mailAccount(String mail, String password) {
        User user = accountOf("name:" + mail, 1, null);
        user.password = password;
        return user;
    }

    /**
     * The answer a web login page (Apple, KK, NetEase OAuth) hands the SDK once the user has signed in there: the
     * login of that channel's user (one account each), as the page's bridge call onUserLogin carries it.
     */
    public String webLogin(int loginType, String channelUser) throws Exception {
        return new String(login(accountOf(String.format("web%02d:", loginType) + channelUser, loginType, null)).body, "UTF-8");
    }

    private LocalServer.Response ticketOfToken(LocalServer.Request request) throws Exception {
        User user = session(request.params);
        return user == null ? error(401, 1301, "login expired") : ok(new JSONObject().put("ticket", ticketOf(user.id)));
    }

    /** The account a ticket logs in (once), or null. */
    public String ticketLogin(String ticket) {
        String id = ticket == null ? null : loginTickets.remove(ticket);
        return id != null && users.containsKey(id) ? id : null;
    }

    private LocalServer.Response ticketLogin(LocalServer.Request request) throws Exception {
        String id = ticketLogin(request.params.get("ticket"));
        return id == null ? error(400, 1441, "invalid ticket") : login(users.get(id));
    }

    // ---- the pay calls. Billing is not rebuilt: every order is unpaid (status 2, still being paid)
    // unless a test's own call puts it in pay.paidOrders.

    /** What the pay calls answer; a test changes it (new PaySettings() holds the defaults). */
    public static class PaySettings {
        /** The account's checkstand, in the login config: pay_style 3 or 4 the third, else pay_style_v2 the second. */
        public int payStyle;
        public boolean payStyleV2;
        /** The login config's h5_checkstand_config: the game's orders are paid at the H5 cashier (1). */
        public int h5Checkstand;
        /** The orders a test has paid. */
        public final java.util.Set<String> paidOrders = ConcurrentHashMap.newKeySet();
        /** The channels an order may be paid with (pay_methods), in order. */
        public org.json.JSONArray payMethods = new org.json.JSONArray().put(channel("epay", "Bank card")).put(channel("alipay", "Alipay"));
        /** More fields of the order (pay_type, discount_price, ...) and of the order's answer (default_pay_method, ...). */
        public final JSONObject order = new JSONObject();
        public final JSONObject orderAnswer = new JSONObject().put("default_show_size", 3);
        /** The deposit amounts (point_list, in points of 0.1 yuan) and whether e-cards may be used (ecard_enabled). */
        public final JSONObject deposit = new JSONObject().put("point_list", new org.json.JSONArray().put(60).put(300));
        /** More entries of the user centre (key, title): the pay pages it opens. */
        public final org.json.JSONArray userCentreEntries = new org.json.JSONArray();
        /** The accounts' signed pay contracts (user_sign_types: sign_type, sign_type_name) and the ways to sign one. */
        public org.json.JSONArray contracts = new org.json.JSONArray();
        public org.json.JSONArray signMethods = new org.json.JSONArray();
        /** The e-cards that a test has issued (number -> password and points); a deposit with one uses it up. */
        public final Map<String, String[]> ecards = new ConcurrentHashMap<>();
        /** The e-card balance in points before the deposits that the test has paid. */
        public int ecardBalance;
        /** How many times a day leaving a checkstand asks the account first (0: never). */
        public int exitLimit;

        public PaySettings() throws org.json.JSONException {
        }

        public static JSONObject channel(String key, String name) {
            try {
                return new JSONObject().put("key", key).put("name", name).put("enabled", true).put("description", "").put("icon_url", "");
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public volatile PaySettings pay = new PaySettings();

    private static final Pattern ORDER = Pattern.compile("/mpay/games/([^/]+)/orders/([^/.]+)(\\.json|/init)");
    private static final Pattern PAYMENT = Pattern.compile("/mpay/games/([^/]+)/orders/([^/.]+)/payments(/[a-z_/]+)?");
    private static final Pattern DEPOSIT = Pattern.compile("/mpay/games/([^/]+)/deposit/orders");
    private static final Pattern ONE_STEP = Pattern.compile("/mpay/api/payments/one_step_payment/games/([^/]+)/orders/([^/.]+)/pay");

    private LocalServer.Response payAnswer(LocalServer.Request request) throws Exception {
        Map<String, String> params = request.params;
        Matcher m;
        if ((m = ORDER.matcher(request.path)).matches()) {
            // the order of a logged-in account
            if (users.values().stream().noneMatch(u -> u.token != null && u.token.equals(params.get("token")))) {
                return error(401, 1301, "login expired");
            }
            return ok(new JSONObject(pay.orderAnswer.toString()).put("order", order(m.group(2))).put("pay_methods", payMethods()));
        } else if (DEPOSIT.matcher(request.path).matches()) {
            // a deposit order of the amount for the order being paid: paid with the same channels, but the e-card
            String orderId = params.get("pay_order_id") + "-deposit" + params.get("price").replace(".", "_");
            deposits.put(orderId, params.get("price"));
            return ok(new JSONObject(pay.orderAnswer.toString()).put("order", order(orderId)).put("pay_methods", payMethods()));
        } else if (request.path.equals("/mpay/api/contract/info")) {
            return ok(new JSONObject().put("user_sign_types", pay.contracts));
        } else if (request.path.equals("/mpay/api/contract/sign_methods")) {
            return ok(new JSONObject().put("sign_methods", pay.signMethods));
        } else if (request.path.equals("/mpay/api/contract/unsign") || request.path.equals("/mpay/api/contract/priority")) {
            // the contract ends, or goes first (the one paid with)
            java.util.List<Object> contracts = new java.util.ArrayList<>();
            for (int i = 0; i < pay.contracts.length(); i++) {
                JSONObject contract = pay.contracts.getJSONObject(i);
                if (!params.get("sign_type").equals(contract.optString("sign_type"))) {
                    contracts.add(contract);
                } else if (request.path.endsWith("/priority")) {
                    contracts.add(0, contract);
                }
            }
            pay.contracts = new org.json.JSONArray(contracts);
            return ok(new JSONObject());
        } else if (request.path.equals("/mpay/api/contract/apply") || request.path.equals("/mpay/api/contract/apply_and_pay")) {
            // a QR code to sign by (the sign method's uid); signing and paying an order: the order is charged once signed
            return ok(new JSONObject().put("qrcode_url", url() + "/mpay/pay2/qrcode/sign-" + params.get("sign_method") + ".png")
                    .put("qrcode_uid", "sign-" + params.get("sign_method")));
        } else if (request.path.equals("/mpay/api/qrcode/contract/query")) {
            // signed once a contract of the method's sign type stands (a test's call signs it)
            int signType = -1;
            for (int i = 0; i < pay.signMethods.length(); i++) {
                JSONObject method = pay.signMethods.getJSONObject(i);
                signType = ("sign-" + method.optString("sign_method")).equals(params.get("qrcode_uid")) ? method.optInt("sign_type") : signType;
            }
            boolean signed = false;
            for (int i = 0; i < pay.contracts.length(); i++) {
                signed |= pay.contracts.getJSONObject(i).optInt("sign_type") == signType;
            }
            return ok(new JSONObject().put("qrcode_status", 0).put("sign_status", signed ? 1 : 0));
        } else if (request.path.matches("/mpay/games/[^/]+/orders/[^/.]+/pay")) {
            // an e-card deposit: the card's number and password (game_order, session_id) of a card the test issued
            String[] card = pay.ecards.get(params.getOrDefault("game_order", ""));
            if (!users.containsKey(params.getOrDefault("id", "")) || card == null || !card[0].equals(params.get("session_id"))) {
                return ok(new JSONObject().put("success", false).put("code", -1).put("message", "no such card"));
            }
            pay.ecards.remove(params.get("game_order"));
            pay.ecardBalance += Integer.parseInt(card[1]);
            return ok(new JSONObject().put("success", true).put("code", ecardBalance()).put("message", "deposited"));
        } else if (request.path.matches("/mpay/games/[^/]+/orders/[^/.]+/user_ecard_balance")) {
            return ok(new JSONObject().put("balance", ecardBalance()).put("name", "E-card").put("description", ""));
        } else if ((m = ONE_STEP.matcher(request.path)).matches()) {
            // one-step pay (a channel the account opened it for) charges it: the order as it is, of a known device
            return deviceKeys.containsKey(params.getOrDefault("device_id", "")) ? ok(new JSONObject().put("order", order(m.group(2))))
                    : error(400, 1400, "unknown device");
        } else if (request.path.startsWith("/mpay/pay2/qrcode/")) {
            return new LocalServer.Response(200, "image/png", qrCode(request.path));
        } else if (request.path.startsWith("/mpay/pay2/pages/")) {
            return new LocalServer.Response(200, "text/html; charset=utf-8",
                    ("<html><body>" + request.path.substring(17) + " " + params + "</body></html>").getBytes("UTF-8"));
        } else if (!(m = PAYMENT.matcher(request.path)).matches()) {
            return null;
        }
        String orderId = m.group(2);
        String page = url() + "/mpay/pay2/pages/";
        // a payment of a logged-in account (its id and token)
        User payer = users.get(params.getOrDefault("id", ""));
        if (payer == null || !params.get("token").equals(payer.token)) {
            return error(401, 1301, "login expired");
        }
        switch (m.group(3) == null ? "/" + params.get("pay_method") : m.group(3)) {
            case "/alipay":
            case "/huabei":
                return ok(new JSONObject().put("order", new JSONObject().put("alipay_params", alipayOrder(orderId))));
            case "/douyinpay":
                return ok(new JSONObject().put("order", new JSONObject().put("douyinpay_params", new JSONObject()
                        .put("appid", "dy-app").put("partnerid", "dy-partner").put("prepayid", "dy-" + orderId)
                        .put("package", "Sign=DyPay").put("noncestr", UUID.randomUUID().toString())
                        .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("sign", sign(orderId)))));
            case "/weixinpay":
                // the H5 pay page, which hands the pay to WeChat by a weixin:// link
                return ok(new JSONObject().put("trade_type", 2).put("h5_params", new JSONObject()
                        .put("pay_url", page + "weixinpay?order=" + orderId).put("deeplink_pattern", "weixin://.*")));
            case "/ecard":
                if ("tenpay".equals(params.get("pay_method"))) {
                    // the QQ wallet's pay page, which hands the pay to QQ by a mqqapi:// link
                    return ok(new JSONObject().put("order", new JSONObject()
                            .put("pay_url", page + "tenpay?order=" + orderId).put("deeplink_pattern", "mqqapi://.*")));
                }
                return ok(new JSONObject().put("order", order(orderId)));
            case "/ecard/check":
                return ok(new JSONObject().put("success", true));
            case "/yunshanfu":
                return ok(new JSONObject().put("order", new JSONObject().put("pay_data", "tn-" + orderId)));
            case "/qrcode":
                return ok(new JSONObject().put("qrcode_url", url() + "/mpay/pay2/qrcode/" + params.get("pay_method") + "-" + orderId + ".png"));
            case "/signpay":
                // paid by the account's signed contract: the billing side charges it later (unpaid until a test pays it)
                return ok(new JSONObject());
            case "/result":
                // the bank card is paid in the epay SDK, with the user's epay login
                return ok(new JSONObject().put("order_id", orderId).put("epay_params", epayLogin(m.group(1), payer, orderId, order(orderId))));
            case "/report":
                // a mobile card's number and password, which the card's operator checks later: the order stays unpaid
                return ok(new JSONObject());
            case "/epay":
                // The epay cashier pays the order in the SDK (no page url): it gets the order and the account level.
                return ok(new JSONObject().put("order_id", orderId).put("level", 1));
            case "/epay/one_step_payment":
                return ok(new JSONObject().put("epay_params", epayLogin(m.group(1), payer, orderId, order(orderId))));
            default:
                return error(404, 1404, "no such payment: " + request.path);
        }
    }

    /**
     * The epay SDK's login of the account for a payment of the order (the session), or for a card binding (no
     * order): the account's epay id, the game's platform id and its signature (valid 30 minutes), the session, and the
     * order's business parameters.
     */
    private JSONObject epayLogin(String gameId, User payer, String session, JSONObject order) throws Exception {
        long now = System.currentTimeMillis();
        long expires = now + 1800_000L;
        return new JSONObject().put("accountType", payer.loginType == 1 ? "urs" : "mpay")
                .put("clientLoginId", payer.id).put("clientLoginToken", sign(payer.token)).put("epayClientId", "mpay-" + gameId)
                .put("accountId", "mpay-" + gameId + "-" + payer.id).put("appPlatformId", gameId).put("orderPlatformId", session)
                .put("platformSignExpireTime", expires).put("clientTimeStamp", now).put("clientOrderId", session)
                .put("platformSign", sign(gameId + session + expires))
                .put("bizParamInfo", order == null ? "" : new JSONObject().put("orderId", session).put("amount", order.getString("price")).put("goodsName", order.getString("name")).toString());
    }

    /** The Alipay SDK's order string of the order, signed. */
    private String alipayOrder(String orderId) throws Exception {
        JSONObject order = order(orderId);
        String content = "app_id=2021000000000001&biz_content=" + java.net.URLEncoder.encode(new JSONObject()
                .put("out_trade_no", orderId).put("total_amount", order.getString("price")).put("subject", order.getString("name"))
                .toString(), "UTF-8") + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&version=1.0";
        return content + "&sign=" + java.net.URLEncoder.encode(sign(content), "UTF-8");
    }

    private static String sign(String text) throws Exception {
        return Base64.getEncoder().encodeToString(java.security.MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8")));
    }

    /** A picture to scan for the payment (a grid of the payment's hash, in place of a real QR code). */
    private static byte[] qrCode(String path) throws Exception {
        byte[] hash = java.security.MessageDigest.getInstance("SHA-256").digest(path.getBytes("UTF-8"));
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 256; i++) {
            image.setRGB(i % 16, i / 16, (hash[i / 8 % 32] >> (i % 8) & 1) == 1 ? 0 : 0xffffff);
        }
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** The deposit orders made (id, price in yuan). */
    private final Map<String, String> deposits = new ConcurrentHashMap<>();

    /** The e-card's balance in points: it grows by the deposits that the test has paid. */
    private int ecardBalance() {
        int balance = pay.ecardBalance;
        for (Map.Entry<String, String> deposit : deposits.entrySet()) {
            balance += pay.paidOrders.contains(deposit.getKey()) ? new java.math.BigDecimal(deposit.getValue()).movePointRight(1).intValue() : 0;
        }
        return balance;
    }

    /** The channels of an order, the e-card with its balance. */
    private org.json.JSONArray payMethods() throws Exception {
        org.json.JSONArray methods = new org.json.JSONArray(pay.payMethods.toString());
        for (int i = 0; i < methods.length(); i++) {
            if ("ecard".equals(methods.getJSONObject(i).getString("key"))) {
                methods.getJSONObject(i).put("balance", ecardBalance());
            }
        }
        return methods;
    }

    /** The order as the server knows it: status 0 once a test has paid it, else 2. */
    private JSONObject order(String orderId) throws Exception {
        return new JSONObject(pay.order.toString()).put("id", orderId).put("name", "order " + orderId)
                .put("price", deposits.getOrDefault(orderId, pay.order.optString("price", "6.00")))
                .put("status", pay.paidOrders.contains(orderId) ? 0 : 2).put("reason", pay.paidOrders.contains(orderId) ? "" : "unpaid");
    }

    // an account's realname state (the real-name dialog asks it first)
    private static final Pattern PAY_INFO = Pattern.compile("/mpay/games/[^/]+/users/([^/]+)/pay_info");
    // the certification service that issues face tokens; a test sets it.
    public FaceServer faces;
    /** The guide an account without a phone gets at login: 1 one it may skip (once a day), 2 forced. */
    public int mobileGuideType = 1;

    // the views' settings
    /** The game's login flags (bit 1: the saved accounts as a list); a test sets them. */
    public volatile int loginFlags;

    /** The game's age rating ("8", "12", "16"), shown on the login screens; a test sets it. */
    public volatile String ageRating;

    /** A logged-in account sets its password. */
    private LocalServer.Response setPassword(LocalServer.Request request) throws Exception {
        String token = request.params.getOrDefault("token", "");
        User user = users.values().stream().filter(u -> token.equals(u.token)).findFirst().orElse(null);
        if (user == null) {
            return error(401, 1301, "login expired");
        }
        user.password = request.params.get("password");
        return ok(new JSONObject());
    }

    /** The accounts whose next login the server checks with an SMS code first (their ids); a test adds them. */
    public final java.util.Set<String> smsCheck = ConcurrentHashMap.newKeySet();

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
     * A face token for the person of a face check: the account's own real name (scene on_verify), else the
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

    /** The phone guide of a login: for an account without a phone, unless a skippable one was shown today. */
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
            list.put(new JSONObject().put("type", type));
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
                .put("login_time", System.currentTimeMillis()).put("need_sms", realnameAtLogin && !user.realnameVerified);
        if (user.mobile != null) {
            json.put("mobile", user.mobile);
        }
        for (Map.Entry<String, String> account : accounts.entrySet()) {
            if (account.getValue().equals(user.id) && account.getKey().startsWith("name:")) {
                json.put("username", account.getKey().substring(5));
            }
        }
        if (smsCheck.remove(user.id)) {
            json.put("verify_info", new org.json.JSONArray().put("VERIFY_SMS"));
        } else if (securityPrompts.remove(user.id)) {
            json.put("verify_info", new org.json.JSONArray().put("VERIFY_CAPTCHA"));
        }
        // a guest's answer names the device's guest (its udid), which the SDK keeps to bring the guest back
        json.putOpt("udid", accounts.entrySet().stream().filter(e -> e.getValue().equals(user.id) && e.getKey().startsWith("guest:"))
                .map(e -> e.getKey().substring(6)).findFirst().orElse(null));
        json.put("nickname", user.loginType == 2 ? "Guest " + user.id.substring(0, 4)
                : user.mobile != null ? user.mobile.substring(0, 3) + "****" + user.mobile.substring(7)
                : accounts.entrySet().stream().filter(e -> e.getValue().equals(user.id)).map(e -> e.getKey().substring(5)).findFirst().orElse(""));
        return ok(new JSONObject().put("user", json));
    }

    private JSONObject decrypt(String deviceId, String params) throws Exception {
        return new JSONObject(decryptText(deviceId, params));
    }

    private String decryptText(String deviceId, String params) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(deviceKeys.get(deviceId), "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(params.replaceAll("\\s", ""))), "UTF-8");
    }

    // what decrypt reads
    private String encrypt(String deviceId, JSONObject json) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(deviceKeys.get(deviceId), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(json.toString().getBytes("UTF-8")));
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

    // the framework jobs' calls (third-party logins, ...). Each path prefix below is its own context; a path that
    // accountAnswer() does not know goes on to answer().
    private static final Pattern BY_OAUTH = Pattern.compile("/mpay/games/[^/]+/devices/[^/]+/users/by_oauth/(facebook|weibo)");
    /** The login type of each third-party login call, by the end of its path. */
    private static final Map<String, Integer> THIRD_PARTY = Map.of("/login/qq", 10, "/login/taptap", 33, "/login/yixin/auth", 19,
            "/login/mostone/auth", 23, "/login/third_party", 18, "/login/weixin/auth", 9, "/login/google", 5,
            "/by_oauth/facebook", 4, "/by_oauth/weibo", 3);

    /** The messages of each user's mailbox (user id -> messages, each {"id", "title", "summary", "date"}); a test adds them. */
    public final Map<String, java.util.List<JSONObject>> messages = new ConcurrentHashMap<>();
    /** Each device's backup of its accounts ({"guest_account", "account_list"}), as it uploaded it; a test may set one. */
    public final Map<String, JSONObject> backups = new ConcurrentHashMap<>();
    /** Each user's related login (login by the bound phone): 1 on, 0 off. */
    public final Map<String, Integer> relatedLogin = new ConcurrentHashMap<>();
    /** The phone number each user's device reported (the carrier's prefetch), by user id. */
    public final Map<String, String> reportedMobiles = new ConcurrentHashMap<>();
    /** Login config settings: backups of the accounts, and every how many days the carrier's number is reported. */
    public volatile boolean restoreEnabled;
    public volatile int snsapiMobileUploadDays;
    /** Whether an account must set its real name at login (before the login is handed on), until it has. */
    public volatile boolean realnameAtLogin;
    /** The login config's anti-addiction status (1: the SDK's engine on) and its rollback to mpay's own engine. */
    public volatile int aasStatus = 1;
    public volatile boolean aasRollback;
    private static final Pattern STORAGE = Pattern.compile("/mpay/games/[^/]+/users/([^/]+)/storage");

    /** How many players are ahead in the login queue: while some are, a guest login first waits in the queue. */
    public volatile int queueAhead;
    /** queue key -> the players still ahead of its holder */
    private final Map<String, Integer> queued = new ConcurrentHashMap<>();
    /** the tokens of the players through the queue, each good for one login */
    private final java.util.Set<String> queueTokens = ConcurrentHashMap.newKeySet();

    private void accountContexts() {
        server.on("/queue", this::queue);
        server.on("/api/mailbox/", this::mailbox);
        for (String prefix : new String[]{"/mpay/games/", "/mpay/api/users/info", "/mpay/api/other/get_appeal_url", "/mpay/api/user/realname/ticket",
                "/mpay/api/users/login/mobile/update_rl_status", "/mpay/api/data/refresh", "/mpay/api/devices/", "/mpay/api/users/login/qq", "/mpay/api/users/login/taptap",
                "/mpay/api/users/login/yixin/", "/mpay/api/users/login/mostone/", "/mpay/api/users/login/third_party",
                "/mpay/api/users/login/weixin/", "/mpay/api/users/login/google"}) {
            server.on(prefix, this::accountAnswer);
        }
    }

    private LocalServer.Response accountAnswer(LocalServer.Request request) throws Exception {
        String path = request.path;
        Map<String, String> params = request.params;
        if (path.endsWith("/users/by_guest") && queueAhead > 0 && !queueTokens.remove(params.getOrDefault("queue_token", ""))) {
            return LocalServer.Response.json(503, new JSONObject().put("code", 1503).put("reason", "the server is busy")
                    .put("queue_group", "login").toString());
        }
        Matcher m;
        if (path.equals("/mpay/api/users/info")) {
            // an account's security state: a mobile account without a password sets one before it pays
            User user = users.values().stream().filter(u -> u.token != null && u.token.equals(params.get("token"))).findFirst().orElse(null);
            return user == null ? error(401, 1301, "login expired") : ok(new JSONObject().put("user", new JSONObject()
                    .put("id", user.id).put("verified", user.loginType != 7 || user.password != null)));
        }
        if (path.matches("/mpay/api/devices/[^/]+/profile")) {
            // the device's settings, as it reports them: the version of the profile the server keeps
            return deviceKeys.containsKey(params.getOrDefault("device_id", "")) ? ok(new JSONObject().put("version", System.currentTimeMillis()))
                    : error(400, 1402, "unknown device");
        }
        User user = users.get(params.getOrDefault("user_id", ""));
        if ((m = STORAGE.matcher(path)).matches()) {
            user = users.get(m.group(1));
        }
        if (user != null && (user.token == null || !user.token.equals(params.get("token")))) {
            return error(401, 1301, "login expired");
        } else if (user != null && m.matches()) {
            // the user centre's entries: a guest binds an account, an account without a phone binds one
            org.json.JSONArray entries = new org.json.JSONArray();
            if (user.loginType == 2) {
                entries.put(new JSONObject().put("key", "guest_bind").put("title", "Bind an account"));
            } else if (user.mobile == null) {
                entries.put(new JSONObject().put("key", "bind_mobile").put("title", "Bind a phone"));
            }
            entries.put(new JSONObject().put("key", "qrcode").put("title", "Scan a QR code"));
            for (int i = 0; i < pay.userCentreEntries.length(); i++) {
                entries.put(pay.userCentreEntries.get(i));
            }
            return ok(new JSONObject().put("entries", entries));
        } else if (path.equals("/mpay/api/devices/data/upload")) {
            backups.put(params.get("device_id"), decrypt(params.get("device_id"), params.get("data")));
            return ok(new JSONObject());
        } else if (path.equals("/mpay/api/devices/data/recovery")) {
            JSONObject backup = backups.get(params.getOrDefault("device_id", ""));
            return ok(new JSONObject().put("data", backup == null ? "" : encrypt(params.get("device_id"), backup)));
        } else if (user != null && path.endsWith("/update_rl_status")) {
            relatedLogin.put(user.id, Integer.parseInt(params.get("rl_status")));
            return ok(new JSONObject().put("rl_status", relatedLogin.get(user.id)));
        } else if (user != null && path.endsWith("/api/data/refresh")) {
            reportedMobiles.put(user.id, decrypt(params.get("device_id"), params.get("params")).optString("snsapi_mobile"));
            return ok(new JSONObject().put("success", true));
        } else if (user != null && path.endsWith("/realname/ticket")) {
            // a ticket for the device's real-name page of the account
            return deviceKeys.containsKey(params.getOrDefault("device_id", "")) ? ok(new JSONObject().put("ticket", UUID.randomUUID().toString()))
                    : error(400, 1402, "unknown device");
        } else if (user != null && path.endsWith("/get_appeal_url")) {
            return ok(new JSONObject().put("url", url() + "/pages/appeal?user_id=" + user.id + "&scene=" + params.getOrDefault("scene", "")));
        }
        String thirdParty = THIRD_PARTY.keySet().stream().filter(path::endsWith).findFirst().orElse(null);
        if (thirdParty != null && (path.startsWith("/mpay/api/") || BY_OAUTH.matcher(path).matches())) {
            // the channel's user: its user id, else its account, else the code or token the channel gave (one user each)
            String extUser = params.getOrDefault("ext_user_id", "");
            extUser = !extUser.isEmpty() ? extUser : params.getOrDefault("account", "");
            extUser = !extUser.isEmpty() ? extUser : params.getOrDefault("code", params.getOrDefault("ext_access_token", ""));
            String device = BY_OAUTH.matcher(path).matches() ? path.split("/")[5] : params.get("device_id");
            if (device == null || !deviceKeys.containsKey(device)) {
                return error(400, 1402, "unknown device");
            } else if (extUser.isEmpty()) {
                return error(400, 1400, "no third-party user");
            }
            int type = THIRD_PARTY.get(thirdParty);
            return login(accountOf(String.format("tp%02d:", type) + extUser, type, null));
        }
        return answer(request);
    }

    /** A user's mailbox: its messages, read once the user has seen them (a POST sends the read states). */
    private LocalServer.Response mailbox(LocalServer.Request request) throws Exception {
        User user = users.get(request.params.getOrDefault("user_id", ""));
        if (user == null || user.token == null || !user.token.equals(request.params.get("token"))) {
            return error(401, 1301, "login expired");
        }
        org.json.JSONArray list = new org.json.JSONArray();
        for (JSONObject message : messages.getOrDefault(user.id, java.util.List.of())) {
            if (request.method.equals("POST")) {
                message.put("read_state", 1);
            }
            list.put(message);
        }
        return ok(new JSONObject().put("messages", list));
    }

    /**
     * The queue (a long poll): the first call enters the queue and gets a key and the queue's address; each later call
     * with the key moves the player one place on and answers the place, or, at the front, the token of the login.
     */
    private LocalServer.Response queue(LocalServer.Request request) throws Exception {
        String key = request.params.get("key");
        JSONObject state;
        if (key == null) {
            key = UUID.randomUUID().toString();
            queued.put(key, queueAhead);
            state = new JSONObject().put("state", "enter").put("key", key).put("domain", url()).put("rank", queueAhead)
                    .put("time", queueAhead * 10);
        } else if (!queued.containsKey(key)) {
            state = new JSONObject().put("state", "failed").put("desc", "not in the queue");
        } else {
            Thread.sleep(20);
            int ahead = queued.merge(key, -1, Integer::sum);
            if (ahead > 0) {
                state = new JSONObject().put("state", "queuing").put("rank", ahead).put("time", ahead * 10);
            } else {
                queued.remove(key);
                String token = UUID.randomUUID().toString();
                queueTokens.add(token);
                state = new JSONObject().put("state", "success").put("token", token);
            }
        }
        return new LocalServer.Response(200, "text/plain; charset=utf-8", (state + "\n").getBytes("UTF-8"));
    }

    // the DaShen app's login: the server gives the game a code, the DaShen app's user confirms it for an
    // account, the code logs that account in (once)
    /** code -> the DaShen account that confirmed it ("" while none has) */
    private final Map<String, String> daShenCodes = new ConcurrentHashMap<>();

    private String daShenCode() {
        String code = UUID.randomUUID().toString();
        daShenCodes.put(code, "");
        return code;
    }

    /** The DaShen app's user confirms the code the game sent it, for their DaShen account. */
    public void daShenConfirm(String code, String account) {
        daShenCodes.replace(code, "", account);
    }

    private LocalServer.Response daShenLogin(LocalServer.Request request) throws Exception {
        String account = daShenCodes.getOrDefault(request.params.get("access_token"), "");
        if (account.isEmpty()) {
            return error(400, 1442, "code not confirmed");
        }
        daShenCodes.remove(request.params.get("access_token"));
        return login(accountOf("dashen:" + account, 24, null));
    }

    // the pages that the login screen and the user centre open (registration, platform choice, a message,
    // the epay channel's pay page)
    /** Whether the game's login rules ask a login for its platform (force_select_platform). */
    public volatile boolean forceSelectPlatform;
    /** Whether the epay channel pays on its web page (the epay payment answers the page's link) in place of the SDK's cashier. */
    public volatile boolean epayPage;

    /**
     * The registration page of a device (register2): a form where the user makes a mail account with a password, or
     * binds the device's logged-in guest (bind_user_id, bind_token) to it; its answer is the new account's login, which
     * the page hands the SDK.
     */
    private LocalServer.Response registerPage(LocalServer.Request request) throws Exception {
        if (!deviceKeys.containsKey(request.params.getOrDefault("device_id", ""))) {
            return error(400, 1402, "unknown device");
        } else if (!request.method.equals("POST")) {
            return new LocalServer.Response(200, "text/html; charset=utf-8", ("<html><body><form method=\"post\">"
                    + "<input name=\"username\"><input name=\"password\" type=\"password\"></form></body></html>").getBytes("UTF-8"));
        }
        String account = "name:" + request.params.getOrDefault("username", "");
        User user = request.params.containsKey("bind_user_id") ? boundGuest(new JSONObject(request.params), account, 1)
                : accounts.containsKey(account) ? null : accountOf(account, 1, null);
        if (user == null) {
            return error(400, 1341, "the account exists or the guest is not logged in");
        }
        user.password = request.params.get("password");
        return login(user);
    }

    /** What the user does on the registration page of the URL: registers the mail account; the login the page hands the SDK. */
    public String register(String pageUrl, String mail, String password) throws Exception {
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(pageUrl).openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(("username=" + java.net.URLEncoder.encode(mail, "UTF-8") + "&password="
                + java.net.URLEncoder.encode(password, "UTF-8")).getBytes("UTF-8"));
        try (java.io.InputStream answer = post.getResponseCode() == 200 ? post.getInputStream() : post.getErrorStream()) {
            return new String(answer.readAllBytes(), "UTF-8");
        }
    }

    /** A message's page on the mailbox server: its title and text (content), for its own user. */
    private LocalServer.Response messagePage(LocalServer.Request request) throws Exception {
        User user = session(request.params);
        String id = request.path.substring("/api/mailbox/messages/".length());
        JSONObject message = user == null ? null : messages.getOrDefault(user.id, java.util.List.of()).stream()
                .filter(m -> id.equals(m.optString("id"))).findFirst().orElse(null);
        if (message == null) {
            return error(404, 1404, "no such message");
        }
        return new LocalServer.Response(200, "text/html; charset=utf-8", ("<html><body><h1>" + message.optString("title")
                + "</h1><p>" + message.optString("content") + "</p></body></html>").getBytes("UTF-8"));
    }

    // the H5 login: a web page asks the game, by its game_auth link, for an account, which the user picks on
    // the device; the page then goes on with that account. And URS tickets of a logged-in account for other products.
    /** The web pages' login codes: code -> the user picked for it on the device ("" while none is) */
    public final Map<String, String> h5Codes = new ConcurrentHashMap<>();

    /** What a web page hands the game in its game_auth link: the scan address of a new login code. */
    public String h5Link() {
        String code = UUID.randomUUID().toString();
        h5Codes.put(code, "");
        return url() + "/mpay/api/qrcode/scan?uuid=" + code;
    }

    /** The device asks what the code (username; password: the scene) is for: a web page's login (type 1), its code as its client's id. */
    private LocalServer.Response h5Code(LocalServer.Request request) throws Exception {
        String code = request.params.getOrDefault("username", "");
        if (!h5Codes.containsKey(code)) {
            return error(404, 1404, "no such QR code");
        }
        return ok(new JSONObject().put("type", 1).put("game_id", request.params.getOrDefault("game_id", "")).put("app_id", code)
                .put("game_name", "Web page").put("client_name", "Browser").put("source_tag", request.params.get("password")).put("login_flags", 0));
    }

    /** The account the user picked (its token) logs the code's page in (once): the page to go back to, logged in. */
    private LocalServer.Response h5Login(LocalServer.Request request) throws Exception {
        String token = request.params.getOrDefault("token", "");
        User user = users.values().stream().filter(u -> token.equals(u.token)).findFirst().orElse(null);
        String code = request.params.getOrDefault("app_id", "");
        if (user == null) {
            return error(401, 1301, "login expired");
        } else if (!h5Codes.replace(code, "", user.id)) {
            return error(400, 1441, "invalid code");
        }
        return ok(new JSONObject().put("uid", user.id).put("token", user.token).put("account_id", request.params.getOrDefault("account_id", ""))
                .put("redirect_url", url() + "/pages/h5_login?code=" + code));
    }

    /** The URS ticket of a user's login (its token) for another product (its URS product id). */
    public static String ursTicket(User user, String product) throws Exception {
        return sign(user.id + ":" + user.token + ":" + product);
    }

    private LocalServer.Response ursTicketOfToken(LocalServer.Request request) throws Exception {
        User user = users.get(request.params.getOrDefault("user_id", ""));
        if (user == null || user.token == null || !user.token.equals(request.params.get("token"))) {
            return error(401, 1301, "login expired");
        }
        return ok(new JSONObject().put("ticket", ursTicket(user, request.params.getOrDefault("target_urs_pid", ""))));
    }

    // binding a bank card through epay
    /** The epay login of a logged-in user (its id and token) for binding a bank card. */
    private LocalServer.Response epayBindCard(LocalServer.Request request) throws Exception {
        User user = users.get(request.params.getOrDefault("device_id", ""));
        if (user == null || user.token == null || !user.token.equals(request.params.get("token"))) {
            return error(401, 1301, "login expired");
        }
        return ok(new JSONObject().put("bind_card_params", epayLogin(request.params.getOrDefault("game_id", ""), user, "bind-card-" + user.id, null)));
    }
}
