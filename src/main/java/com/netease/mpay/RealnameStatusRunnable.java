/*
 * Runs on the main handler after a real-name flow finishes and reloads the current user to report
 * status. In check mode it asks AASProxy to check that user, or runs a null check if none is
 * found, and then stops. A result of 1 with a user stops with no report at all. In set mode it
 * updates AASProxy with the reloaded flags, or logs out if the user is gone, and then notifies the
 * caller.
 */
package com.netease.mpay;

import com.netease.mpay.storage.consts.ChannelType;
import com.netease.mpay.aas.AASProxy;
import com.netease.mpay.login.LoginContext;
import com.netease.mpay.server.LoginTypeUtil;
import com.netease.mpay.storage.module.AccountRecord;

class RealnameStatusRunnable implements Runnable {
    final RealnameCallbackWrapper wrapper;
    final int result;

    RealnameStatusRunnable(RealnameCallbackWrapper realnameCallbackWrapper, int resultCode) {
        wrapper = realnameCallbackWrapper;
        result = resultCode;
    }

    @Override
    public void run() {
        AccountRecord updateAccount = LoginContext.getInstance().getUserByName(wrapper.api.userName);
        if (updateAccount != null) {

            if (wrapper.isCheck) {
                if (result == 1) {
                    return;
                }
                AASProxy.getInstance().checkRealnameStatus(updateAccount.userId, ChannelType.getChannelName(updateAccount.loginType), null);
                return;
            } else {
                AASProxy.getInstance().updateRealnameStatus(updateAccount.userId, ChannelType.getChannelName(updateAccount.loginType), "", true, wrapper.needRefresh, updateAccount.realnameEnabled, updateAccount.realnameVerified, -1, updateAccount.realnameFlag);
            }
        } else {
            if (wrapper.isCheck) {
                AASProxy.getInstance().checkRealnameStatus(null, null, null);
                return;
            } else {
                wrapper.api.logout();
            }
        }

        // A supplied callback always receives the result. Only without one does onRealNameVerified
        // fire, and only when the account was unverified before and is verified now.
        if (wrapper.callback != null) {
            wrapper.callback.onFinish(result);

        } else if (wrapper.api.authenticationCallback != null
                && wrapper.oldAccount != null
                && !wrapper.oldAccount.realnameVerified
                && updateAccount != null
                && updateAccount.realnameVerified) {
            wrapper.api.authenticationCallback.onRealNameVerified();
        }
    }

}
