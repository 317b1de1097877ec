/*
 * Sends an authorization request through the DouYin OpenApi SDK and exchanges the returned code
 * for a login. isAuthRequestSent configures the SDK, builds the request and reports whether
 * authorize accepted it. handleAuthCode runs MigrateTicketLoginTask with the code as its ticket
 * and reports to the given callback. The broadcast action and the CODE_21 tag tie this flow to the
 * base class's result handling and stats.
 */
package com.netease.mpay.login.activity;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.DouYinOpenConfig;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.netease.mpay.ChannelSupport;
import com.netease.mpay.ServerConfig;
import com.netease.mpay.auth.AuthResultBroadcaster;
import com.netease.mpay.intent.AuthIntent;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.MigrateTicketLoginTask;
import com.netease.mpay.widget.StatsTracker;

public class DouYinAuthActivity extends ApiAuthActivity<AuthIntent> {
    public DouYinAuthActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void handleAuthCode(String code, BaseLoginTask.LoginResultCallback callback) {
        MigrateTicketLoginTask task = new MigrateTicketLoginTask(activity,
                intentData.getGameId(), intentData.getUserType(),
                intentData.createRequest(), callback);
        task.setTicket(code);
        task.execute();
    }

    @Override
    public String getAuthAction() {
        return "com.netease.mpay.auth.DouYinAuthBroadCast";
    }

    @Override
    public String getAuthTag() {
        return StatsTracker.EventCodes.CODE_21;
    }

    @Override
    public boolean isAuthRequestSent() {
        // The config built from the ChannelSupport value is given to the factory before create is
        // called.
        final DouYinOpenConfig douYinOpenConfig = new DouYinOpenConfig((String) ChannelSupport.getParam((Context) activity, 21));
        DouYinOpenApiFactory.init(douYinOpenConfig);
        //创建OpenApi
        final DouYinOpenApi douYinOpenApi = DouYinOpenApiFactory.create(activity);
        //创建Request
        Authorization.Request request = new Authorization.Request();
        request.scope = "user_info";
        // With the whitelist flag set, the request also asks for trial.whitelist as an optional
        // scope on top of user_info.
        if (ServerConfig.sDouyinTrialWhitelist) {
            request.optionalScope0 = "trial.whitelist";
        }
        // The state sent with the request is taken from StateValidator for this activity.
        request.state = new AuthResultBroadcaster.StateValidator(activity).currentState();
        // The boolean from authorize is returned unchanged, so false means the request was not
        // sent.
        return douYinOpenApi.authorize(request);
    }
}
