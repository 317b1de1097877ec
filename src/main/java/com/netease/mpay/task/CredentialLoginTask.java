/*
 * Runs a login that first sends the user name, password and token to the server in a
 * VerifySmsRequest, then either continues with an account login or stops to hand back related
 * accounts. createRequest makes the verification call; when it returns no related accounts, or
 * options.needBind is set, it turns the returned ticket into an AccountLoginRequest for the base
 * task to send. Otherwise it keeps the response in pendingResponse and throws, and the error path
 * in dispatchResult finds that field and reports the data through onLoginDataReady instead of an
 * error. A successful login is saved as SMS bind info.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.login.LoginContext;
import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.AccountLoginRequest;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.request.login.VerifySmsRequest;
import com.netease.mpay.server.response.AccountListResponse;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.storage.module.MobileState;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.core.TaskResult;

public class CredentialLoginTask extends BaseLoginTask {

    private String username;
    private String password;
    private String token;

    private LoginCallback loginCallback;
    /**
     * Set only when verification found related accounts and needBind is off; a non-null value is
     * what turns the later error into a data result.
     */
    private AccountListResponse pendingResponse;

    public interface LoginCallback {
        void onLoginDataReady(AccountListResponse response);
        void onLoginResult(LoginResp response);
        void onLoginError(TaskCallback.TaskError error, String message);
    }

    public CredentialLoginTask(Activity activity, String appId, String productId, LoginOptions options,
            String username, String password, String token, LoginCallback callback) {
        // The base task gets no result callback, because dispatchResult sends every outcome to
        // loginCallback instead.
        super(activity, appId, productId, options, true, null);
        this.username = username;
        this.password = password;
        this.token = token;
        this.loginCallback = callback;
        this.pendingResponse = null;
    }

    @Override
    protected LoginRequest createRequest(TaskContext context) throws ServerException {
        String udid = context.storage.getPrefStore().getUdid(activity);
        AccountListResponse response = (AccountListResponse) new ServerClient(activity, gameId, productId)
                .execute(new VerifySmsRequest(gameId, context.profile.deviceId,
                        productId, username, password, token, udid, options.needBind));
        // The recorder is cleared only after the server call returned, so a call that throws
        // leaves it as it was.
        LoginContext.MobileSmsRecorder.clear();
        if (response.relatedAccounts == null || response.relatedAccounts.isEmpty() || options.needBind) {
            return new AccountLoginRequest(context.profile.deviceId, productId, username, response.ticket, null, udid);
        }
        pendingResponse = response;
        // The exception only stops the login step; pendingResponse is set first, so onError below
        // delivers the response rather than the error.
        throw new ServerException.UnknownServerException();
    }

    @Override
    protected void onLoginSuccess(TaskContext context, LoginResp response) {
        persistLoginInfo(context, response, new MobileState.SmsBindInfo(response, true), !response.verified);
    }

    @Override
    protected void dispatchResult(TaskResult result, final LoginResultCallback callback) {
        super.dispatchResult(result, new LoginResultCallback() {
            @Override
            public void onComplete(LoginResp response) {
                loginCallback.onLoginResult(response);
            }

            @Override
            public void onError(TaskCallback.TaskError error, String message) {
                if (pendingResponse != null) {
                    loginCallback.onLoginDataReady(pendingResponse);
                } else {
                    loginCallback.onLoginError(error, message);
                }
            }
        });
    }
}
