/*
 * Logs in with a username and password. The password is Base64-encoded before it goes into the
 * request, and the stored udid is sent with it. On success the response is saved as SMS-bind info
 * through the base class.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.request.login.MaskedLoginRequest;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.storage.module.MobileState;
import com.netease.mpay.widget.Base64Util;

public class MaskedLoginTask extends BaseLoginTask {

    private String username;
    private String password;

    public MaskedLoginTask(Activity activity, String gameId, String channel, LoginOptions options, String username, String password, LoginResultCallback callback) {
        super(activity, gameId, channel, options, true, callback);
        this.username = username;
        this.password = password;
    }

    @Override
    protected LoginRequest createRequest(TaskContext context) {
        // The udid is read from the preference store for this activity each time a request is
        // built.
        MaskedLoginRequest request = new MaskedLoginRequest(context.profile.deviceId, productId, username, Base64Util.encode(password),
                context.storage.getPrefStore().getUdid(activity));
        return request;
    }

    @Override
    protected void onLoginSuccess(TaskContext context, LoginResp resp) {
        // The SMS-bind info is built with false, while AuthTask and PasswordLoginTask pass true.
        // The final flag is the inverse of resp.verified.
        persistLoginInfo(context, resp, new MobileState.SmsBindInfo(resp, false), !resp.verified.booleanValue());
    }

}
