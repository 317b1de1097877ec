/*
 * Adapts a switch-login callback to the activity-result interface and hands every result unchanged
 * to the presenter's onActivityResult.
 */
package com.netease.mpay.login.activity;

import android.content.Intent;

import com.netease.mpay.ServiceLocator;
import com.netease.mpay.intent.ActivityResult2;

class ActivityResultForwarder implements ServiceLocator.ActivityResultCallback {
    final SwitchLoginCallback switchCallback;

    ActivityResultForwarder(SwitchLoginCallback switchCallback) {
        this.switchCallback = switchCallback;
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data, ActivityResult2 result) {
        switchCallback.presenter.onActivityResult(requestCode, resultCode, data, result);
    }
}
