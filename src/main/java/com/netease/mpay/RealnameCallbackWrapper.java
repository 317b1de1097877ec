package com.netease.mpay;

import com.netease.mpay.storage.module.AccountRecord;

class RealnameCallbackWrapper implements SetRealnameCallback {

    final MpayApi api;
    final boolean isCheck;
    final boolean needRefresh;
    final SetRealnameCallback callback;
    final AccountRecord oldAccount;

    RealnameCallbackWrapper(MpayApi mpayApi, boolean z, boolean z2, SetRealnameCallback setRealnameCallback, AccountRecord accountRecord) {
        api = mpayApi;
        isCheck = z;
        needRefresh = z2;
        callback = setRealnameCallback;
        oldAccount = accountRecord;
    }

    @Override
    public void onFinish(int i) {
        // Posts to mainHandler, so status handling and callbacks run on that handler's thread
        // whatever thread onFinish came from.
        api.mainHandler.post(new RealnameStatusRunnable(this, i));
    }
}
