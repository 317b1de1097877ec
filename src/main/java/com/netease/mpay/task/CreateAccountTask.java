/*
 * Creates a new user on the server as a login step. createRequest builds the creation request from
 * profile data and the given nickname, email and gender, and onLoginSuccess stores the returned
 * login in the same way as the other login tasks.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.request.login.CreateUserRequest;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.storage.module.AccountUtils;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.widget.Base64Util;

public class CreateAccountTask extends BaseLoginTask {
    private final String nickname;
    private final String email;
    private final int gender;

    public CreateAccountTask(Activity activity, String appId, String productId, LoginOptions options, String nickname, String email, int gender, boolean guestLogin, LoginResultCallback callback) {
        super(activity, appId, productId, options, guestLogin, callback);
        this.nickname = nickname;
        this.email = email;
        this.gender = gender;
    }

    @Override
    protected LoginRequest createRequest(TaskContext context) {
        // Client id and password level come from the device profile, not from the caller.
        return new CreateUserRequest(gameId,context.profile.deviceId,context.profile.clientId,nickname,email,context.profile.passwordLevel, gender);
    }

    @Override
    protected void onLoginSuccess(final TaskContext context, LoginResp loginResp) {
        persistLoginInfo(context,loginResp,new AccountUtils.LoginInfoBuilder(loginResp),true);
    }

    /**
     * Always logs in as a guest and decodes two values from encryptedData. userName fills the
     * nickname slot of the main constructor, and the value from decodeNickname fills its email
     * slot.
     */
    public CreateAccountTask(Activity activity, String appId, String productId, LoginOptions loginOptions, String userName, String encryptedData, LoginResultCallback callback) {
        this(activity,appId,productId,loginOptions,userName, Base64Util.decodeNickname(encryptedData),Base64Util.decodeGender(encryptedData),true,callback);
    }
}
