/*
 * Receives WeChat SDK callbacks, finishing pay responses quietly and relaying authorization
 * responses through AuthResultBroadcaster on the Weixin action. onCreate picks the app id set
 * through registerApp, or channel parameter 9 when none is set. It then hands the intent to
 * IWXAPI, which calls onResp. WeixinAuthResultHandler checks the response state with
 * StateValidator in its constructor, and sendResult maps the WeChat error code to result codes 0
 * to 3.
 */
package com.netease.mpay.auth;

import android.app.Activity;
import android.os.Bundle;

import com.netease.mpay.ChannelSupport;
import com.netease.mpay.LocaleSettings;
import com.netease.mpay.Logger2;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.ServerConfig;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeixinHandlerActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Static so registerApp can set it before WeChat starts this activity; unRegisterApp returns
     * lookups to the channel fallback.
     */
    private static String appId;

    private IWXAPI wxApi;

    public static void registerApp(String local) {
        appId = local;
    }

    public static void unRegisterApp() {
        appId = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger2.log("WeixinHandlerActivity onCreate");
        super.onCreate(savedInstanceState);

        LocaleSettings localeSettings = ServerConfig.sConfig;
        if (localeSettings != null)
            localeSettings.applyLocale(this);

        String wxAppId = appId;
        if (null == wxAppId) {
            Object id = ChannelSupport.getParam(this, 9);
            // If parameter 9 is missing or not a string, wxAppId stays null and is passed to the
            // factory as is.
            if (null != id && id instanceof String) {
                wxAppId = (String) id;
            }
        }
        wxApi = WXAPIFactory.createWXAPI(this, wxAppId, false);
        wxApi.handleIntent(this.getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Logger2.log("WeixinAuth onResp");
        if (null == baseResp) {
            return;
        }
        // Types other than 5 and 1 fall through with no broadcast, and the activity is left open.
        switch (baseResp.getType()) {
            case 5:
                // 微信支付相关响应
                Logger2.log("WeixinAuth onResp of pay");
                // A pay response only finishes this activity; no result is broadcast here.
                PayResultHandler payResultHandler = new PayResultHandler();
                payResultHandler.finishActivity();
                break;
            case 1:
                // 微信授权相关响应
                Logger2.log("WeixinAuth onResp of oauth");
                WeixinAuthResultHandler authResultHandler = new WeixinAuthResultHandler(this, baseResp);
                authResultHandler.sendResult();
                break;
        }
    }

    private static class WeixinAuthResultHandler {
        private Activity activity;
        private SendAuth.Resp response;

        /**
         * A failed cast or a state rejected by the once-through loop is caught and sets response
         * to null, which sendResult reports as failure code 1.
         */
        WeixinAuthResultHandler(Activity activity, BaseResp baseResp) {
            this.activity = activity;
            try {
                response = (SendAuth.Resp) baseResp;
                do {
                    if (new AuthResultBroadcaster.StateValidator(activity).isValid(response.state)) {
                        break;
                    }
                    throw new Exception();
                } while (false);
            } catch (Exception e) {
                response = null;
                Logger2.logException(e);
            }
        }

        public void sendResult() {
            if (response == null) {
                new AuthResultBroadcaster(1, PluginFacade.getText(activity, R.string.netease_mpay__login_failed))
                        .broadcastFinish(activity, "com.netease.mpay.auth.WeixinAuthBroadCast");
                return;
            }
            // Only ERR_OK returns the authorization code; cancel maps to 2, denial to 3 and every
            // other code to 1, all carrying the login-failed text, so getResult throws for each of
            // them.
            switch (response.errCode) {
                case SendAuth.Resp.ErrCode.ERR_OK:
                    //用户同意
                    new AuthResultBroadcaster(0, response.code)
                            .broadcastFinish(activity, "com.netease.mpay.auth.WeixinAuthBroadCast");
                    break;
                case SendAuth.Resp.ErrCode.ERR_USER_CANCEL:
                    //用户取消
                    new AuthResultBroadcaster(2, PluginFacade.getText(activity, R.string.netease_mpay__login_failed))
                            .broadcastFinish(activity, "com.netease.mpay.auth.WeixinAuthBroadCast");
                    break;
                case SendAuth.Resp.ErrCode.ERR_AUTH_DENIED:
                    //用户拒绝
                    new AuthResultBroadcaster(3, PluginFacade.getText(activity, R.string.netease_mpay__login_failed))
                            .broadcastFinish(activity, "com.netease.mpay.auth.WeixinAuthBroadCast");
                    break;
                default:
                    new AuthResultBroadcaster(1, PluginFacade.getText(activity, R.string.netease_mpay__login_failed))
                            .broadcastFinish(activity, "com.netease.mpay.auth.WeixinAuthBroadCast");
                    break;
            }
        }
    }

    /**
     * Inner rather than static so it can finish the enclosing activity instance.
     */
    private class PayResultHandler {
        public void finishActivity() {
            WeixinHandlerActivity.this.finish();
        }
    }
}
