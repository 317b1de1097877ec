/*
 * Logs in with a device token. createRequest rejects an empty token, then sends it with the game
 * id, device id, package name, device name, SDK level, screen resolution, model and the profile's
 * unique id. A successful response is persisted as the login with no further handling.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.request.login.UrsTokenLoginRequest;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.storage.module.AccountUtils;
import com.netease.mpay.widget.Base64Util;

public class DeviceLoginTask extends BaseLoginTask {

    private String deviceToken;

    public DeviceLoginTask(Activity activity, String appId, String gameId,
                           LoginOptions options,
                           String deviceToken,
                           LoginResultCallback callback) {
        super(activity, appId, gameId, options, true, callback);
        this.deviceToken = deviceToken;
    }

    @Override
    protected LoginRequest createRequest(TaskContext context) throws ServerException.ServerRejectException {
        // An empty token fails locally with the generic login failure message and nothing is sent.
        if (TextUtils.isEmpty(deviceToken)) {
            throw new ServerException.ServerRejectException(PluginFacade.getText(activity, R.string.netease_mpay__login_failed));
        }
        return new UrsTokenLoginRequest(gameId, context.profile.deviceId,
                deviceToken,
                activity.getPackageName(),
                Base64Util.getDeviceName(activity),
                String.valueOf(Build.VERSION.SDK_INT),
                Base64Util.getResolution(activity),
                Build.MODEL,
                context.profile.uniqueId);
    }

    @Override
    protected void onLoginSuccess(TaskContext context, LoginResp response) {
        persistLoginInfo(context, response, new AccountUtils.LoginInfoBuilder(response), true);
    }

    @Override
    protected boolean shouldShowLoading() {
        return true;
    }
}
