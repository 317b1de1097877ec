/*
 * Logs in with a Facebook access token. createRequest reads the token string and builds a Facebook
 * login request from the device id and the Facebook id. onLoginSuccess persists the session
 * through the generic login-info builder. The loading indicator is always requested for this
 * login.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.FacebookLoginRequest;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.storage.module.AccountUtils;

public class FacebookLoginTask extends BaseLoginTask {
    private String facebookId;
    private AccessToken accessToken;

    public FacebookLoginTask(Activity activity, String gameId, String channel,
                             LoginOptions options, String facebookId, AccessToken accessToken,
                             BaseLoginTask.LoginResultCallback callback) {
        super(activity, gameId, channel, options, false, callback);
        // Overrides productId with the channel passed in.
        this.productId = channel;
        this.facebookId = facebookId;
        this.accessToken = accessToken;
    }

    @Override
    protected boolean shouldShowLoading() {
        return true;
    }

    @Override
    protected LoginRequest createRequest(TaskContext context) {
        // createRequest declares no checked exception. Every throwable from this block is
        // therefore rethrown unchanged through sneakyThrow, including the ServerRejectException
        // below and a NullPointerException when accessToken is null.
        try {
            String osAccessToken = accessToken.getToken();
            // An empty token such as "" rejects the login with the expired-login message instead
            // of sending a request.
            if (TextUtils.isEmpty(osAccessToken)) {
                // empty access token
                throw new ServerException.ServerRejectException(PluginFacade.getText(activity,
                        R.string.netease_mpay__err_login_expired_and_login_again));
            }
            return new FacebookLoginRequest(gameId, context.profile.deviceId, facebookId, osAccessToken);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    protected void onLoginSuccess(TaskContext context, LoginResp resp) {
        persistLoginInfo(context, resp, new AccountUtils.LoginInfoBuilder(resp), true);
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original object is thrown as is. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
