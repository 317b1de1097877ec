/*
 * Starts a prepay for the API's current user after several gates pass. The prepay setting must be
 * on, and the user must be logged in with a URS or mobile login type. If real-name checks apply,
 * the user must also be verified and not invalid. It then saves the user's data and either prepays
 * at once or, for login type 7, first runs SecurityStateTask, whose PrepayCallback prepays on
 * verification.
 */
package com.netease.mpay;

import com.netease.mpay.login.LoginContext;
import com.netease.mpay.storage.consts.ChannelType;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.SecurityStateTask;

class PrepayRunnable implements ServiceLocator.Runnable0 {
    final MpayApi api;
    final String extra;
    final Integer requestCode;

    PrepayRunnable(MpayApi mpayApi, String extra, Integer requestCode) {
        api = mpayApi;
        this.extra = extra;
        this.requestCode = requestCode;
    }

    @Override
    public void run() {

        // Each rejected case only logs and returns, and no callback reports the refusal.
        if (!LoginContext.getInstance().getLoginSettings().prepayEnabled) {
            Logger2.log("Prepay Channel Closed");
            return;
        }

        AccountRecord currentUser = LoginContext.getInstance().getUserByName(api.userName);
        if (api.isLoggedOut() || !ChannelType.isUrsOrMobile(currentUser.loginType)) {
            Logger2.log("LOGOUT");
            return;
        }

        if (currentUser.realnameEnabled && !currentUser.realnameVerified) {
            Logger2.log("unrealname cannot prepay");
            return;
        }

        if (currentUser.realnameEnabled && currentUser.isRealnameInvalid()) {
            Logger2.log("invalid realname cannot prepay");
            return;
        }

        LoginContext.getInstance().getUserStore().saveUserData(currentUser.userId, currentUser.loginType, currentUser.toUserData(true));

        if (7 == currentUser.loginType) {
            new SecurityStateTask(api.activity,
                    api.mpayConfig,
                    api.gameId,
                    extra,
                    new PrepayCallback(this, currentUser), currentUser, requestCode).execute();
        } else {
            api.prepayExecutor.prepay(extra, currentUser, requestCode);
        }
    }
}
