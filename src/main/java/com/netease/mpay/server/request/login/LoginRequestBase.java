/*
 * Shared base for login requests that reply with an account list. Subclasses use addDeviceParams
 * to add the device and login_for fields, and fillResponse fills an AccountListResponse with the
 * ticket, the guide text, the current account's role, an optional mobile/email account and the
 * related accounts. The helpers read the protected fields, so those need values first, and
 * ticketKey selects which saved LoginConfigResponse filters the related accounts.
 */
package com.netease.mpay.server.request.login;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.server.LoginTypeUtil;
import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.AccountListResponse;
import com.netease.mpay.server.response.LoginConfigResponse;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录请求基类
 */
abstract public class LoginRequestBase extends ApiRequest {

    protected boolean isQuickLogin;
    protected String deviceId;
    protected String loginType;

    protected String ticketKey;
    protected String ursUdid;

    protected LoginRequestBase(int method, String pathUrl) {
        super(method, pathUrl);
    }

    /**
     * Always returns an AccountBase; when there is no "role_info" object, its loginInfo is left
     * unset instead of the method returning null.
     */
    private AccountListResponse.AccountBase parseRoleInfo(JSONObject json) {
        AccountListResponse.AccountBase r = new AccountListResponse.AccountBase();

        JSONObject roleInfo = getJsonObject(json, "role_info");

        if (roleInfo == null) {
            return r;
        }

        r.loginInfo = parseRoleDetail(roleInfo);
        return r;
    }

    /**
     * Returns null when "mobile_email_account" is missing, so extraAccount is optional. Its nested
     * role_info may also be absent, which leaves loginInfo null.
     */
    private AccountListResponse.ExtraAccount parseMobileEmailAccount(JSONObject json) {

        JSONObject mobileEmailAccountJson = getJsonObject(json, "mobile_email_account");

        if (mobileEmailAccountJson == null) {
            return null;
        }

        AccountListResponse.ExtraAccount e = new AccountListResponse.ExtraAccount();

        e.name = getString(mobileEmailAccountJson, "username", "");
        e.type = getInt(mobileEmailAccountJson, "login_type");
        e.loginInfo = parseRoleDetail(getJsonObject(mobileEmailAccountJson, "role_info"));

        return e;
    }

    /**
     * A null input yields null, so callers can pass a possibly missing role_info lookup straight
     * in.
     */
    private AccountListResponse.RoleInfo parseRoleDetail(JSONObject json) {

        if (json == null) {
            return null;
        }

        AccountListResponse.RoleInfo r = new AccountListResponse.RoleInfo();

        r.roleName = getString(json, "role_name", "");
        r.lastLoginTime = getString(json, "last_login_time", "");

        return r;
    }

    protected void addDeviceParams(ArrayList<NameValuePair> params) {
        params.add(new NameValuePair("device_id", deviceId));
        // Quick login forces login_for to "6"; otherwise LoginTypeUtil derives the value from
        // loginType.
        params.add(new NameValuePair("login_for", this.isQuickLogin ? "6" : LoginTypeUtil.getLoginFor(this.loginType)));
        if (!TextUtils.isEmpty(ursUdid)) {
            params.add(new NameValuePair("urs_udid", ursUdid));
        }
    }

    protected void fillResponse(Context context, JSONObject json, AccountListResponse r)
            throws JSONException {
        // Loaded first because parseRelatedAccounts needs it to decide which accounts to skip.
        LoginConfigResponse loginConfigResponse = LoginConfigResponse.load(context, ticketKey);

        r.ticket = getString(json, "ticket");
        r.guideText = getString(json, "guide_text", "");
        r.account = parseRoleInfo(json);

        r.extraAccount = parseMobileEmailAccount(json);

        r.relatedAccounts = parseRelatedAccounts(json, loginConfigResponse, context);
    }

    protected ArrayList parseRelatedAccounts(JSONObject json,
                                             LoginConfigResponse loginConfigResponse,
                                             Context context) {
        ArrayList r = new ArrayList();

        JSONArray accountsJson = getJsonArray(json, "related_accounts");

        // A missing array gives an empty list rather than null, and array entries that are not
        // JSON objects are skipped.
        if (null != accountsJson) {
            for (int i = 0; i < accountsJson.length(); i++) {
                JSONObject accountJson = accountsJson.optJSONObject(i);
                if (accountJson != null) {
                    int loginType = getInt(accountJson, "login_type");

                    // An account is left out when isEntranceEnabled returns true for its
                    // login_type. For example, if accounts of types 3 and 5 arrive and only type
                    // 5's entrance is enabled, only the type-3 account is kept.
                    if (loginConfigResponse.isEntranceEnabled(context, loginType)) {
                        continue;
                    }

                    AccountListResponse.AccountInfo account = new AccountListResponse.NamedAccount();
                    account.name = getString(accountJson, "username", "");
                    account.type = loginType;
                    account.relationId = getString(accountJson, "relation_id", "");

                    account.loginInfo = parseRoleDetail(getJsonObject(accountJson, "role_info"));
                    r.add(account);
                }
            }
        }

        return r;
    }
}
