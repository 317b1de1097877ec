/*
 * Sends the user and scene parameters, the phone and the SMS code, plus the manager's ticket when
 * there is one, and puts the response's "mobile" into a LinkResult's data.
 */
package com.netease.mobile.link;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Checks an SMS code of a phone: the account's own phone is verified by it, another phone linked ({"mobile"}).
 */
public final class SmsVerifyRequest extends ApiRequest {
    private final UserInfo.Credentials user;
    private final String mobile;
    private final String scene;
    /**
     * Set by the caller after construction, as SmsUpdatePage does; buildParams sends whatever it
     * holds at that moment.
     */
    public String smsCode;

    public SmsVerifyRequest(UserInfo.Credentials user, String mobile, String scene) {
        super(1, "/api/bind_mobile/v3/client/verify_sms");
        this.user = user;
        this.mobile = mobile;
        this.scene = scene;
    }

    @Override
    public ArrayList<RequestParam> buildParams() {
        ArrayList<RequestParam> params = userParams(user, scene);
        params.add(new RequestParam("mobile_num", mobile));
        params.add(new RequestParam("sms_code", smsCode));
        // The ticket is read from the manager when the parameters are built, not when the request
        // is made, and it is left out when null or empty.
        String ticket = MobileLinkManager.getInstance().userInfo.ticket;
        if (!TextUtils.isEmpty(ticket)) {
            params.add(new RequestParam("ticket", ticket));
        }
        return params;
    }

    @Override
    public Object parseResponse(JSONObject response) {
        LinkResult result = new LinkResult();
        // A missing "mobile" key does not fail parsing, because optString then gives an empty
        // string.
        result.data = response.optString("mobile");
        return result;
    }
}
