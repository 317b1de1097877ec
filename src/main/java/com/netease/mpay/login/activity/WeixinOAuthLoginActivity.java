/*
 * Supplies the Weixin pieces of the parent's API auth flow. isAuthRequestSent reads the app ID,
 * registers it, and sends an auth request whose state comes from the StateValidator. When the auth
 * code arrives, handleAuthCode exchanges it through a WeixinLoginTask. getAuthAction and
 * getAuthTag give the broadcast action and the stats tag.
 */
package com.netease.mpay.login.activity;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ChannelSupport;
import com.netease.mpay.auth.AuthResultBroadcaster;
import com.netease.mpay.auth.WeixinHandlerActivity;
import com.netease.mpay.intent.AuthIntent;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.WeixinLoginTask;
import com.netease.mpay.widget.StatsTracker;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeixinOAuthLoginActivity extends ApiAuthActivity
{
    /**
     * Set only in isAuthRequestSent. handleAuthCode depends on it, so a request must have been
     * sent before a code is handled.
     */
    private String appId;

    public WeixinOAuthLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void handleAuthCode(String authCode, BaseLoginTask.LoginResultCallback callback) {
        // The same appId that sent the request is passed to the server login along with the auth
        // code.
        WeixinLoginTask weixinLoginTask = new WeixinLoginTask(activity, ((AuthIntent) intentData).getGameId(), ((AuthIntent) intentData).getUserType(), ((AuthIntent) intentData).createRequest(), authCode, appId, callback);
        weixinLoginTask.execute();
    }

    @Override
    public boolean isAuthRequestSent() {
        Object weixinAppID = ChannelSupport.getParam((Context) activity, 9);
        // A missing or non-String parameter 9 returns false before appId is assigned.
        if (!(weixinAppID instanceof String)) {
            return false;
        }

        appId = (String) weixinAppID;

        WeixinHandlerActivity.registerApp(appId);
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
        api.registerApp(appId);

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = new AuthResultBroadcaster.StateValidator(activity).currentState();
        return api.sendReq(req);
    }
    @Override
    public String getAuthAction() {
        // The broadcast action must match the one that delivers the Weixin auth result.
        return "com.netease.mpay.auth.WeixinAuthBroadCast";
    }
    @Override
    public String getAuthTag() {
        // Used as the stats tag for this auth flow.
        return StatsTracker.EventCodes.CODE_9;
    }
}
