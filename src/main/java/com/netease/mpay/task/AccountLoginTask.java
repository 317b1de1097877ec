/*
 * Logs in as a guest under a chosen user name, reporting the start and the outcome to
 * ClientLogTracker. createRequest builds a GuestLoginRequest from the game id, the profile's
 * device and client ids, and the user name. A server error is logged as a failure and rethrown, so
 * the base task's error path still runs. On success it clears the token of the account that is
 * current before the call, persists the new login through the base class, and then records a login
 * time on the guest session if it has none yet.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.GuestLoginRequest;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.AccountUtils;
import com.netease.mpay.storage.module.SessionState;
import com.netease.mpay.widget.ClientLogTracker;

import java.util.Date;

/**
 *
 * 提供独立的登录服务
 */
public class AccountLoginTask extends BaseLoginTask {

    /**
     * Stays null unless setUserName is called before the task runs. The value is passed unchanged
     * into GuestLoginRequest.
     */
    private String userName;

    public AccountLoginTask(Activity activity, String appId, String appKey, LoginResultCallback callback) {
        // Always uses default LoginOptions, so this task never sends an account id and never
        // binds. The true argument shows the loading state.
        super(activity, appId, appKey, new LoginOptions(), true, callback);
    }

    /**
     * Returns this so the call can be chained onto the constructor. It must be called before the
     * request is built for the name to reach the server.
     */
    public AccountLoginTask setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    @Override
    protected LoginRequest createRequest(TaskContext context) {
        ClientLogTracker.traceLoginSpecTypeStart();
        return new GuestLoginRequest(gameId, context.profile.deviceId, context.profile.clientId, userName);
    }

    @Override
    protected LoginResp onRequestError(TaskContext context, ServerException e) throws ServerException {
        // Traces the failure and rethrows, so no substitute response is produced and the failure
        // reaches the result callback.
        ClientLogTracker.traceLoginSpecTypeDone(1, 0);
        throw e;
    }

    @Override
    protected void onLoginSuccess(TaskContext context, LoginResp response) {
        ClientLogTracker.traceLoginSpecTypeDone(0, 0);

        // 清除当前账号的token
        AccountRecord recordCurrent = context.storage.getAccountStore().getCurrentAccount();
        // Runs only if an account was current before this login. Its token is cleared before
        // persistLoginInfo stores the new record.
        if (recordCurrent != null) {
            context.storage.getAccountStore().updateAccount(recordCurrent.userId, null);
        }
        persistLoginInfo(context, response, new AccountUtils.LoginInfoBuilder(response), true);

        // 设置session信息
        SessionState session = context.storage.getGuestStore().getGuestRecord();
        // The time is stored in seconds, so 5,123 ms becomes 5. It is set only while the value is
        // zero or negative, so the first recorded login time of the session is kept.
        if (session.loginTime <= 0) {
            session.loginTime = new Date().getTime() / 1000;
            context.storage.getGuestStore().saveGuestRecord(session);
        }
    }
}
