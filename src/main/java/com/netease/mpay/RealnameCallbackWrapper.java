/*
 * Wraps a real-name callback together with the API, a check-or-set flag, a refresh flag and the
 * account as it was before. onFinish only posts a RealnameStatusRunnable to the API's main
 * handler, so the status update and the wrapped callback run on that handler's thread.
 */
package com.netease.mpay;

import com.netease.mpay.storage.module.AccountRecord;

class RealnameCallbackWrapper implements SetRealnameCallback {

    final MpayApi api;
    final boolean isCheck;
    final boolean needRefresh;
    final SetRealnameCallback callback;
    final AccountRecord oldAccount;

    RealnameCallbackWrapper(MpayApi mpayApi, boolean check, boolean refresh, SetRealnameCallback setRealnameCallback, AccountRecord accountRecord) {
        api = mpayApi;
        isCheck = check;
        needRefresh = refresh;
        callback = setRealnameCallback;
        oldAccount = accountRecord;
    }

    @Override
    public void onFinish(int resultCode) {
        api.mainHandler.post(new RealnameStatusRunnable(this, resultCode));
    }
}
