/*
 * Stand-in for the H5 cashier's servers, placeholder hosts: the GAS3 pay config service
 * (POST /get_pay_config, signed with the game's JF_LOG_KEY as ApiRequestUtil signs: X-Client-Sign
 * over method, path, body, X-Gas-Timestamp and X-Gas-Nonce) and the cashier page (GET /cashier), a
 * page that pays through the app's bridge (NTWKJSBridge.js): it offers the epay method, hands the
 * payment to the app (openNativePay) and reports the result when it closes (closeNativePay,
 * closeWebView). The channel is pointed at it through UNISDK_JF_GAS3_URL and the order's
 * cashier_url.
 */
package localserver;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CashierServer {
    private static final String PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>cashier</title></head><body>"
            + "<p id=\"order\"></p><button id=\"epay\">epay</button><button id=\"close\">close</button><script>"
            + "function call(reqData, cb) { window.postMsgToNative({methodId: 'execute_extend_func', reqData: reqData}, cb); }"
            + "document.getElementById('order').textContent = location.search;"
            + "call({methodId: 'notifyLoadFinish'}, function () {});"
            + "document.getElementById('epay').onclick = function () {"
            + " call({methodId: 'openNativePay', methodKey: 'epay',"
            + "  methodParams: JSON.stringify({url: location.href})}, function (r) {"
            + "  call({methodId: 'closeNativePay', code: r.result, transParams: JSON.stringify(r)},"
            + "   function () { window.postMsgToNative({methodId: 'closeWebView'}); }); }); };"
            + "document.getElementById('close').onclick = function () { window.postMsgToNative({methodId: 'closeWebView'}); };"
            + "</script></body></html>";

    public final LocalServer server;
    private final String logKey;

    public CashierServer(String logKey) throws Exception {
        this.logKey = logKey;
        server = new LocalServer()
                .on("/get_pay_config", this::payConfig)
                .on("/cashier", r -> new LocalServer.Response(200, "text/html; charset=utf-8", PAGE.getBytes(StandardCharsets.UTF_8)));
    }

    public String url() {
        return server.url();
    }

    /** The preload url is this server's cashier page, for the game the request names. */
    private LocalServer.Response payConfig(LocalServer.Request r) throws Exception {
        String src = r.method + r.path + r.text() + r.headers.getFirst("X-Gas-Timestamp") + r.headers.getFirst("X-Gas-Nonce");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(logKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder sign = new StringBuilder();
        for (byte b : mac.doFinal(src.getBytes(StandardCharsets.UTF_8))) {
            sign.append(String.format("%02x", b & 0xff));
        }
        if (!sign.toString().equals(r.headers.getFirst("X-Client-Sign"))) {
            return LocalServer.Response.json(200, "{\"code\":401,\"msg\":\"bad sign\"}");
        }
        String gameId = new JSONObject(r.text()).optString("gameid");
        JSONObject data = new JSONObject().put("h5_cashier_preload_url", url() + "/cashier?gameid=" + gameId);
        return LocalServer.Response.json(200, new JSONObject().put("code", 200).put("data", data).toString());
    }
}
