/*
 * Links a permission request to the session fetch. On denial it hands the message to the
 * login-state handler. On grant it fetches the account session and passes the outcome to
 * RealnameResultHandler, which reads this object's fields and ends by running doneCallback.
 */
package com.netease.mpay;

import android.app.Activity;

class RealnameCallbackAdapter implements PermissionPresenter.PermissionCallback {
   final ServiceLocator serviceLocator;
    final Activity activity;
    final String gameId;
    final boolean forceRefresh;
    final LoginStateHandler errorCallback;
    final String appKey;
    final MpayConfig config;
    final Integer requestCode;
    final ServiceLocator.Runnable0 doneCallback;

    RealnameCallbackAdapter(ServiceLocator serviceLocator, Activity activity, String gameId, boolean showRationale, LoginStateHandler errorCallback, String actionParam, MpayConfig config, Integer requestCode, ServiceLocator.Runnable0 doneCallback) {
        this.serviceLocator = serviceLocator;
        this.activity = activity;
        this.gameId = gameId;
        // The showRationale argument is stored as forceRefresh, and that value is what
        // fetchSession later receives.
        this.forceRefresh = showRationale;
        this.errorCallback = errorCallback;
        this.appKey = actionParam;
        this.config = config;
        this.requestCode = requestCode;
        this.doneCallback = doneCallback;
    }

    /**
     * When there is no error handler, a denial is dropped and nothing is told of it.
     */
    public void onDenied(String message) {
        if (this.errorCallback != null) {
            this.errorCallback.onFailure(message);
        }

    }

    public void onSuccess() {
        AccountSessionManager.getInstance().fetchSession(this.activity, this.gameId, this.forceRefresh, new RealnameResultHandler(this));
    }
}
