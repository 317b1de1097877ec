/*
 * Builds the cloud-login auth request. The constructor keeps the device id, token, migration data,
 * package name, ursUdid and a confirmation flag, and addSubclassParams adds them along with the
 * cloud login type read from the LoginContext singleton.
 */
package com.netease.mpay.server.request.login;

import android.text.TextUtils;

import com.netease.mpay.login.LoginContext;
import com.netease.mpay.task.MigrateLoginTask.MigrateData;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

/**
 * 云登录鉴权请求
 */
public class TiktokAuthRequest extends BindableLoginRequest {
    String deviceId;
    String accessToken;
    MigrateData migrateLogin;
    String packageName;
    String ursUdid;
    boolean isConfirmed;

    public TiktokAuthRequest(String deviceId,
                             String accessToken,
                             MigrateData migrateLogin,
                             String packageName,
                             String ursUdid,
                             boolean isConfirmed) {
        super(1, "/api/users/login/tiktok_cloud/auth");

        this.deviceId = deviceId;
        this.accessToken = accessToken;
        this.migrateLogin = migrateLogin;
        this.packageName = packageName;
        this.ursUdid = ursUdid;
        this.isConfirmed = isConfirmed;
    }


    @Override
    void addSubclassParams(ArrayList<NameValuePair> params) {
        params.add(new NameValuePair("device_id", this.deviceId));
        // access_token is left out when empty, and the migrate ticket and channel are added only
        // as a pair when MigrateData.isValid accepts migrateLogin, so a request may carry a token,
        // the pair, both or neither.
        if (!TextUtils.isEmpty(accessToken)) {
            params.add(new NameValuePair("access_token", this.accessToken));
        }

        if (MigrateData.isValid(migrateLogin)) {
            params.add(new NameValuePair("ticket", migrateLogin.migrateTicket));
            params.add(new NameValuePair("migrate_login_channel", migrateLogin.channel));
        }

        params.add(new NameValuePair("package_name", this.packageName));
        params.add(new NameValuePair("urs_udid", this.ursUdid));

        params.add(new NameValuePair("is_confirmed", isConfirmed ? "1" : "0"));
        // login_type is fetched from LoginContext each time parameters are built, so a change made
        // there after construction is picked up.
        params.add(new NameValuePair("login_type", String.valueOf(LoginContext.getInstance()
                .getCloudLoginType())));
    }
}
