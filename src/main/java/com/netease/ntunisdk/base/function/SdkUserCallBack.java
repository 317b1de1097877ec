package com.netease.ntunisdk.base.function;

import android.app.Activity;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.view.Alerter;

/** Dialogs the UniSDK shows the user in the game activity. */
public class SdkUserCallBack {
    public interface AlertDialogCallback {
        void callback(boolean confirmed);
    }

    /** A message with one button; the callback runs when the dialog closes, confirmed or not. */
    public static void alert(String title, String message, String ok, final AlertDialogCallback callback) {
        SdkBase sdk = (SdkBase) SdkMgr.getInst();
        Activity activity = (Activity) sdk.getContext();
        final boolean[] confirmed = {false};
        new Alerter(activity).showDialog(title, message, ok, (dialog, which) -> confirmed[0] = true, null, null, false,
                false, null).setOnDismissListener(dialog -> callback.callback(confirmed[0]));
    }
}
