/*
 * Button of the one-button limit tip. It reports status "0" and leaves guideDialog alone, since
 * that form is never stored there.
 */
package com.netease.ntunisdk.aas;

import android.content.DialogInterface;

class LimitConfirmListener implements DialogInterface.OnClickListener
{
    LimitDialogTask task;

    LimitConfirmListener(LimitDialogTask task)
    {
        this.task = task;
        return;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        this.task.outer.aasCallback.onCheckResult(false, false, AasUtils.realnameStatusParams("0"));
        return;
    }
}
