/*
 * Submits the SMS code for cloud login. The constructor stores the device id, ticket, code and
 * ursUdid, and addSubclassParams adds all four, plus the cloud login type read from LoginContext
 * when the parameters are built. No field is checked, so null or empty values are sent as given.
 */
package com.netease.mpay.server.request.login;

import com.netease.mpay.login.LoginContext;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

/**
 * 云登录短信鉴权请求
 */
public class TiktokAuthWithSmsRequest extends BindableLoginRequest {
    String deviceId;
    String ticket;
    String smsCode;
    String ursUdid;

    public TiktokAuthWithSmsRequest(String deviceId,
                                    String ticket,
                                    String smsCode,
                                    String ursUdid) {
        super(1, "/api/users/login/tiktok_cloud/auth_with_sms");
        this.deviceId = deviceId;
        this.ticket = ticket;
        this.smsCode = smsCode;
        this.ursUdid = ursUdid;
    }


    @Override
    void addSubclassParams(ArrayList<NameValuePair> params) {
        params.add(new NameValuePair("device_id", this.deviceId));
        params.add(new NameValuePair("ticket", this.ticket));
        params.add(new NameValuePair("sms_code", this.smsCode));

        params.add(new NameValuePair("urs_udid", this.ursUdid));
        params.add(new NameValuePair("login_type", String.valueOf(LoginContext.getInstance()
                .getCloudLoginType())));
    }
}
