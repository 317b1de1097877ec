/*
 * Close button of the limit dialog. It dismisses the dialog itself, reports status "0" as not
 * real, and clears guideDialog so a later guide dialog can appear.
 */
package com.netease.ntunisdk.aas;

import android.content.DialogInterface;

class LimitCloseListener implements DialogInterface.OnClickListener
{
    LimitDialogTask task;

    LimitCloseListener(LimitDialogTask task)
    {
        this.task = task;
        return;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (dialog != null) {
            dialog.dismiss();
        }
        this.task.outer.aasCallback.onCheckResult(false, false, AasUtils.realnameStatusParams("0"));
        this.task.outer.guideDialog = null;
        return;
    }
}
