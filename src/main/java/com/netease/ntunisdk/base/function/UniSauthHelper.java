/*
 * Sends the stored sauth login payload to the uni_sauth endpoint and turns the server's answer
 * into the next login step. startUniSauth reads SAUTH_JSON and several SdkMgr properties, adds
 * fields to the body, signs it with JF_LOG_KEY and queues one POST. The callback then branches on
 * the HTTP status and on the body's code and subcode. Success stores the login JSON, syncs the
 * server clock, keeps any fallback token and moves on to the real-name check or to login. Failures
 * set NT_ERROR_CODE, NT_ERROR_SUB_CODE and UNISDK_LOGIN_ERR_MSG, may show a dialog, and end in
 * failLogin. The static fallbackInProgress flag is shared across calls, so a second
 * TRIGGER_FALLBACK result while one retry is pending does not start another.
 */
package com.netease.ntunisdk.base.function;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.ApiRequestUtil;
import com.netease.ntunisdk.base.utils.FallbackTokenManager;
import com.netease.ntunisdk.base.utils.HTTPCallbackExt;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.base.utils.NetUtil;
import com.netease.ntunisdk.base.utils.ResUtils;
import com.netease.ntunisdk.base.utils.clientlog.ClientLogUtils;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.HashMap;

import javax.net.ssl.SSLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static; the only state kept between calls is fallbackInProgress, which is
 * cleared by a 200 result, a 585 fallback or any failLogin call.
 */
public final class UniSauthHelper {
    private static final String TAG = "UniSauth";
    // Tracks whether a fallback retry is already in progress to prevent duplicates
    private static volatile boolean fallbackInProgress = false;

