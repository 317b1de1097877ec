/*
 * Logs in through a channel's web login page and reads back the account and where to go next. It
 * extends ApiRequest directly, so it sends none of LoginRequest's opt_fields or account id. The
 * constructor takes the fixed fields, and two optional values can be chained on before buildParams
 * runs. parseResponse returns an AccountLoginResp whose four fields are never null.
 */
package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.AccountLoginResp;
import com.netease.mpay.widget.Base64Util;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/** Logs in on a web login page of a channel with the device's account of the game. */
public class ChannelLoginRequest extends ApiRequest {
    private final String appId;
    private final String deviceId;
    private final String loginChannel;
    private final String token;
    private final String accountId;
    private final String extraJson;
    private final String loginData;
    private final boolean autoLogin;

    public ChannelLoginRequest(String appId, String deviceId, String loginChannel, String token, String accountId, String extraJson, String loginData, boolean autoLogin) {
        super(1, "/api/qrcode/channel_login");
        this.appId = appId;
        this.deviceId = deviceId;
        this.loginChannel = loginChannel;
        this.token = token;
        this.accountId = accountId;
        this.extraJson = extraJson;
        this.loginData = loginData;
        this.autoLogin = autoLogin;
    }

    /**
     * Both stay null unless their setters are called before buildParams; a null value is still
     * added under its name.
     */
    private String extraParam;
    private byte[] sign;

    public ChannelLoginRequest setExtraParam(String extraParam) {
        this.extraParam = extraParam;
        return this;
    }

    /**
     * Each setter returns this, so calls can be chained, e.g. new
     * ChannelLoginRequest(...).setExtraParam(x).setSign(s).
     */
    public ChannelLoginRequest setSign(byte[] sign) {
        this.sign = sign;
        return this;
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("app_id", appId));
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("login_channel", loginChannel));
        params.add(new NameValuePair("token", token));
        params.add(new NameValuePair("account_id", accountId));
        params.add(new NameValuePair("extra", extraJson));
        params.add(new NameValuePair("login_data", loginData));
        // The boolean goes out as "1" or "0".
        params.add(new NameValuePair("auto_login", autoLogin ? "1" : "0"));
        params.add(new NameValuePair("extra_param", extraParam));
        // The raw bytes are sent as Base64 text, and a null sign stays null instead of failing in
        // the encoder.
        params.add(new NameValuePair("sign", sign == null ? null : Base64Util.encode(sign)));
        return params;
    }

    @Override
    protected AccountLoginResp parseResponse(Context context, JSONObject json) throws JSONException {
        AccountLoginResp resp = new AccountLoginResp();
        // Each missing field becomes "", so callers can test for emptiness without null checks.
        resp.uid = getString(json, "uid", "");
        resp.token = getString(json, "token", "");
        resp.accountId = getString(json, "account_id", "");
        resp.redirectUrl = getString(json, "redirect_url", "");
        return resp;
    }
}
