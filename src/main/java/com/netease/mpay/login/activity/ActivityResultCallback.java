package com.netease.mpay.login.activity;

import android.content.Intent;

import com.netease.mpay.ServiceLocator;
import com.netease.mpay.intent.ActivityResult2;

/**
 * Passes flow results from ServiceLocator on unchanged. It reaches the process through the
 * result callback, then its listener, then the process.
 */
class ActivityResultCallback implements ServiceLocator.ActivityResultCallback {
    final ContentViewLoginCallback resultCallback;

    ActivityResultCallback(ContentViewLoginCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    @Override
    public void onResult(int currentFlowReason, int ternimalReason, Intent authResult, ActivityResult2 intentResult) {
        resultCallback.listener.process.onActivityResult(currentFlowReason, ternimalReason, authResult, intentResult);
    }
}
