/*
 * Stand-in for the carrier one-pass services, which the code names by placeholder hosts: the one-pass service
 * (/v1/oneclick/preCheck and /v1/oneclick/token, QuickLogin.serverUrl) and the carriers' gateway (/gateway/token,
 * QuickLogin.gatewayUrl). It knows the SIM in the device by the number and operator it is given (the operator as
 * the one-pass login numbers them: 1 China Telecom, 2 China Mobile, 3 China Unicom). A precheck from that operator
 * opens a session (token, key, secret, the service type it is given) and answers the masked number; a token request
 * for a session, signed with its key and secret, gets an access token, which phoneOf resolves to the number.
 */
package localserver;

import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CarrierServer extends LocalServer {
    public volatile String phone;
    public volatile int operator;
    public volatile int serviceType = 2;
    private final Map<String, String[]> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();

    public CarrierServer(String phone, int operator) throws Exception {
        this.phone = phone;
        this.operator = operator;
        on("/v1/oneclick/preCheck", this::preCheck);
        on("/v1/oneclick/token", this::token);
        on("/gateway/token", this::token);
    }

    /** The number that an access token was given for, null for none. */
    public String phoneOf(String accessToken) {
        return accessToken == null ? null : accessTokens.get(accessToken);
    }

    private Response preCheck(Request r) throws Exception {
        if (phone == null || !String.valueOf(operator).equals(r.params.get("operatorType"))) {
            return Response.json(200, "{\"code\":1001,\"msg\":\"no SIM of the operator\"}");
        }
        String token = UUID.randomUUID().toString();
        String[] keys = {"key-" + r.params.get("businessId"), UUID.randomUUID().toString().substring(0, 16)};
        sessions.put(token, keys);
        JSONObject data = new JSONObject().put("token", token).put("appKey", keys[0]).put("appSecret", keys[1])
                .put("serviceType", serviceType).put("simEnabled", true).put("expires", 120)
                .put("mobileMask", phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4));
        return Response.json(200, new JSONObject().put("code", 200).put("data", data).toString());
    }

    private Response token(Request r) throws Exception {
        String[] keys = sessions.get(String.valueOf(r.params.get("appId")));
        if (keys == null) {
            return Response.json(200, "{\"code\":1002,\"msg\":\"unknown session\"}");
        }
        String sign = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest((r.params.get("appId")
                + keys[0] + r.params.get("timestamp") + keys[1]).getBytes(StandardCharsets.UTF_8))));
        if (!keys[0].equals(r.params.get("appKey")) || !sign.equals(r.params.get("sign"))) {
            return Response.json(200, "{\"code\":1003,\"msg\":\"bad signature\"}");
        }
        String accessToken = UUID.randomUUID().toString();
        accessTokens.put(accessToken, phone);
        return Response.json(200, new JSONObject().put("code", 200).put("accessToken", accessToken).toString());
    }
}
