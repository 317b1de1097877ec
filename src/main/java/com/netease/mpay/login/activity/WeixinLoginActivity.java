/*
 * Sends a Weixin authorization request for the credentials flow in the parent class. The app ID
 * comes from the channel parameters. The response is then expected as a broadcast with the action
 * returned by getCredentialsAction.
 */
package com.netease.mpay.login.activity;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ChannelSupport;
import com.netease.mpay.auth.AuthResultBroadcaster;
import com.netease.mpay.auth.WeixinHandlerActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeixinLoginActivity extends GetCredentialsActivity
{
    public WeixinLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public boolean isCredentialsRequestSent() {
        Object weixinAppID = ChannelSupport.getParam((Context) activity, 9);
        // If channel parameter 9 is missing or not a String, no request is sent and false is
        // returned.
        if (!(weixinAppID instanceof String)) {
            return false;
        }

        // The ID is registered with both the handler activity and the SDK API before the request
        // is sent.
        WeixinHandlerActivity.registerApp((String)weixinAppID);
        IWXAPI api = WXAPIFactory.createWXAPI(activity, (String)weixinAppID);
        api.registerApp((String)weixinAppID);

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state comes from the StateValidator, presumably so the reply can be matched to this
        // request.
        req.state = new AuthResultBroadcaster.StateValidator(activity).currentState();
        return api.sendReq(req);
    }

    @Override
    public String getCredentialsAction() {
        // This must match the action used by the broadcast that delivers the Weixin result.
        return "com.netease.mpay.auth.WeixinAuthBroadCast";
    }
}
