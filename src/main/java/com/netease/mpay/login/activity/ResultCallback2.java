/*
 * Forwards a page result from the saved-account login handling to the presenter's
 * onActivityResult.
 */
package com.netease.mpay.login.activity;

import android.content.Intent;

import com.netease.mpay.ServiceLocator;
import com.netease.mpay.intent.ActivityResult2;

class ResultCallback2 implements ServiceLocator.ActivityResultCallback {

    final AccountLoginCallback accountCallback;

    ResultCallback2(AccountLoginCallback accountCallback) {
        this.accountCallback = accountCallback;
    }

    @Override
    public void onResult(int pageIndex, int requestCode, Intent data, ActivityResult2 intentResult) {
        // Passed on with every argument unchanged.
        accountCallback.presenter.onActivityResult(pageIndex, requestCode, data, intentResult);
    }
}
