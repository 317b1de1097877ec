/*
 * Verifies an SMS code for mobile login and has the same shape as the one-click verification. The
 * constructor sets the inherited login fields. buildParams sends the device parameters and then
 * the mobile, code and up_content. The reply is parsed into an AccountListResponse that only
 * fillResponse populates.
 */
package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.server.response.AccountListResponse;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifySmsRequest extends LoginRequestBase {

    private String mobile;
    private String smsCode;
    private String upContent;

    /**
     * As in the one-click request, the inherited fields are assigned here after super returns,
     * ready for addDeviceParams.
     */
    public VerifySmsRequest(String ticketKey, String deviceId, String loginType, String mobile, String smsCode,
                            String upContent, String ursUdid, boolean isQuickLogin) {
        super(1, "/api/users/login/mobile/verify_sms");

        this.ticketKey = ticketKey;
        this.deviceId = deviceId;
        this.loginType = loginType;
        this.mobile = mobile;
        this.smsCode = smsCode;
        this.upContent = upContent;
        this.ursUdid = ursUdid;
        this.isQuickLogin = isQuickLogin;
    }

    @Override
    public ArrayList buildParams(Context context) {
        ArrayList params = new ArrayList();
        addDeviceParams(params);
        params.add(new NameValuePair("mobile", mobile));
        // The key is smscode, with no underscore, unlike the sms_code key that LoginBySmsRequest
        // sends.
        params.add(new NameValuePair("smscode", smsCode));
        // up_content is always added, even when upContent is null or empty.
        params.add(new NameValuePair("up_content", upContent));
        return params;
    }

    @Override
    protected AccountListResponse parseResponse(Context context, JSONObject jsonObj) throws JSONException {
        // This method reads no fields of its own, so every value in the returned response comes
        // from fillResponse.
        AccountListResponse r = new AccountListResponse();
        fillResponse(context, jsonObj, r);
        return r;
    }
}
