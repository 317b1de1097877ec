/*
 * Button of the one-button guide tip; it only queries status again, which may re-enter the role,
 * lift the limit or log out.
 */
package com.netease.ntunisdk.aas;

import android.content.DialogInterface;

class GuideConfirmListener implements DialogInterface.OnClickListener
{
    GuideDialogTask task;

    GuideConfirmListener(GuideDialogTask task)
    {
        this.task = task;
        return;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        this.task.outer.queryStatusOnResume();
        return;
    }
}
