/*
 * Performs an account-and-password login that may also carry a captcha and the stored udid,
 * through the shared BaseLoginTask flow. The base class calls createRequest to build the request
 * and onLoginSuccess to store the response. dispatchResult catches one result code and hands its
 * data to a CaptchaCallback instead of the normal result path.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.server.request.login.CaptchaLoginRequest;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.storage.module.AccountUtils;
import com.netease.mpay.storage.module.MobileState;
import com.netease.mpay.task.core.TaskResult;

public class AuthTask extends BaseLoginTask {

    /**
     * Callbacks that implement this interface receive the code carried by a result with code 1431.
     * Plain LoginResultCallbacks never see it.
     */
    public interface CaptchaCallback extends LoginResultCallback {
        void onCodeReceived(String code);
    }

    private String account;
    private String password;
    private String captcha;

    public AuthTask(Activity activity, String gameId, String channel, LoginOptions options, String username, String password, String captcha, LoginResultCallback callback) {
        super(activity, gameId, channel, options, true, callback);
        this.account = username;
        this.password = password;
        this.captcha = captcha;
    }

    @Override
    protected LoginRequest createRequest(TaskContext context) {
        CaptchaLoginRequest request = new CaptchaLoginRequest(context.profile.deviceId, productId, account, password, captcha,
                context.storage.getPrefStore().getUdid(activity));
        return request;
    }

    @Override
    protected void onLoginSuccess(TaskContext context, LoginResp resp) {
        // Without a captcha, the login is saved as SMS-bind info, and the inverse of resp.verified
        // is passed as the final flag. With a captcha, it is saved through LoginInfoBuilder with
        // setFlag(true) and a final argument of true.
        if (TextUtils.isEmpty(captcha)) {
            persistLoginInfo(context, resp, new MobileState.SmsBindInfo(resp, true), !resp.verified.booleanValue());
        } else {
            persistLoginInfo(context, resp, new AccountUtils.LoginInfoBuilder(resp).setFlag(true), true);
        }
    }

    @Override
    protected void dispatchResult(TaskResult msg, LoginResultCallback callback) {
        // Diversion needs all three conditions: a CaptchaCallback, code 1431 and non-null data. If
        // any one fails, the result goes through the base dispatch unchanged.
        if (callback instanceof CaptchaCallback && msg.code == 1431) {
            if (msg.data != null) {
                ((CaptchaCallback) callback).onCodeReceived((String)msg.data);
                return;
            }
        }
        super.dispatchResult(msg, callback);
    }

}
