/*
 * Stand-in for the bind-mobile server (/api/bind_mobile/v3/client/..., a placeholder host that the property
 * CHANNEL_BIND_MOBILE_HOST points elsewhere). It keeps each account's phone by user id and answers from it: the
 * flow's start (query_status: the game's settings and the account's phone), whether a phone is free
 * (check_bound_mobile), an SMS code sent to a phone (send_sms; smsOf gives what the phone received), a code's check
 * (verify_sms: the account's phone is verified by it, another phone linked) and a one-pass link (onepass_link: the
 * carrier resolves the access token to the phone). A request whose token is not the login SDK's login data (a
 * JSON object) is refused with 401.
 */
package localserver;

import org.json.JSONObject;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class BindMobileServer extends LocalServer {
    /** An account's phone, as query_status answers it. */
    public static class Account {
        public volatile String mobile = "";
        public volatile int linkStatus;
        public volatile int roleStatus;
        public volatile boolean needVerify;
        public volatile boolean relatedLogin;
    }

    /** The game's settings, as query_status answers them. */
    public final JSONObject config = new JSONObject();
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Random random = new Random();
    public volatile CarrierServer carrier;

    public BindMobileServer() throws Exception {
        on("/api/bind_mobile/v3/client/", this::answer);
    }

    public Account account(String userId) {
        return accounts.computeIfAbsent(userId, id -> new Account());
    }

    /** The last code sent to the phone. */
    public String smsOf(String mobile) {
        return smsCodes.get(mobile);
    }

    private Response answer(Request r) throws Exception {
        try {
            new JSONObject(String.valueOf(r.params.get("token")));
        } catch (Exception e) {
            return reply(401, "login not valid");
        }
        Account account = account(r.params.get("user_id"));
        String mobile = r.params.get("mobile_num");
        switch (r.path.substring(r.path.lastIndexOf('/') + 1)) {
            case "query_status":
                JSONObject info = new JSONObject().put("role_status", account.roleStatus).put("link_status", account.linkStatus)
                        .put("mobile", account.mobile).put("need_verify", account.needVerify).put("related_login", account.relatedLogin);
                return Response.json(200, new JSONObject().put("code", 200).put("config", config).put("link_info", info).toString());
            case "check_bound_mobile":
                if (mobile == null || !mobile.matches("1\\d{10}")) {
                    return reply(400, "invalid phone");
                }
                for (Map.Entry<String, Account> other : accounts.entrySet()) {
                    if (other.getValue() != account && other.getValue().linkStatus != 0 && mobile.equals(other.getValue().mobile)) {
                        return reply(409, "phone linked to another account");
                    }
                }
                return reply(200, "");
            case "send_sms":
                smsCodes.put(mobile, String.format("%06d", random.nextInt(1000000)));
                return reply(200, "");
            case "verify_sms":
                if (mobile == null || !r.params.get("sms_code").equals(smsCodes.get(mobile))) {
                    return reply(400, "wrong code");
                }
                smsCodes.remove(mobile);
                return link(account, mobile);
            case "onepass_link":
                String phone = carrier == null ? null : carrier.phoneOf(r.params.get("access_token"));
                return phone == null ? reply(400, "one-pass failed") : link(account, phone);
            default:
                return reply(404, "unknown");
        }
    }

    /** The account's phone is verified; another phone becomes the account's. */
    private Response link(Account account, String mobile) throws Exception {
        if (!mobile.equals(account.mobile) || account.linkStatus == 0) {
            account.mobile = mobile;
            account.linkStatus = 1;
        }
        account.needVerify = false;
        return Response.json(200, new JSONObject().put("code", 200).put("mobile", mobile).toString());
    }

    private static Response reply(int code, String msg) throws Exception {
        return Response.json(200, new JSONObject().put("code", code).put("msg", msg).toString());
    }
}
