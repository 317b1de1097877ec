/*
 * Asks whether a mobile number is registered and how its login should go, before the login itself.
 * The request sends the number, the mapped login_for and a remember flag. The answer becomes a
 * MobileCheckResult that also carries the number that was asked about.
 */
package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.server.LoginTypeUtil;
import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.MobileCheckResult;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/** Asks what the server knows of a mobile number before its login. */
public class MobileCheckRequest extends ApiRequest {
    private final String deviceId;
    private final String mobile;
    private final String loginType;
    private final boolean remember;

    public MobileCheckRequest(String deviceId, String mobile, String loginType, boolean remember) {
        // This extends ApiRequest directly, so none of LoginRequest's opt_fields or account id are
        // sent.
        super(0, "/api/users/login/mobile/check");
        this.deviceId = deviceId;
        this.mobile = mobile;
        this.loginType = loginType;
        this.remember = remember;
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("mobile", mobile));
        params.add(new NameValuePair("login_for", LoginTypeUtil.getLoginFor(loginType)));
        // The boolean goes out as "1" or "0".
        params.add(new NameValuePair("remember", remember ? "1" : "0"));
        return params;
    }

    @Override
    protected MobileCheckResult parseResponse(Context context, JSONObject json) throws JSONException {
        // The three flags are read in constructor order: registered, force_sms, prefer_sms.
        MobileCheckResult result = new MobileCheckResult(getBoolean(json, "registered"), getBoolean(json, "force_sms"), getBoolean(json, "prefer_sms"));
        // The full number is taken from this request, since the answer only gives the masked form.
        result.mobile = mobile;
        // Without masked_mobile, the full number is used, so for example "13800000000" would show
        // unmasked.
        result.maskedMobile = getString(json, "masked_mobile", mobile);
        return result;
    }
}
