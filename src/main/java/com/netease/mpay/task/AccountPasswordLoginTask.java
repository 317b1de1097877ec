/*
 * Logs in with a username and password. createRequest rejects empty credentials and builds the
 * request from the device id, both credentials and the stored udid. On success the response type
 * is replaced by the cloud login type from LoginContext before the login is persisted. A failure
 * with code 1437 that carries migration info goes to onVerifyRequired; every other result takes
 * the base dispatch.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.request.login.TiktokAuthWithSmsRequest;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.storage.module.AccountUtils;
import com.netease.mpay.task.core.TaskResult;

public class AccountPasswordLoginTask extends BaseLoginTask {

    private String username;
    private String password;

    public interface AccountPasswordLoginCallback extends LoginResultCallback {
        public void onVerifyRequired(ServerException.ChannelMigrateInfo migrateInfo);
    }

    public AccountPasswordLoginTask(Activity activity, String appId, String gameId, LoginOptions options, String username, String password, AccountPasswordLoginCallback callback) {
        super(activity, appId, gameId, options, true, callback);
        this.username = username;
        this.password = password;
    }

    @Override
    protected LoginRequest createRequest(TaskContext context) throws ServerException.ServerRejectException {
        // Either field empty fails the task locally with the generic login failure message, so
        // nothing is sent.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            throw new ServerException.ServerRejectException(PluginFacade.getText(activity, R.string.netease_mpay__login_failed));
        }
        String udid = context.storage.getPrefStore().getUdid(activity);
        return new TiktokAuthWithSmsRequest(context.profile.deviceId, username, password, udid);
    }

    @Override
    protected void onLoginSuccess(TaskContext context, LoginResp response) {
        // Overwrites whatever type the server returned, so the saved login records the current
        // cloud login type.
        response.type = com.netease.mpay.login.LoginContext.getInstance().getCloudLoginType();
        persistLoginInfo(context, response, new AccountUtils.LoginInfoBuilder(response), true);
    }

    @Override
    protected void dispatchResult(TaskResult result, LoginResultCallback callback) {
        if (result.success) {
            super.dispatchResult(result, callback);
        } else {
            // The cast relies on the callback being the AccountPasswordLoginCallback that the
            // constructor takes.
            AccountPasswordLoginCallback accountPasswordLoginCallback = (AccountPasswordLoginCallback) callback;
            if (1437 == result.code &&
                    result.data instanceof ServerException.ChannelMigrateInfo) {
                accountPasswordLoginCallback.onVerifyRequired((ServerException.ChannelMigrateInfo) result.data);
            } else {
                super.dispatchResult(result, callback);
            }
        }
    }

    @Override
    protected boolean shouldShowLoading() {
        return true;
    }
}
