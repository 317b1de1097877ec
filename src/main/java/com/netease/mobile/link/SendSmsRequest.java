/*
 * Builds the send_sms call from the user's and the scene's parameters plus mobile_num, and reads
 * the server's msg into a ResultInfo.
 */
package com.netease.mobile.link;

import java.util.ArrayList;

import org.json.JSONObject;

/** Has the server send an SMS code to the phone for the scene. */
public final class SendSmsRequest extends ApiRequest {
    private final UserInfo.Credentials user;
    private final String mobile;
    private final String scene;

    public SendSmsRequest(UserInfo.Credentials user, String mobile, String scene) {
        super(1, "/api/bind_mobile/v3/client/send_sms");
        this.user = user;
        this.mobile = mobile;
        this.scene = scene;
    }

    @Override
    public ArrayList<RequestParam> buildParams() {
        ArrayList<RequestParam> params = userParams(user, scene);
        // The number is appended after the shared user and scene parameters.
        params.add(new RequestParam("mobile_num", mobile));
        return params;
    }

    @Override
    public Object parseResponse(JSONObject response) {
        ResultInfo info = new ResultInfo();
        // A missing msg gives an empty string rather than null.
        info.message = response.optString("msg");
        return info;
    }
}
