/*
 * Confirm button of the set-security dialog shown by handleLoginResponse. It holds everything
 * needed to finish the pending login and opens the online account page. The login result is not
 * dispatched on click. WebLinksDialogCallback dispatches it later through
 * ServiceLocator.dispatchResultFrom.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.DialogInterface;

import com.netease.mpay.intent.AuthIntent;
import com.netease.mpay.intent.WebLinkIntentData;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.task.ActionType2;

class SetSecurityClickListener implements DialogInterface.OnClickListener {

    final ServiceLocator serviceLocator;
    final Activity activity;
    final AuthIntent authIntent;
    final LoginResp loginResp;
    final Integer requestCode;
    final ServiceLocator.ActivityResultCallback resultCallback;
    
    SetSecurityClickListener(ServiceLocator sl, Activity activity, AuthIntent unwrapped, LoginResp loginResp, Integer requestCode, ServiceLocator.ActivityResultCallback resultCallback) {
        this.serviceLocator = sl;
        this.activity = activity;
        this.authIntent = unwrapped;
        this.loginResp = loginResp;
        this.requestCode = requestCode;
        this.resultCallback = resultCallback;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The launch passes null options and a null request code, so completion is seen only
        // through the verify callback attached here.
        ActivityLauncher.launch(this.activity, ActivityLauncher.ActivityType.WebLinksActivity, new WebLinkIntentData(this.authIntent.getCommonData(), ActionType2.ActionKind.ONLINE_ACCOUNT_INDEX).setVerifyCallback(new WebLinksDialogCallback(
                this
        )), null, null);
    }
}
