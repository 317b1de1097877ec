/*
 * Assembles the parameters for the douyin auth login, which can also carry migration data. The
 * constructor passes the path and code to BindableLoginRequest, and addSubclassParams supplies the
 * device id and SDK version, the code when present, and the migrate ticket and channel when the
 * MigrateData passes its check.
 */
package com.netease.mpay.server.request.login;

import android.text.TextUtils;

import com.netease.mpay.task.MigrateTicketLoginTask.MigrateData;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

public class DouyinAuthLoginRequest extends BindableLoginRequest {
    String deviceId;
    String code;
    MigrateData migrateLogin;
    String douyinSdkVersion;

    public DouyinAuthLoginRequest(String deviceId, String code, MigrateData migrateLogin,
                                  String douyinSdkVersion) {
        super("/api/users/login/douyin/auth", code);
        this.deviceId = deviceId;
        this.code = code;
        this.migrateLogin = migrateLogin;
        this.douyinSdkVersion = douyinSdkVersion;
    }

    @Override
    void addSubclassParams(ArrayList<NameValuePair> params) {
        params.add(new NameValuePair("device_id", this.deviceId));
        params.add(new NameValuePair("douyin_sdk_version", this.douyinSdkVersion));
        // A null or empty code is left out rather than sent as a blank field.
        if (!TextUtils.isEmpty(code)) {
            params.add(new NameValuePair("code", this.code));
        }

        // Ticket and channel are added together, and only when MigrateData.isValid accepts
        // migrateLogin.
        if (MigrateData.isValid(migrateLogin)) {
            params.add(new NameValuePair("ticket", migrateLogin.migrateTicket));
            params.add(new NameValuePair("migrate_login_channel", migrateLogin.channel));
        }

    }
}
