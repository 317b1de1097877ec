/*
 * Logs in with a user name and password. createRequest makes no server call itself: it builds one
 * PasswordLoginRequest from the constructor's fields, the stored udid and the device id. A
 * successful login is saved with remember set. Unlike the other login tasks here, it passes
 * skipExisting and the result callback straight to the base task, and it asks for a loading
 * indicator.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.request.login.PasswordLoginRequest;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.storage.module.AccountUtils;

public class PasswordLoginTask2 extends BaseLoginTask {

    private String username;
    private String password;
    private String sessionId;
    private String extraData;

    public PasswordLoginTask2(Activity activity, String appId, String productId, LoginOptions options,
                              String username, String password, String sessionId, String extraData,
                              boolean skipExisting, LoginResultCallback callback) {
        super(activity, appId, productId, options, skipExisting, callback);
        this.username = username;
        this.password = password;
        this.sessionId = sessionId;
        this.extraData = extraData;
    }

    @Override
    protected LoginRequest createRequest(TaskContext context) {
        String udid = context.storage.getPrefStore().getUdid(activity);
        return new PasswordLoginRequest(gameId, context.profile.deviceId, username, password, sessionId, extraData, udid, productId);
    }

    @Override
    protected void onLoginSuccess(TaskContext context, LoginResp response) {
        // setRemember(true) and the final true are fixed, so every password login is saved the
        // same way.
        persistLoginInfo(context, response, new AccountUtils.LoginInfoBuilder(response).setRemember(true), true);
    }

    @Override
    protected boolean shouldShowLoading() {
        return true;
    }
}
