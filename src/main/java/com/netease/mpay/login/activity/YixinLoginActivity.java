/*
 * Supplies the Yixin pieces of the parent's API auth flow. isAuthRequestSent creates the Yixin API
 * from channel parameter 19, registers it, and sends an auth request. handleAuthCode exchanges the
 * returned code through a TokenLoginTask. The broadcast action and stats tag identify this flow to
 * the parent.
 */
package com.netease.mpay.login.activity;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ChannelSupport;
import com.netease.mpay.auth.AuthResultBroadcaster;
import com.netease.mpay.intent.AuthIntent;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.TokenLoginTask;
import com.netease.mpay.widget.StatsTracker;

import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendAuthToYX;
import im.yixin.sdk.api.YXAPIFactory;

public class YixinLoginActivity extends ApiAuthActivity
{
    public YixinLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void handleAuthCode(String authCode, BaseLoginTask.LoginResultCallback callback) {
        // The code is passed to a TokenLoginTask together with the game, user type and request
        // from the AuthIntent.
        TokenLoginTask task = new TokenLoginTask(activity, ((AuthIntent) intentData).getGameId(), ((AuthIntent) intentData).getUserType(), ((AuthIntent) intentData).createRequest(),
                authCode, callback);
        task.execute();
    }

    @Override
    public boolean isAuthRequestSent() {
        IYXAPI api = YXAPIFactory.createYXAPI(activity, (String)ChannelSupport.getParam((Context) activity, 19));
        api.registerApp();

        SendAuthToYX.Req req = new SendAuthToYX.Req();
        // state is a fixed label, while transaction carries the StateValidator value. This differs
        // from the Weixin flows, which put the validator value in state.
        req.state = "yixin_login";
        req.transaction = new AuthResultBroadcaster.StateValidator(activity).currentState();
        return api.sendRequest(req);
    }

    @Override
    public String getAuthAction() {
        // This must match the action of the broadcast that delivers the Yixin result.
        return "com.netease.mpay.auth.YiXinAuthBroadCast";
    }

    @Override
    public String getAuthTag() {
        // Used as the stats tag for this flow.
        return StatsTracker.EventCodes.CODE_19;
    }
}
