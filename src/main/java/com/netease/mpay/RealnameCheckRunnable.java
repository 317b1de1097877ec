/*
 * Starts a real-name check by running AccountInfoTask for the API's activity and game id.
 * RealnameCheckCallback then reads the callback, force flag, message and request code stored here
 * to finish the check or launch the real-name page.
 */
package com.netease.mpay;

import com.netease.mpay.task.AccountInfoTask;

class RealnameCheckRunnable implements ServiceLocator.Runnable0 {
    final MpayApi api;
    final SetRealnameCallback callback;
    final boolean force;
    final String message;
    final Integer requestCode;

    RealnameCheckRunnable(MpayApi mpayApi, SetRealnameCallback setRealnameCallback, boolean force, String message, Integer requestCode) {
        api = mpayApi;
        callback = setRealnameCallback;
        this.force = force;
        this.message = message;
        this.requestCode = requestCode;
    }

    @Override
    public void run() {
        new AccountInfoTask(api.activity, api.gameId, new RealnameCheckCallback(this)).execute();
    }
}
