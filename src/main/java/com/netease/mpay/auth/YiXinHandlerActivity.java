/*
 * Relays Yixin authorization responses through AuthResultBroadcaster on the Yixin action.
 * getIYXAPI builds the Yixin API from channel parameter 19. onResp applies the server locale and
 * rejects any response whose transaction value fails StateValidator. It then maps the error code
 * of a type 2 authorization response to result codes 0 to 3.
 */
package com.netease.mpay.auth;

import com.netease.mpay.ChannelSupport;
import com.netease.mpay.LocaleSettings;
import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.ServerConfig;

import im.yixin.sdk.api.BaseReq;
import im.yixin.sdk.api.BaseResp;
import im.yixin.sdk.api.BaseYXEntryActivity;
import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendAuthToYX;
import im.yixin.sdk.api.YXAPIFactory;

public class YiXinHandlerActivity extends BaseYXEntryActivity {

    @Override
    protected IYXAPI getIYXAPI() {
        // If the lookup throws or returns a non-string, the exception is logged and a null app id
        // is passed to the factory.
        String strYixinAppId = null;
        try {
            strYixinAppId = (String) ChannelSupport.getParam(this, 19);
        } catch (Exception e) {
            Logger2.logException(e);
        }
        return YXAPIFactory.createYXAPI(this, strYixinAppId);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Applied before any getString call below, so the failure text resolves in the configured
        // locale.
        LocaleSettings localeSettings = ServerConfig.sConfig;
        if (localeSettings != null)
            localeSettings.applyLocale(this);

        // The state check runs before the type check, so a response of any type with a bad
        // transaction is reported as failure; a null response also lands in the catch through the
        // field access.
        boolean validate = true;
        try {
            String state = baseResp.transaction;
            do {
                if (new AuthResultBroadcaster.StateValidator(this).isValid(state)) {
                    break;
                }
                throw new Exception();
            } while (false);
        } catch (Exception e) {
            validate = false;
        }

        if (!validate) {
            new AuthResultBroadcaster(1,
                    this.getString(R.string.netease_mpay__login_failed))
                    .broadcastFinish(this, "com.netease.mpay.auth.YiXinAuthBroadCast");
            return;
        }

        // A valid response of any type other than 2 produces no broadcast and leaves the activity
        // open.
        if (baseResp.getType() == 2) {
            try {
                SendAuthToYX.Resp response = (SendAuthToYX.Resp) baseResp;
                // Codes 0, -1, -2 and -4 map to results 0, 1, 2 and 3, and unknown codes to 1;
                // only 0 carries the authorization code, the rest carry the login-failed text.
                switch (response.errCode) {
                    case 0:
                        //用户同意
                        Logger2.log("YiXinAuthResult:success");
                        new AuthResultBroadcaster(0, response.code)
                                .broadcastFinish(this, "com.netease.mpay.auth.YiXinAuthBroadCast");
                        break;
                    case -1:
                        Logger2.log("YiXinAuthResult: failed");
                        new AuthResultBroadcaster(1, this.getString(R.string.netease_mpay__login_failed))
                                .broadcastFinish(this, "com.netease.mpay.auth.YiXinAuthBroadCast");
                        break;
                    case -2:
                        Logger2.log("YiXinAuthResult: cancel");
                        new AuthResultBroadcaster(2,
                                this.getString(R.string.netease_mpay__login_failed))
                                .broadcastFinish(this, "com.netease.mpay.auth.YiXinAuthBroadCast");
                        break;
                    case -4:
                        Logger2.log("YiXinAuthResult: denied");
                        //用户拒绝
                        new AuthResultBroadcaster(3,
                                this.getString(R.string.netease_mpay__login_failed))
                                .broadcastFinish(this, "com.netease.mpay.auth.YiXinAuthBroadCast");
                        break;
                    default:
                        Logger2.log("YiXinAuthResult: failed unknown");
                        new AuthResultBroadcaster(1,
                                this.getString(R.string.netease_mpay__login_failed))
                                .broadcastFinish(this, "com.netease.mpay.auth.YiXinAuthBroadCast");
                        break;
                }
            } catch (Exception e) {
                // A failed cast to SendAuthToYX.Resp ends here and is reported as failure code 1.
                Logger2.log("YiXinAuthResult: failed exception");
                new AuthResultBroadcaster(1,
                        this.getString(R.string.netease_mpay__login_failed))
                        .broadcastFinish(this, "com.netease.mpay.auth.YiXinAuthBroadCast");
            }
        }
    }
}
