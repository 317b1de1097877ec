/*
 * Logs in again with an account from the local account store, chosen by its key. request loads the
 * account, settles the login channel, removes any login_channel from the extra JSON, signs the
 * call and sends a channel login request. On success it marks the account logged in and recently
 * used and saves it. onResult starts a user info refresh, then hands the outcome to the
 * AccountLoginCallback. setExtraParam only takes effect if called before the task runs.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.Logger2;
import com.netease.mpay.ServerConfig;
import com.netease.mpay.login.LoginContext;
import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.ChannelLoginRequest;
import com.netease.mpay.server.response.AccountLoginResp;
import com.netease.mpay.server.response.QrPayResponse;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.UserProfile;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.core.TaskResult;
import com.netease.mpay.widget.Base64Util;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountLoginTask2 extends BaseTask {

    public interface AccountLoginCallback {
        public void onAccountLoaded(AccountRecord account, AccountLoginResp loginResp);
        public void onAccountLoadError(TaskCallback.TaskError err, String message);
    }

    private AccountLoginCallback callback;
    private String accountKey;
    private AccountRecord account;
    private String loginChannel;
    private String userId;
    private String extraParam;
    private QrPayResponse response;
    private String extraJson;
    private boolean autoLogin;

    public AccountLoginTask2(Activity activity, String appId, String gameId,
                             String accountKey,
                             QrPayResponse response,
                             String extraJson,
                             boolean autoLogin,
                             AccountLoginCallback callback) {

        super(activity, appId, gameId, null);
        this.accountKey = accountKey;
        this.response = response;
        this.callback = callback;
        this.extraJson = extraJson;
        this.autoLogin = autoLogin;
    }

    /**
     * Does nothing until an account is loaded. An account whose channel counts as external keeps
     * its own channel; otherwise, when the server config channel equals the fixed external value,
     * that value replaces the account's channel.
     */
    private void resolveChannel() {
        if (account == null) {
            return;
        }

        stripLoginChannel();

        loginChannel = account.loginChannel;
        if (com.netease.mpay.login.LoginTypeUtils.isExternalAccount(loginChannel)) {
            return;
        }

        if ("external_netease".equals(ServerConfig.sChannel)) {
            loginChannel = "external_netease";
        }
    }

    /**
     * Digests the string gameId_channel_userId, where the user id comes from the shared
     * LoginContext; game "g1", channel "c1" and user "u1" give the input "g1_c1_u1". A thrown
     * error or a null digest yields an empty array, so the request always gets a non-null sign.
     */
    private byte[] buildSign() {
        String channel = loginChannel;
        String token = LoginContext.getInstance().getLoginUserId();
        String source = String.format("%s_%s_%s", gameId, channel, token);
        byte[] sign = null;
        try {
            sign = Base64Util.digest(source.getBytes());
        } catch (Exception e) {
            Logger2.logException(e);
        }
        if (sign == null) {
            sign = new byte[0];
        }
        return sign;
    }

    /**
     * Removes any login_channel key and writes the object back as a string; empty input is
     * skipped, and input that fails to parse is logged and kept unchanged.
     */
    private void stripLoginChannel() {
        if (TextUtils.isEmpty(extraJson)) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(extraJson);
            if (obj.has("login_channel")) {
                obj.remove("login_channel");
            }
            extraJson = obj.toString();
        } catch (JSONException e) {
            Logger2.logException(e);
        }
    }

    @Override
    protected AccountLoginResp request(TaskContext context) throws ServerException {

        account = context.execution.getAccountStore().getAccount(accountKey);
        userId = context.getLoginInfo().userId;

        context.setLoginInfo(account);

        // A missing account or an empty token fails the task with the login-expired message before
        // any request is sent.
        if (account == null || TextUtils.isEmpty(account.token)) {
            throw new ServerException.UnknownServerException(PluginFacade.getText(activity, R.string.netease_mpay__err_login_expired_and_login_again));
        }

        resolveChannel();

        UserProfile profile = context.execution.getPrefStore().getUserProfile();

        // The app id comes from the QR pay response, not from the task's own appId; buildSign
        // reads loginChannel, so it has to run after resolveChannel.
        AccountLoginResp resp = (AccountLoginResp) new ServerClient(activity, gameId, productId).execute(new ChannelLoginRequest(response.appId, context.getProfile().deviceId, loginChannel,
                account.token,
                profile.accountId,
                extraJson,
                account.loginData,
                autoLogin
                ).setExtraParam(extraParam).setSign(buildSign()));

        // Only reached when execute returns without throwing, so a failed login leaves the stored
        // flags as they were.
        account.loggedIn = true;
        account.recentlyUsed = true;
        context.execution.getAccountStore().saveAccount(account, productId, true);

        return resp;
    }

    public AccountLoginTask2 setExtraParam(String extraParam) {
        this.extraParam = extraParam;
        return this;
    }

    @Override
    protected void onResult(TaskResult result, TaskCallback callbackIn) {
        // The user info refresh starts before the result is dispatched, on success and failure
        // alike.
        new UserInfoRefreshTask(activity, gameId, productId).execute();
        // On success the callback gets the account loaded in request along with the response; a
        // null AccountLoginCallback means the outcome is dropped.
        super.onResult(result, new TaskCallback() {
            @Override
            public void onSuccess(Object value) {
                handleResult((AccountLoginResp) value);
            }

            private void handleResult(AccountLoginResp value) {
                if (callback != null) {
                    callback.onAccountLoaded(account, value);
                }
            }

            @Override
            public void onError(TaskCallback.TaskError err, String msg) {
                if (callback != null) {
                    callback.onAccountLoadError(err, msg);
                }
            }
        });
    }
}
