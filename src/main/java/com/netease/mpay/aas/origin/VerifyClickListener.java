/*
 * This is the verify button of the real-name check dialog. In refill mode, used for verifyType 4,
 * it asks the game for a forced refill. Otherwise it opens the optional real-name dialog directly,
 * past the block checks. It leaves the dialog open.
 */
package com.netease.mpay.aas.origin;

import android.content.DialogInterface;

class VerifyClickListener implements DialogInterface.OnClickListener {
    final VerifyDialogTask verifyDialogTask;

    VerifyClickListener(VerifyDialogTask verifyDialogTask) {
        this.verifyDialogTask = verifyDialogTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // refill was chosen when the dialog was built and comes from
        // showRealnameCheckResultDialog's forceShowVerify.
        if (verifyDialogTask.refill) {
            verifyDialogTask.antiAddiction.callback.onRefillRealname(true, true);
        } else {
            //通知实名
            verifyDialogTask.antiAddiction.onRealName(false, verifyDialogTask.antiAddiction.config.unRealNameOptionalText, false, true);
        }
    }
}
