package com.netease.ntunisdk.aas.net;

import android.os.Build;
import android.text.TextUtils;

import com.netease.ntunisdk.aas.JFGasSignHandler;
import com.netease.ntunisdk.aas.wigdet.AasLog;
import com.netease.ntunisdk.core.model.ApiCallException;
import com.netease.ntunisdk.core.model.ApiError;
import com.netease.ntunisdk.core.network.FetchUrl;
import com.netease.ntunisdk.core.network.ResolveDnsResult;
import com.netease.ntunisdk.core.network.UrlMethod;
import com.netease.ntunisdk.core.network.UrlRequest;
import com.netease.ntunisdk.core.network.UrlResponse;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * A request to the AAS server at domain + pathAndQuery. POST requests carry createJSONData() as
 * their body and an X-Client-Sign header: the HMAC-SHA256 (lowercase hex) of method, path and
 * body, keyed with the api key.
 */
public abstract class SignedRequest {
    private static final int TIMEOUT_MS = 10000;
    private final String url;
    private final String pathAndQuery;
    protected final String gameId;
    private ResolveDnsResult resolveDnsResult;
    /** The key and the GAS sign handler the request is signed with: its engine's. */
    String apiKey;
    JFGasSignHandler signHandler;

    public SignedRequest(String domain, String gameId, String pathAndQuery) {
        if (!TextUtils.isEmpty(domain) && domain.endsWith("/")) {
            domain = domain.substring(0, domain.length() - 1);
        }
        this.url = domain + pathAndQuery;
        this.pathAndQuery = pathAndQuery;
        this.gameId = gameId;
    }

    public abstract UrlMethod getMethod();

    public abstract BaseResponse parseResponse(UrlResponse response);

    /**
     * Signs with the game's GAS handler instead of the api key, when one is set.
     */
    protected boolean useJFGasSign() {
        return false;
    }

    public JSONObject createJSONData() {
        return new JSONObject();
    }

    public HashMap<String, String> createHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-type", "application/json");
        headers.put("Accept", "application/json");
        addUserAgentHeaders(headers);
        String body = createJSONData().toString();
        if (useJFGasSign() && signHandler != null) {
            signHandler.addSignHeaders(headers, getMethod().name(), url, body);
        } else {
            headers.put("X-Client-Sign", hmacSha256Hex(getMethod().name() + pathAndQuery + body, apiKey));
        }
        return headers;
    }

    protected void addUserAgentHeaders(HashMap<String, String> headers) {
        String model = Build.MODEL == null ? "" : Build.MODEL;
        if (model.length() > 50) {
            model = model.substring(0, 50);
        }
        headers.put("User-agent", "Anti-Addiction/" + com.netease.ntunisdk.aas.ConstTable.SDK_VERSION + " (" + model + ";" + Build.VERSION.SDK_INT + ")");
    }

    /**
     * A response without a body counts as a failed call.
     */
    public void checkResponse(UrlResponse response) {
        if (response == null || response.content == null) {
            throw new ApiCallException(-1, new ApiError(-1, "no answer body"));
        }
    }

    /**
     * Sends the request and parses the answer; a network failure throws ApiCallException.
     */
    public BaseResponse fetch() {
        String body = getMethod() == UrlMethod.POST ? createJSONData().toString() : null;
        UrlRequest request = new UrlRequest(getMethod(), url, createHeaders(), null, body, TIMEOUT_MS, TIMEOUT_MS);
        if (resolveDnsResult != null) {
            request.setResolveDnsResult(resolveDnsResult);
        }
        AasLog.detail("fetch " + getMethod() + " " + url, body);
        return parseResponse(FetchUrl.fetchUrl(request));
    }

    public String getUrl() {
        return url;
    }

    public void setResolveDnsResult(ResolveDnsResult result) {
        resolveDnsResult = result;
    }

    static String hmacSha256Hex(String value, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(String.valueOf(key).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(value.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            AasLog.logException(e);
            return null;
        }
    }
}