    /**
     * Builds the request body, attaches the response callback and hands the item to the PAY queue.
     * Each setup failure sends nothing and calls failLogin with code 10: an empty
     * UNISDK_JF_GAS3_URL, a SAUTH_JSON that cannot be parsed, an empty JF_LOG_KEY, or an exception
     * while signing.
     */
    public static void startUniSauth(final Context context, final SdkBase sdkBase, final int requestId) {

        // UniSauth Url
        String UniSauthUrl = SdkMgr.getInst().getPropStr("UNISDK_JF_GAS3_URL");
        // Only the exact value 1 turns this on; it decides whether a 200 result goes through
        // sdkBase.checkRealName or straight to LoginFlow.proceedLogin.
        final boolean isSpecialCheckToRealname = 1 == sdkBase.getPropInt("FEATURE_SPECIAL_CHECK_REALNAME", 0);
        // When the client checks real name itself, the 585 fallback branch is skipped and
        // setLoginSauthInfo is not called on success.
        final boolean isClientCheckRealName = sdkBase.hasFeature("ENABLE_CLIENT_CHECK_REALNAME");

        if (TextUtils.isEmpty(UniSauthUrl)) {
            String eStr = "UNISDK_JF_GAS3_URL is empty";
            SdkMgr.getInst().setPropStr("UNISDK_LOGIN_ERR_MSG", eStr);
            UniSdkUtils.d(TAG, eStr);
            failLogin(sdkBase, 10);
            return;
        }
        UniSdkUtils.d(TAG, "UNISDK_JF_GAS3_URL:" + UniSauthUrl);

        // Avoids a doubled or missing slash: a base of "a/" and a base of "a" both become
        // "a/uni_sauth".
        String url = UniSauthUrl + (UniSauthUrl.endsWith("/") ? "uni_sauth" : "/uni_sauth");

        String sauth = SdkMgr.getInst().getPropStr("SAUTH_JSON");

        JSONObject bodyJson = null;
        // bodyJson stays null only when SAUTH_JSON itself fails to parse. An exception in any
        // later step leaves a partly filled body, and that body is still signed and sent.
        try {
            bodyJson = new JSONObject(sauth);
            int hostID = SdkMgr.getInst().getPropInt("USERINFO_HOSTID", 0);
            bodyJson.put("hostid", hostID);

            String ip = SdkMgr.getInst().getPropStr("LOCAL_IP");
            // A missing LOCAL_IP is replaced by the loopback address, so the ip field is always
            // present before any IP removal runs.
            bodyJson.put("ip", TextUtils.isEmpty(ip) ? "127.0.0.1" : ip);

             // Use gas_token as sdk_token when sdk_token is missing
             String sdkToken = bodyJson.optString("gas_token");
             // gas_token is copied only when sdk_token is empty and gas_token is not; an existing
             // sdk_token is never overwritten.
             if (TextUtils.isEmpty(bodyJson.optString("sdk_token")) && !TextUtils.isEmpty(sdkToken)) {
                 bodyJson.putOpt("sdk_token", sdkToken);
             }

            // The collected log is stored as a JSON string, not a nested object, inside the body.
            JSONObject sdkLog = SdkLogCollector.buildSdkLog(context, null);
            bodyJson.putOpt("sdklog", sdkLog.toString());

			bodyJson.put("get_access_token", "1");

            if (SdkMgr.getInst() != null
                    && SdkMgr.getInst().getPropInt("DISABLE_UPLOAD_LOCAL_IP", 0) == 1) {
                // Runs after ip and the other fields are added, so the removal works on the
                // finished body and not on a partial one.
                UniSdkUtils.traverseJSONObject2removeIP(bodyJson);
            }

            // Map HK, MO and TW to UNKNOWN_1, UNKNOWN_2 and UNKNOWN_3
            JSONObject aim_info = new JSONObject(bodyJson.optString("aim_info"));
            // aim_info sits in the body as a JSON string, so it is parsed, edited and written back
            // as a string. If aim_info is absent, optString gives "" and parsing it throws, which
            // sends control to the catch with the country left unchanged.
            String country = aim_info.optString("country");
            if (!TextUtils.isEmpty(country)) {
                if ("HK".equalsIgnoreCase(country)) {
                    country = "UNKNOWN_1";
                } else if ("MO".equalsIgnoreCase(country)) {
                    country = "UNKNOWN_2";
                } else if ("TW".equalsIgnoreCase(country)) {
                    country = "UNKNOWN_3";
                }
            }
            // country is always written back, including an empty value or any code other than the
            // three that are remapped.
            aim_info.put("country", country);
            bodyJson.put("aim_info", aim_info.toString());
        } catch (Exception e) {
            String eStr = "json exception:" + e.getMessage();
            SdkMgr.getInst().setPropStr("UNISDK_LOGIN_ERR_MSG", eStr);
            UniSdkUtils.d(TAG, eStr);
        }

        if (bodyJson == null) {
            String eStr = "uni_sauth post body is empty";
            SdkMgr.getInst().setPropStr("UNISDK_LOGIN_ERR_MSG", eStr);
            UniSdkUtils.d(TAG, eStr);
            failLogin(sdkBase, 10);
            return;
        }
        // This final copy lets the callback log the exact body that was sent.
        final JSONObject requestBody = bodyJson;

        final HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "POST";
        item.url = url;
        // leftRetry 0 gives the queue item no retries of its own; any retry comes only from the
        // fallback-token path in the callback.
        item.bSync = true;
        item.leftRetry = 0;
        item.setBody(bodyJson.toString());
        // This tag is passed back to processResult as transParam.
        item.transParam = "UNISDK_CLIENT_SAUTH";
        item.callback = new HTTPCallbackExt() {

            // Every path returns false. responseCode and throwable are the callback's own HTTP
            // status and transport error, and they are read both for logging and for branching.
            @Override
            public boolean processResult(final String result, String transParam) {
                    UniSdkUtils.i(TAG, "uni_sauth processResult: " + responseCode);
                    UniSdkUtils.i(TAG, "uni_sauth processResult: " + result);

                    // Starts with "no response" so that an empty result is still logged with the
                    // request, status and exception. A non-empty result overwrites this field.
                    JSONObject clientLogInfo = new JSONObject();
                    try {
                        clientLogInfo.putOpt("step", "uni_sauth");
                        clientLogInfo.putOpt("request", requestBody);
                        clientLogInfo.putOpt("response", "no response");
                        clientLogInfo.putOpt("responseCode", responseCode);
                        clientLogInfo.putOpt("exception", throwable);
                    } catch (Exception jsonEx) {
                        jsonEx.printStackTrace();
                    }

                    // An empty result means no usable body; the else branch below then classifies
                    // the failure from throwable alone.
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            clientLogInfo.putOpt("response", result);

                            JSONObject resultJson = new JSONObject(result);
                            int code = resultJson.optInt("code");
                            int subcode = resultJson.optInt("subcode");
                            String msg = resultJson.optString("msg");
                            String status = resultJson.optString("status");
                            int popup = resultJson.optInt("popup");

                            // Replaces the raw response string with the parsed object once parsing
                            // succeeds, so the saved log holds structured JSON.
                            clientLogInfo.putOpt("response", resultJson);
                            clientLogInfo.putOpt("raw_info",
                                    ClientLogUtils.serverApiRawInfo(item.url, new String[] {"code", String.valueOf(code), "subcode", String.valueOf(subcode)})
                            );

                            // Saved before any branch runs, so each parsed response is logged once
                            // whatever the outcome.
                            sdkBase.saveClientLog(null, clientLogInfo.toString());

                            // Fallback login support
                            if (585 == responseCode && 585 == code && !isClientCheckRealName) {
                                // Needs 585 both as the HTTP status and as the body code. The
                                // requestId, not an error code, goes to jfCheckRealNameDone, so
                                // this branch continues the login in fallback mode instead of
                                // failing it.
                                UniSdkUtils.w(TAG, "uni_sauth fallback!!!");
                                fallbackInProgress = false;
                                SdkMgr.getInst().setPropInt("UNI_SAUTH_FALLBACK", 1);
                                SdkMgr.getInst().setPropStr("NT_ERROR_CODE", String.valueOf(code) );
                                SdkMgr.getInst().setPropStr("NT_ERROR_SUB_CODE", String.valueOf(subcode) );
                                SdkMgr.getInst().setPropStr("UNISDK_LOGIN_ERR_MSG", status);
                                sdkBase.jfCheckRealNameDone(requestId);
                            } else
                            if (SdkMgr.getInst().hasFeature("ENABLE_CHANGE_LOCATION") && 401 == code && 32 == subcode) {
                                // 账号地与玩家ip不相符
                                String playerRegion = resultJson.optString("account_region");
                                // The account region is stored only when the server sends one. The
                                // login then fails with code 15, which sets it apart from the
                                // generic code 10.
                                if (!TextUtils.isEmpty(playerRegion)) {
                                    SdkMgr.getInst().setPropStr("PLAYER_REGION", playerRegion);
                                }
                                SdkMgr.getInst().setPropStr("NT_ERROR_CODE", String.valueOf(code) );
                                SdkMgr.getInst().setPropStr("NT_ERROR_SUB_CODE", String.valueOf(subcode) );
                                SdkMgr.getInst().setPropStr("UNISDK_LOGIN_ERR_MSG", status);
                                failLogin(sdkBase, 15);
                            } else if (405 == code && 20 == subcode) {
                                // For 405/20 the dialog text comes from channel_msg.msg, not from
                                // msg. If channel_msg is absent, the text is empty, so no dialog
                                // appears, but the login still fails.
                                String alertMsg = "";
                                JSONObject channelmsg = resultJson.optJSONObject("channel_msg");
                                if (channelmsg != null)
                                    alertMsg = channelmsg.optString("msg");
                                showErrorDialog(alertMsg, code, subcode, status, context, sdkBase, "DISABLE_LOGIN_LIMIT_DIALOG", true, result);
                            } else if (403 == code && 10 == subcode) {
                                // These dialog branches pass failLogin true, so the login fails
                                // with code 10 whether or not the dialog is shown or switched off
                                // by its property.
                                showErrorDialog(msg, code, subcode, status, context, sdkBase, "DISABLE_ACCOUNT_BLOCKED_DIALOG", true, result);
                            } else if (404 == code && 0 == subcode) {
                                showErrorDialog(msg, code, subcode, status, context, sdkBase, "DISABLE_USER_INACTIVED_DIALOG", true, result);
                            } else if (450 == code && 7 == subcode) {
                                showErrorDialog(msg, code, subcode, status, context, sdkBase, "DISABLE_CHANNEL_OFFLINE_DIALOG", true, result);
                            } else if (200 == code) {
                                // A success ends any pending fallback retry, so a later
                                // TRIGGER_FALLBACK may start a new one.
                                fallbackInProgress = false;
                                String loginMode = resultJson.optString("login_mode");
                                // An empty or missing login_mode is stored as "normal".
                                SdkMgr.getInst().setPropStr("LOGIN_MODE", TextUtils.isEmpty(loginMode) ? "normal" : loginMode);

                                String loginJson = resultJson.optString("unisdk_login_json");
                                SdkMgr.getInst().setPropStr("UNISDK_LOGIN_JSON", loginJson);
                                // The login JSON is kept in both SdkMgr and sdkBase before the
                                // clock sync decodes it.
                                sdkBase.setBackSauthLoginJson(loginJson);

                                // Must run before the login continues, so that signed requests
                                // made afterwards use the corrected timestamp offset.
                                syncServerTime(loginJson);

                                SdkMgr.getInst().setPropStr("SAUTH_RESPONSE_REALNAME_MSG", resultJson.optString("realname_msg"));
                                SdkMgr.getInst().setPropStr("SAUTH_RESPONSE_AAS_MSG", resultJson.optString("aas_msg"));

                                // Persist fallback_token from server response
                                String fallbackToken = resultJson.optString("fallback_token");
                                // A token is saved only when the server returns a non-empty one.
                                // An empty value leaves any earlier stored token in place.
                                if (!TextUtils.isEmpty(fallbackToken)) {
                                    boolean saved = FallbackTokenManager.saveToken(context, fallbackToken);
                                    UniSdkUtils.d(TAG, "fallback_token saved: " + saved);
                                }

                                if (!isClientCheckRealName) {
                                    sdkBase.setLoginSauthInfo();
                                }

                                // Exactly one of the two continuations runs, and requestId is
                                // passed through to it.
                                if (isSpecialCheckToRealname) {
                                    sdkBase.checkRealName(requestId);
                                } else {
                                    LoginFlow.proceedLogin(sdkBase, requestId);
                                }

                            } else {
                                // Fallback token error classification and handling
                                FallbackTokenManager.FallbackErrorCodeCategory errorCategory =
                                        FallbackTokenManager.classifyFallbackErrorCode(code, subcode);
                                // Any code and subcode that reaches here is neither 200 nor one of
                                // the special pairs above, so it is classified before the generic
                                // failure handling.
                                UniSdkUtils.i(TAG, "uni_sauth failed with code=" + code + "/subcode=" + subcode
                                        + ", fallback category=" + errorCategory);

                                // Only TRIGGER_FALLBACK can leave this method early. Every other
                                // category falls through to the popup, the logging and failLogin.
                                switch (errorCategory) {
                                    case TOKEN_INVALID:
                                        // Invalid token - clear stored fallback token
                                        FallbackTokenManager.clearToken(context);
                                        UniSdkUtils.i(TAG, "Fallback token cleared due to TOKEN_INVALID error: " + code + "/" + subcode);
                                        break;
                                    case TRIGGER_FALLBACK:
                                        // Try local fallback_token directly
                                        // Prevent duplicate fallback triggers
                                        if (fallbackInProgress) {
                                            UniSdkUtils.w(TAG, "Fallback retry already in progress, skip duplicate trigger");
                                            break;
                                        }
                                        UniSdkUtils.i(TAG, "Fallback triggered by 401/58, checking local fallback_token");
                                        String localToken = FallbackTokenManager.loadToken(context);
                                        // A token is used only when it is present and not expired.
                                        // Otherwise the normal failure flow below runs.
                                        if (!TextUtils.isEmpty(localToken) && !FallbackTokenManager.isTokenExpired(localToken)) {
                                            UniSdkUtils.i(TAG, "Valid fallback_token found, triggering delayLoginDone for fallback retry");
                                            // The flag is set before loginDone, so another
                                            // TRIGGER_FALLBACK response that arrives meanwhile is
                                            // skipped. Returning here skips failLogin, which
                                            // leaves the flag set and keeps SAUTH_JSON for the
                                            // retry.
                                            fallbackInProgress = true;
                                            sdkBase.loginDone(4);
                                            return false;
                                        } else {
                                            UniSdkUtils.i(TAG, "No valid fallback_token available, proceeding with normal failure flow");
                                        }
                                        break;
                                    case TRANSIENT_ERROR:
                                        // Transient error - don't clear token, don't trigger fallback
                                        UniSdkUtils.i(TAG, "Transient error " + code + "/" + subcode + ", preserving local fallback_token");
                                        break;
                                    default:
                                        break;
                                }

                                // Only popup == 1 shows a dialog. failLogin false is passed
                                // because the failure is reported a few lines below in every case.
                                boolean showDialog = popup == 1;
                                if (showDialog) {
                                    showErrorDialog(msg, code, subcode, status, context, sdkBase, "DISABLE_UNISDK_UNISAUTH_DIALOG", false, result);
                                }

                                try {
                                    JSONObject clientlogInfo = new JSONObject();
                                    clientlogInfo.putOpt("methodId", "UniSauthDone");
                                    clientlogInfo.putOpt("request", requestBody);
                                    clientlogInfo.putOpt("response", result);
                                    clientlogInfo.putOpt("responseCode", responseCode);
                                    clientlogInfo.putOpt("exception", throwable);

                                    // Hands the same request, response and exception details to
                                    // ntExtendFunc as a JSON string.
                                    SdkMgr.getInst().ntExtendFunc(clientlogInfo.toString());
                                } catch (Exception jsonEx) {
                                    jsonEx.printStackTrace();
                                }

                                SdkMgr.getInst().setPropStr("NT_ERROR_CODE", String.valueOf(code) );
                                SdkMgr.getInst().setPropStr("NT_ERROR_SUB_CODE", String.valueOf(subcode) );
                                String eStr = "uni_sauth result code != 200, result:" + result;
                                SdkMgr.getInst().setPropStr("UNISDK_LOGIN_ERR_MSG", eStr);
                                UniSdkUtils.e(TAG, eStr);
                                // The stored error message embeds the whole raw response, while
                                // the callback result code is always 10.
                                failLogin(sdkBase, 10);
                            }
                        } catch (Exception e) {
                            // Covers a result that is not valid JSON, or any exception thrown
                            // while handling it. The log is saved here because parsing may fail
                            // before the earlier save.
                            sdkBase.saveClientLog(null, clientLogInfo.toString());

                            SdkMgr.getInst().setPropStr("NT_ERROR_CODE", "10" );
                            String eStr = "uni_sauth result json exception:" + e.getMessage();
                            SdkMgr.getInst().setPropStr("UNISDK_LOGIN_ERR_MSG", eStr);
                            UniSdkUtils.d(TAG, eStr);
                            failLogin(sdkBase, 10);
                        }
                    } else {
                        // The log still holds "no response" and the transport exception, if there
                        // was one.
                        sdkBase.saveClientLog(null, clientLogInfo.toString());
                        // Empty result: report certificate date errors directly
                        if (null != throwable && throwable instanceof SSLException && !NetUtil.isLocalDateCorrectInCertificate()) {
                            // Code 3 is chosen only for an SSLException when the device clock
                            // falls outside the certificate's validity. For example, a wrong local
                            // date during the TLS handshake ends here instead of in the generic
                            // code 10.
                            SdkMgr.getInst().setPropStr("NT_ERROR_CODE", "3");
                            String eStr = "uni_sauth result is invalid";
                            SdkMgr.getInst().setPropStr("UNISDK_LOGIN_ERR_MSG", eStr);
                            UniSdkUtils.d(TAG, eStr);
                            failLogin(sdkBase, 3);
                            try {
                                // The dialog is shown after failLogin has already run, so it
                                // passes failLogin false to avoid a second failure report. A
                                // missing string resource only logs an error.
                                showErrorDialog(context.getResources().getString(ResUtils.getResId(context,
                                        "unisdk_alert_dialog_network_err_no_perr_certificate_date_error", "string")),
                                    3, 0, eStr, context, sdkBase, "DISABLE_UNISDK_UNISAUTH_DIALOG", false, result);
                            } catch (Exception e) {
                                UniSdkUtils.e(TAG, "unisauth alerter failed");
                            }
                       } else if(null != throwable && throwable instanceof SocketTimeoutException) {
                        	// A socket timeout is reported as code 5. Any other empty-result case,
                        	// including a null throwable, falls to code 10.
                        	SdkMgr.getInst().setPropStr("NT_ERROR_CODE", "5");
                            String eStr = "uni_sauth result is invalid";
                            SdkMgr.getInst().setPropStr("UNISDK_LOGIN_ERR_MSG", eStr);
                            UniSdkUtils.d(TAG, eStr);
                            failLogin(sdkBase, 5);
                       } else {
                            SdkMgr.getInst().setPropStr("NT_ERROR_CODE", "10");
                            String eStr = "uni_sauth result is invalid";
                            SdkMgr.getInst().setPropStr("UNISDK_LOGIN_ERR_MSG", eStr);
                            UniSdkUtils.d(TAG, eStr);
                            failLogin(sdkBase, 10);
                        }
                    }
                return false;
            }
        };

        // Checked after the callback is built but before anything is queued; without the key no
        // signature can be made.
        String key = SdkMgr.getInst().getPropStr("JF_LOG_KEY");
        if (TextUtils.isEmpty(key)) {
            SdkMgr.getInst().setPropStr("NT_ERROR_CODE", "10" );
            String eStr = "JF_LOG_KEY is empty";
            SdkMgr.getInst().setPropStr("UNISDK_LOGIN_ERR_MSG", eStr);
            UniSdkUtils.d(TAG, eStr);
            failLogin(sdkBase, 10);
            return;
        }

        try {
            HashMap<String, String> headers = new HashMap<String, String>();
            // Signs the same body string that was given to setBody. bodyJson is not changed
            // between the two calls, so the signature matches the bytes that are sent.
            ApiRequestUtil.addSecureHeader(headers, key, item.method, url, bodyJson.toString(), false);

            item.setHeaders(headers);
            // Queuing happens only once the headers are signed. A signing exception skips the
            // queue and fails the login.
            HTTPQueue.getInstance("PAY").addItem(item);
        } catch (Exception e) {
            SdkMgr.getInst().setPropStr("NT_ERROR_CODE", "10" );
            String eStr = "header signature exception:" + e.getMessage();
            SdkMgr.getInst().setPropStr("UNISDK_LOGIN_ERR_MSG", eStr);
            UniSdkUtils.d(TAG, eStr);
            failLogin(sdkBase, 10);
        }
    }

    /**
     * Resets the shared fallback flag and clears LOGIN_STAT, SAUTH_STR and SAUTH_JSON before
     * reporting, so a later startUniSauth needs a fresh SAUTH_JSON. The failure code goes to the
     * same jfCheckRealNameDone method that the 585 branch calls with a requestId.
     */
    private static void failLogin(SdkBase sdkBase, int code) {
        fallbackInProgress = false;
        sdkBase.setPropInt("LOGIN_STAT", 0);
        sdkBase.setPropStr("SAUTH_STR", null);
        sdkBase.setPropStr("SAUTH_JSON", null);
        sdkBase.jfCheckRealNameDone(code);
    }

    /**
     * Shows an alert on the UI thread and can also fail the login. The two actions are
     * independent: failLogin applies even when the dialog is suppressed or the message is empty.
     */
    static void showErrorDialog(
        final String message, final int code, final int subcode, final String msg,
        final Context context, final SdkBase sdkBase,
        final String dialogSwitchKey, final boolean failLogin, final String result) {

        // The dialog is skipped when message is empty or dialogSwitchKey is set to 1. When it is
        // shown, context must be an Activity because of the cast.
        if (!TextUtils.isEmpty(message) &&
                SdkMgr.getInst().getPropInt(dialogSwitchKey, 0) != 1) {
            ((Activity)context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    SdkUserCallBack.alert("", message, ResUtils.getString(context,
                            "unisdk_alert_dialog_button_ok"), new SdkUserCallBack.AlertDialogCallback() {
                        @Override
                        public void callback(boolean confirmed) {
                            try {
                                JSONObject clientlogInfo = new JSONObject();
                                clientlogInfo.putOpt("methodId", "showErrorDialog");
                                clientlogInfo.putOpt("request", message);
                                clientlogInfo.putOpt("code", code);
                                clientlogInfo.putOpt("subcode", subcode);
                                clientlogInfo.putOpt("response", result);

                                sdkBase.saveClientLog(null, clientlogInfo.toString());
                            } catch (Exception jsonEx) {
                                jsonEx.printStackTrace();
                            }
                            // Dismissing the dialog reports CANCEL to the login callback, with the
                            // code and subcode carried in the error JSON.
                            SdkUserCallBackHolder.loginCallBack(LoginResultConstants.CANCEL,
                                    ErrorUtil.errorJson(String.valueOf(code), String.valueOf(subcode), "UniSauthDialog"), true);
                        }
                    });
                }
            });
        }

        // Here msg, the server status, becomes UNISDK_LOGIN_ERR_MSG, while the login is failed
        // with the generic code 10.
        if(failLogin) {
            SdkMgr.getInst().setPropStr("NT_ERROR_CODE", String.valueOf(code) );
            SdkMgr.getInst().setPropStr("NT_ERROR_SUB_CODE", String.valueOf(subcode) );
            SdkMgr.getInst().setPropStr("UNISDK_LOGIN_ERR_MSG", msg);
            failLogin(sdkBase, 10);
        }
    }
    
    /**
     * Works out how far the server clock is ahead of the device clock, in seconds, and stores that
     * offset for signed requests. Any decoding or parsing error is only printed, and the earlier
     * offset is kept.
     */
    static void syncServerTime(String loginJson) {
        String jtStr = "";
        long serverTime = 0;
        try{
            if (!TextUtils.isEmpty(loginJson)) {
                // The login JSON arrives Base64-encoded, so it is decoded as UTF-8 before it is
                // parsed for server_time.
                jtStr = new String(Base64.decode(loginJson, Base64.DEFAULT), "UTF-8");

                if (!TextUtils.isEmpty(jtStr)) {
                    JSONObject tobj = new JSONObject(jtStr);
                    // 处理服务器返回时间
                    serverTime = tobj.optLong("server_time");
                    UniSdkUtils.d(TAG, "serverTime = " + serverTime);
                    if (serverTime > 0) {
                        // The offset is the server's seconds minus the device's seconds. For
                        // example, server_time 1000 with a local 990 stores 10. A missing or
                        // non-positive server_time leaves the offset untouched.
                        serverTime = serverTime - System.currentTimeMillis() / 1000;
                        ApiRequestUtil.setTimestampDiff(serverTime);
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
