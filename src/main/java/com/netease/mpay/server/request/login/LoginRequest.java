package com.netease.mpay.server.request.login;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.server.response.VerifyInfo;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login call: it answers with the user's account, {"user": {...}}, read into a LoginResp. The
 * account id set by the login task goes with every call, and so does the account to bind to, if
 * any.
 */
public abstract class LoginRequest extends ApiRequest {

    private static final String OPT_FIELDS = "nickname,avatar,realname_verify,mobile_bind_status,exit_popup_info";

    /** The guest account that this login binds to. */
    public static class BindInfo {
        public final String bindUserId;
        public final String bindToken;

        public BindInfo(String bindUserId, String bindToken) {
            this.bindUserId = bindUserId;
            this.bindToken = bindToken;
        }
    }

    protected BindInfo bindInfo;
    private String accountId;
    /** The name the user logs in with (mobile, code, open id, ...), as the caller gave it. */
    protected final String loginId;

    protected LoginRequest(String path, String loginId) {
        super(1, path);
        this.loginId = loginId;
    }

    protected LoginRequest(int method, String path) {
        super(method, path);
        this.loginId = null;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setBindInfo(BindInfo bindInfo) {
        this.bindInfo = bindInfo;
    }

    /** The optional user fields that the client asks the server to include. */
    public static String getOptFields() {
        return OPT_FIELDS;
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("opt_fields", OPT_FIELDS));
        if (!TextUtils.isEmpty(accountId)) {
            params.add(new NameValuePair("account_id", accountId));
        }
        addParams(params);
        return params;
    }

    /** The call's own parameters. */
    void addParams(ArrayList<NameValuePair> params) {
    }

    @Override
    protected LoginResp parseResponse(Context context, JSONObject json) throws JSONException {
        return parseUser(getJSONObject(json, "user"));
    }

    /** The login answer that a web page hands back as JSON text, or null if it holds none. */
    public static LoginResp parseResponse(String response) {
        try {
            return parseUser(new JSONObject(response).getJSONObject("user"));
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    /** The token in a web page's JSON text, {"token": "..."}, or null. */
    public static String parseToken(String response) {
        try {
            return new JSONObject(response).optString("token", null);
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    static LoginResp parseUser(JSONObject user) throws JSONException {
        LoginResp resp = new LoginResp();
        resp.uid = getString(user, "id");
        resp.token = getString(user, "token");
        resp.type = getInt(user, "login_type");
        resp.serverType = getInt(user, "server_type", resp.type);
        resp.platform = getInt(user, "platform", -1);
        resp.tokenId = getString(user, "token_id", null);
        resp.signKey = getString(user, "sign_key", null);
        resp.nickname = getString(user, "nickname", null);
        resp.clientUsername = getString(user, "username", null);
        resp.nickName = getString(user, "display_name", null);
        resp.avatarUrl = getString(user, "avatar", null);
        resp.phone = getString(user, "mobile", null);
        resp.guestUdid = getString(user, "udid", null);
        resp.bindPhone = getString(user, "bind_mobile", null);
        resp.email = getString(user, "email", null);
        resp.realName = getString(user, "realname", null);
        resp.region = getString(user, "region", null);
        resp.ip = getString(user, "ip", null);
        resp.extInfoJson = getString(user, "ext_info", null);
        resp.protocolVersion = getString(user, "protocol_version", null);
        resp.isGuest = getBoolean(user, "is_guest");
        resp.newUser = getBoolean(user, "new_user");
        resp.firstLogin = getBoolean(user, "first_login");
        resp.needSms = getBoolean(user, "need_sms");
        resp.needCaptcha = getBoolean(user, "need_captcha");
        resp.loginMode = getInt(user, "login_mode");
        resp.loginCount = getInt(user, "login_count");
        resp.retryTimes = getInt(user, "retry_times", -1);
        // the server asks the account to set its password (ServiceLocator.handleLoginResponse); its real name is set
        resp.verified = getBoolean(user, "verified", false);
        resp.realnameSet = getBoolean(user, "realname_verify");
        resp.loginTime = getLong(user, "login_time");
        // the checks the server asks for before the login goes on (VERIFY_SMS: a code sent to the account's number)
        JSONArray checks = user.optJSONArray("verify_info");
        for (int i = 0; checks != null && i < checks.length(); i++) {
            resp.verifyInfo = resp.verifyInfo != null ? resp.verifyInfo : new VerifyInfo();
            resp.verifyInfo.add(VerifyInfo.VerifyType.valueOf(checks.getString(i)));
        }
        return resp;
    }
}
