/*
 * Logs in with TapTap credentials. createRequest checks that openId, kid and macKey are all
 * present and builds a TapTapLoginRequest with the device id. After a successful login the
 * response is persisted through persistLoginInfo with a LoginInfoBuilder made from the same
 * response. The loading indicator is always requested.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.request.login.TapTapLoginRequest;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.storage.module.AccountUtils;

public class TapTapLoginTask extends BaseLoginTask {

    public static class TapTapLoginParams {
        public String openId;
        public String kid;
        public String macKey;
    }

    private TapTapLoginParams params;

    public TapTapLoginTask(Activity context, String appId, String channel, LoginOptions options,
                           TapTapLoginParams params,
                           LoginResultCallback callback) {
        super(context, appId, channel, options, true, callback);
        this.params = params;
    }

    @Override
    protected LoginRequest createRequest(TaskContext context) throws ServerException.ServerRejectException {
        // A null params object or any empty field fails the login locally with a rejection
        // carrying the generic login-failed text, so no request is built.
        if (params == null || TextUtils.isEmpty(params.openId) || TextUtils.isEmpty(params.kid)
                || TextUtils.isEmpty(params.macKey)) {
            throw new ServerException.ServerRejectException(
                    PluginFacade.getText(activity, R.string.netease_mpay__login_failed));
        }
        return new TapTapLoginRequest(context.profile.deviceId, params.openId, params.kid, params.macKey);
    }

    @Override
    protected void onLoginSuccess(TaskContext context, LoginResp result) {
        // The builder is seeded from the same response that is persisted, so the stored login info
        // matches the server reply.
        persistLoginInfo(context, result, new AccountUtils.LoginInfoBuilder(result), true);
    }

    @Override
    protected boolean shouldShowLoading() {
        return true;
    }
}
