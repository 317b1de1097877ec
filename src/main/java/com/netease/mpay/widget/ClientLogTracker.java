/*
 * Records login progress and server API calls as client log entries saved through ClientLogAgent,
 * each entry a map with a step name and a JSON raw_info payload. Login events are built by
 * buildLoginJson, wrapped by buildEventJson, and saved under the channel_login_flow step by
 * saveChannelLogFlow; the login type name comes from the SDK's last login type. Two static fields
 * carry state between calls. reqErrHolder keeps the latest request error code until a failure
 * event takes it. checkingSpecType marks a spec-type phase that has started but not yet been
 * reported as done. Start events and login done flush an unfinished phase first, so it still gets
 * a done entry.
 */
package com.netease.mpay.widget;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mcount.ClientLogAgent;
import com.netease.mpay.Logger2;
import com.netease.mpay.runtime.SdkContext;
import com.netease.ntunisdk.core.httpdns.HttpDnsAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ClientLogTracker {

    /**
     * One shared holder; an error code pushed by any request is read by whichever failure event
     * takes it next.
     */
    private static final ReqErrHolder reqErrHolder = new ReqErrHolder();

    /**
     * Non-null between traceLoginSpecTypeStart and the matching done or flush; holds the login
     * type name captured at start.
     */
    private static SpecTypeData checkingSpecType;

    private static class SpecTypeData {
        public final String loginType;

        public SpecTypeData(String loginType){
            this.loginType = loginType;
        }
    }

    private static class ReqErrHolder {
        private int errCode = 0;
        private String errMessage = "";

        /**
         * Overwrites any earlier pending error, so only the latest code survives.
         */
        private void push(int code, String message) {
            Logger2.d("MpayClientLog MpayReqErrData push: " + code + ", " + message);
            this.errCode = code;
            this.errMessage = message;
        }

        /**
         * Returns the pending code and resets it to 0, so a second take without a new push returns
         * 0; the message is not reset.
         */
        private int take() {
            final int result = errCode;
            errCode = 0;
            return result;
        }
    }

    private abstract static class LoginTypeMapper {

        /**
         * Maps numeric login type ids to the names used in the log; any id not listed becomes
         * unknown.
         */
        public static String loginTypeName(int loginType) {
            switch (loginType) {
                case -999:
                    return "a50";
                case 7:
                    return "mobile";
                case 14:
                    return "mobile2";
                case 1:
                    return "netease";
                case 25:
                    return "urs_oauth";
                case 2:
                    return "guest";
                case 3:
                    return "weibo";
                case 19:
                    return "yixin";
                case 18:
                    return "battlenet";
                case 24:
                    return "dashen";
                case 5:
                    return "google";
                case 4:
                    return "facebook";
                case 10:
                    return "qq";
                case 9:
                    return "wechat";
                case 31:
                    return "douyin_mini_game";
                case 22:
                    return "apple";
                case 30:
                    return "douyin_cloud_game";
                case 29:
                    return "kk";
                case 17:
                    return "qrcode";
                case 33:
                    return "taptap";
                case 21:
                    return "douyin";
                default:
                    return "unknown";
            }
        }
    }

    /**
     * Saves one server-api entry describing a single HTTP request; nothing is saved while the
     * tracker has no context. A JSONException is logged and the partly filled object is still
     * saved.
     */
    public static void traceServerApi(
            String method,
            String url,
            long elapsedTime,
            boolean usingHttpDns,
            int rawcode,
            int statusCode,
            String usingHttpDnsReqIp) {
        Context context = StatsTracker.getInstance().getContext();
        if (context == null) {
            return;
        }
        JSONObject rawinfoJsonObject = new JSONObject();
        try {
            rawinfoJsonObject.put("method", method);
            rawinfoJsonObject.put("url", url);
            rawinfoJsonObject.put("rawcode", rawcode);
            rawinfoJsonObject.put("status_code", statusCode);
            rawinfoJsonObject.put("elapsed_time", elapsedTime);
            rawinfoJsonObject.put("http_dns", usingHttpDns);
            rawinfoJsonObject.put("http_dns_reqip", usingHttpDnsReqIp);
            // ip_from restates usingHttpDns as a label: true gives http_dns, false gives direct.
            rawinfoJsonObject.put("ip_from", usingHttpDns ? "http_dns" : "direct");
        } catch (JSONException e) {
            Logger2.logException(e);
        }
        Logger2.d("MpayClientLog traceCLServerApi: " + rawinfoJsonObject);
        HashMap<String, Object> rawinfo = new HashMap<>();
        rawinfo.put("step", "server-api");
        rawinfo.put("raw_info", rawinfoJsonObject);
        ClientLogAgent.getInst().saveClientLog(context, rawinfo);
    }

    // region 登录流程

    public static void traceLoginStart() {
        // Login state is started in SdkContext before the start is tracked; the event carries no
        // status or data, so the entry holds only the event name.
        SdkContext.getInstance().startLogin();
        Context context = StatsTracker.getInstance().getContext();
        StatsTracker.trackLoginStart(context);
        JSONObject eventJson = buildEventJson("login_start", null, null);
        saveChannelLogFlow(context, eventJson);
    }

    public static void traceLoginDone(int loginResult) {
        Context context = StatsTracker.getInstance().getContext();
        flushPendingSpecType();
        // loginResult 0 maps to result 0 and any other value maps to 1, while the raw loginResult
        // is kept in the event status; for example, 10 gives result 1, status 10 and the name
        // fail.
        JSONObject loginJson = buildLoginJson(currentLoginType(), loginResult == 0 ? 0 : 1, null, null);
        JSONObject eventJson = buildEventJson("login_done", loginResult, loginJson);
        saveChannelLogFlow(context, eventJson);
        // StatsTracker receives the text name from resultName, and SdkContext.logout runs last,
        // after every read of the login type in this method.
        StatsTracker.trackLoginFinish(context, SdkContext.getInstance().getLastLoginType(), resultName(loginResult));
        SdkContext.getInstance().logout();
    }

    public static void traceLoginGetTokenStart(boolean grantInText) {
        flushPendingSpecType();
        // grantInText is logged as is_webview 1 or 0; result and code are left out because putOpt
        // skips nulls.
        JSONObject jsonObject = buildLoginJson(currentLoginType(), null, null, grantInText);
        JSONObject eventJson = buildEventJson("login_get_token_start", null, jsonObject);
        Context context = StatsTracker.getInstance().getContext();
        saveChannelLogFlow(context, eventJson);
    }

    public static void traceLoginGetTokenDone(int result, int code, boolean grantInText) {
        // On failure the passed code is replaced by the pending request error, which is 0 if none
        // was pushed; unlike the start events, this does not flush a pending spec-type phase.
        if (result == 1) {
            code = reqErrHolder.take();
        }
        JSONObject jsonObject = buildLoginJson(currentLoginType(), result, code, grantInText);
        JSONObject eventJson = buildEventJson("login_get_token_done", null, jsonObject);
        Context context = StatsTracker.getInstance().getContext();
        saveChannelLogFlow(context, eventJson);
    }

    public static void traceLoginTokenVerifyStart() {
        flushPendingSpecType();
        JSONObject jsonObject = buildLoginJson(currentLoginType(), null, null, null);
        JSONObject eventJson = buildEventJson("login_token_verify_start", null, jsonObject);
        Context context = StatsTracker.getInstance().getContext();
        saveChannelLogFlow(context, eventJson);
    }

    /**
     * Closes any earlier unfinished phase before opening a new one, so at most one spec-type phase
     * is pending.
     */
    public static void traceLoginSpecTypeStart() {
        flushPendingSpecType();
        String loginTypeName = currentLoginType();
        checkingSpecType = new SpecTypeData(loginTypeName);
        JSONObject jsonObject = buildLoginJson(loginTypeName, null, null, null);
        JSONObject eventJson = buildEventJson("login_spec_type_start", null, jsonObject);
        Context context = StatsTracker.getInstance().getContext();
        saveChannelLogFlow(context, eventJson);
    }

    /**
     * Reports the pending phase as failed with code 0 and clears it. For mobile, mobile2 and
     * netease, reportSpecTypeDone then replaces that 0 with any pending request error code.
     */
    private static void flushPendingSpecType() {
        if (checkingSpecType != null) {
            Logger2.d(String.format("MpayClientLog checkSpecTypeData: %s start with no done, supplement one.", checkingSpecType.loginType));
            String loginType = checkingSpecType.loginType;
            checkingSpecType = null;
            reportSpecTypeDone(loginType, 1, 0);
        }
    }

    /**
     * Ignored when no phase is pending. A mismatch between the cached type and the current type is
     * only logged, and the entry uses the current type.
     */
    public static void traceLoginSpecTypeDone(int result, int code) {
        if (checkingSpecType == null) {
            Logger2.d("MpayClientLog traceLoginSpecTypeDone: no cached specTypeData, ignore.");
            return;
        }
        String loginType = currentLoginType();
        if (!TextUtils.equals(checkingSpecType.loginType, loginType)) {
            Logger2.d("MpayClientLog traceLoginSpecTypeDone: specTypeData mismatch, may be a bug.");
        }
        checkingSpecType = null;
        reportSpecTypeDone(loginType, result, code);
    }

    private static void reportSpecTypeDone(String loginType, int result, int code) {
        // Only these three login types take the pending request error on failure; other types keep
        // the passed code and leave the error pending.
        if (result == 1 && ("mobile".equals(loginType) || "mobile2".equals(loginType) || "netease".equals(loginType))) {
            code = reqErrHolder.take();
        }
        JSONObject jsonObject = buildLoginJson(loginType, result, code, null);
        JSONObject eventJson = buildEventJson("login_spec_type_done", null, jsonObject);
        Context context = StatsTracker.getInstance().getContext();
        saveChannelLogFlow(context, eventJson);
    }

    public static void traceLoginTokenVerifyDone(int result, int code) {
        // Same failure rule as traceLoginGetTokenDone: the code becomes the pending request error,
        // or 0 if none was pushed.
        if (result == 1) {
            code = reqErrHolder.take();
        }
        JSONObject jsonObject = buildLoginJson(currentLoginType(), result, code, null);
        JSONObject eventJson = buildEventJson("login_token_verify_done", null, jsonObject);
        Context context = StatsTracker.getInstance().getContext();
        saveChannelLogFlow(context, eventJson);
    }

    // endregion

    // region channel_login_flow
    private static void saveChannelLogFlow(Context context, JSONObject rawinfoJsonObject) {
        // Returns without saving when either the context or the payload is null.
        if (context == null || rawinfoJsonObject == null) return;
        Logger2.d("MpayClientLog channelLoginFlow: " + rawinfoJsonObject);
        HashMap<String, Object> rawinfo = new HashMap<>();
        rawinfo.put("step", "channel_login_flow");
        rawinfo.put("raw_info", rawinfoJsonObject);
        ClientLogAgent.getInst().saveClientLog(context, rawinfo);
    }

    /**
     * putOpt omits status and event_data when they are null, so callers pass null to leave a field
     * out.
     */
    private static JSONObject buildEventJson(String eventName, Integer status, JSONObject data) {
        JSONObject json = new JSONObject();
        try {
            json.put("event_name", eventName);
            json.putOpt("status", status);
            json.putOpt("event_data", data);
        } catch (JSONException e) {
            Logger2.logException(e);
        }
        return json;
    }

    /**
     * login_type is written first; result, code and is_webview appear only when they are non-null.
     */
    private static JSONObject buildLoginJson(String loginTypeName, Integer result, Integer code, Boolean grantInText) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("login_type", loginTypeName);

            jsonObject.putOpt("result", result);
            jsonObject.putOpt("code", code);
            if (grantInText != null) {
                jsonObject.put("is_webview", grantInText ? 1 : 0);
            }
        } catch (JSONException e) {
            Logger2.logException(e);
        }
        return jsonObject;
    }

    /**
     * Maps the login result to the text sent to StatsTracker: 0 is success, 1 is cancel, 10 is
     * fail, and anything else is unknown.
     */
    private static String resultName(int result) {
        switch (result) {
            case 1:
                return "cancel";
            case 0:
                return "success";
            case 10:
                return "fail";
            default:
                return "unknown";
        }
    }

    private static String currentLoginType() {
        int lastLoginType = SdkContext.getInstance().getLastLoginType();
        return LoginTypeMapper.loginTypeName(lastLoginType);
    }

    public static String getTransId() {
        return ClientLogAgent.getInst().getTransId();
    }

    public static String getUniTransactionId() {
        String transactionId = ClientLogAgent.getInst().getUniTransactionId();
        // A null id from the agent becomes an empty string.
        return transactionId == null ? "" : transactionId;
    }

    // endregion

    public static void pushReqErr(int code, String message) {
        // Stores the error for the next failure event that calls take; the message is logged but
        // no log entry in this class reads it.
        reqErrHolder.push(code, message);
    }

    public static abstract class HttpUtils2 {

        public static String getMethodName(int method) {
            // 1 gives Post, 0 gives Get, and any other value gives None.
            return method == 1 ? "Post" : method == 0 ? "Get" : "None";
        }

        public static String resolveIp(String url) {
            if (TextUtils.isEmpty(url)) {
                return "0.0.0.0";
            }
            String httpDnsReqIp = HttpDnsAgent.getUsingReqIp(url);
            if (!TextUtils.isEmpty(httpDnsReqIp)) {
                return httpDnsReqIp;
            }
            return "0.0.0.0";
        }
    }
}
