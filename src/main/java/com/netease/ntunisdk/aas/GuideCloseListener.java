/*
 * Close button of the guide dialog. It dismisses the dialog itself, since auto-dismiss is off,
 * queries status again, and clears guideDialog so a new guide dialog can appear.
 */
package com.netease.ntunisdk.aas;

import android.content.DialogInterface;

class GuideCloseListener implements DialogInterface.OnClickListener
{
    GuideDialogTask task;

    GuideCloseListener(GuideDialogTask task)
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
        this.task.outer.queryStatusOnResume();
        this.task.outer.guideDialog = null;
        return;
    }
}
