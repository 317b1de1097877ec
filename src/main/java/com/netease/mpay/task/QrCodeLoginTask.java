/*
 * Builds a QR token exchange request from the game id, the profile's device and client ids and the
 * ticket, rejecting an empty ticket before anything is sent. A successful response is persisted as
 * the login through the shared base flow.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.request.login.QrExchangeTokenRequest;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.storage.module.AccountUtils;

/**
 * Exchanges the ticket of a confirmed login QR code for a login. This task always uses fixed default options, not ones from the
 * caller.
 */
public class QrCodeLoginTask extends BaseLoginTask {

    private String ticket;

    public QrCodeLoginTask(Activity activity, String appId, String gameId, String ticket, LoginResultCallback callback) {
        super(activity, appId, gameId, new LoginOptions(null, false), true, callback);
        this.ticket = ticket;
    }

    @Override
    protected LoginRequest createRequest(TaskContext context) throws ServerException.ServerRejectException {
        // An empty ticket fails locally with the generic login failure message.
        if (TextUtils.isEmpty(ticket)) {
            throw new ServerException.ServerRejectException(PluginFacade.getText(activity, R.string.netease_mpay__login_failed));
        }
        // This request carries the profile's client id, which none of the other login requests in
        // these tasks include.
        return new QrExchangeTokenRequest(gameId, context.profile.deviceId, context.profile.clientId, ticket);
    }

    @Override
    protected void onLoginSuccess(TaskContext context, LoginResp response) {
        persistLoginInfo(context, response, new AccountUtils.LoginInfoBuilder(response), true);
    }
}
