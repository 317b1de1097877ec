/*
 * This is the close button of the real-name verify dialog. It dismisses the dialog, reports
 * (false, false) to the game, and clears the stored dialog so checkRealnameStatus finds none to
 * dismiss.
 */
package com.netease.mpay.aas.origin;

import android.content.DialogInterface;

class CloseClickListener implements DialogInterface.OnClickListener {
    final VerifyDialogTask verifyDialogTask;

    CloseClickListener(VerifyDialogTask verifyDialogTask) {
        this.verifyDialogTask = verifyDialogTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }
        verifyDialogTask.antiAddiction.callback.onCheckResult(false, false);
        verifyDialogTask.antiAddiction.dialog = null;
    }
}
