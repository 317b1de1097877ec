/*
 * Stand-in for the anti-addiction (AAS) server, a placeholder host: it answers the client's config,
 * enter, check, timing, quit and query requests on 127.0.0.1 from what they carry and from the
 * accounts a test registers (age range, daily play time). A POST whose X-Client-Sign isn't the
 * HMAC-SHA256 of method, path and body keyed with the api key is refused (code 400). The client is
 * pointed at it through the channel's CHANNEL_AAS_HOST property or AntiAddiction.updateMainHost.
 */
package localserver;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AasServer {
    /** Age range of an account: 4 adult, 1 to 3 minor, -1 not verified. */
    public static class Account {
        final int ageRange;
        final long dailySeconds;
        long playedSeconds;

        Account(int ageRange, long dailySeconds) {
            this.ageRange = ageRange;
            this.dailySeconds = dailySeconds;
        }
    }

    public final LocalServer server;
    private final String apiKey;
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** role_enter_sn to sdkuid. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    public AasServer(String apiKey) throws Exception {
        this.apiKey = apiKey;
        server = new LocalServer()
                .on("/client_config", r -> LocalServer.Response.json(200, "{\"code\":200,\"aas_mode\":true,\"aas_mode_flag\":true}"))
                .on("/client_query_aas", this::query)
                .on("/check_enter", r -> signed(r, this::check))
                .on("/client_enter", r -> signed(r, this::enter))
                .on("/client_timing", r -> signed(r, this::timing))
                .on("/client_quit", r -> signed(r, this::quit));
    }

    public String url() {
        return server.url();
    }

    public void addAccount(String sdkUid, int ageRange, long dailySeconds) {
        accounts.put(sdkUid, new Account(ageRange, dailySeconds));
    }

    public long playedSeconds(String sdkUid) {
        return account(sdkUid).playedSeconds;
    }

    private Account account(String sdkUid) {
        Account account = accounts.get(sdkUid);
        return account != null ? account : new Account(-1, 0);
    }

    private interface Body {
        JSONObject answer(JSONObject request) throws Exception;
    }

    private LocalServer.Response signed(LocalServer.Request r, Body body) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(apiKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder sign = new StringBuilder();
        for (byte b : mac.doFinal((r.method + r.path + r.text()).getBytes(StandardCharsets.UTF_8))) {
            sign.append(String.format("%02x", b & 0xff));
        }
        if (!sign.toString().equals(r.headers.getFirst("X-Client-Sign"))) {
            return LocalServer.Response.json(200, "{\"code\":400,\"msg\":\"bad sign\"}");
        }
        return LocalServer.Response.json(200, body.answer(new JSONObject(r.text())).toString());
    }

    /** Verified accounts may enter; the others are sent to realname (realname_status 0). */
    private JSONObject check(JSONObject request) throws Exception {
        if (account(request.optString("sdkuid")).ageRange == -1) {
            return new JSONObject().put("code", 405).put("subcode", 9).put("realname_status", 0).put("msg", "实名认证后才能进入游戏");
        }
        return new JSONObject().put("code", 200);
    }

    /**
     * Adults are not under AAS (subcode 4); a minor, or an unverified player on trial time, gets the time left of
     * the day.
     */
    private JSONObject enter(JSONObject request) throws Exception {
        String sdkUid = request.optString("sdkuid");
        Account account = account(sdkUid);
        if (account.ageRange == 4) {
            return new JSONObject().put("code", 200).put("subcode", 4);
        }
        String sn = UUID.randomUUID().toString();
        sessions.put(sn, sdkUid);
        return timeLeft(account, sn).put("detail_mode", 0);
    }

    private JSONObject timing(JSONObject request) throws Exception {
        return report(request);
    }

    /** A session the server doesn't know (ended already) has nothing left to end. */
    private JSONObject quit(JSONObject request) throws Exception {
        if (sessions.containsKey(request.optString("role_enter_sn"))) {
            report(request);
            sessions.remove(request.optString("role_enter_sn"));
        }
        return new JSONObject().put("code", 200);
    }

    private JSONObject report(JSONObject request) throws Exception {
        String sn = request.optString("role_enter_sn");
        String sdkUid = sessions.get(sn);
        if (sdkUid == null || !sdkUid.equals(request.optString("sdkuid"))) {
            return new JSONObject().put("code", 411).put("subcode", 1).put("msg", "no such session");
        }
        Account account = account(sdkUid);
        synchronized (account) {
            account.playedSeconds += request.optLong("online_time");
        }
        return timeLeft(account, sn);
    }

    private JSONObject timeLeft(Account account, String sn) throws Exception {
        long left = Math.max(0, account.dailySeconds - account.playedSeconds);
        return new JSONObject().put("code", 200).put("role_enter_sn", sn).put("online_time_left", left)
                .put("next_timing_time", Math.min(left, 60)).put("server_now", System.currentTimeMillis() / 1000)
                .put("realname_status", account.ageRange == -1 ? 0 : 2)
                .put("msg_tip", "今日游戏时间还剩%@分钟");
    }

    /** aas_guide: 1 for adults (AAS off), 2 for minors (enter again), 0 for the unverified. */
    private LocalServer.Response query(LocalServer.Request r) throws Exception {
        Account account = account(r.params.get("sdkuid"));
        int guide = account.ageRange == 4 ? 1 : account.ageRange == -1 ? 0 : 2;
        return LocalServer.Response.json(200, new JSONObject().put("code", 200).put("age_range", account.ageRange)
                .put("aas_guide", guide).toString());
    }
}
