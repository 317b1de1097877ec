/*
 * Asks the server to send a cloud-login SMS code. buildParams sends the device id, ticket, ursUdid
 * and the cloud login type read from the LoginContext singleton.
 */
package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.login.LoginContext;
import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

/**
 * 发送云登录短信验证码请求
 */
public class TiktokSendSmsRequest extends ApiRequest {
    String deviceId;
    String ticket;
    String ursUdid;

    public TiktokSendSmsRequest(String deviceId, String ticket, String ursUdid) {
        super(1, "/api/users/login/tiktok_cloud/send_sms");

        this.deviceId = deviceId;
        this.ticket = ticket;
        this.ursUdid = ursUdid;
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("ticket", ticket));
        params.add(new NameValuePair("urs_udid", ursUdid));
        // The login type is read on every buildParams call rather than fixed at construction, so
        // it follows LoginContext's state at the moment the parameters are built.
        params.add(new NameValuePair("login_type", String.valueOf(LoginContext.getInstance()
                .getCloudLoginType())));
        return params;
    }
}
