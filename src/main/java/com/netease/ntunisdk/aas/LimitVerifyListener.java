/*
 * Verify button of the limit dialog. Unforced, it opens the realname dialog at once with forceShow
 * true, skipping queues. Forced, it asks the game to refill realname with logout set to true.
 */
package com.netease.ntunisdk.aas;

import android.content.DialogInterface;

// Realname verify
class LimitVerifyListener implements DialogInterface.OnClickListener
{
    LimitDialogTask task;

    LimitVerifyListener(LimitDialogTask task)
    {
        this.task = task;
        return;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (!this.task.forced) {
            this.task.outer.onRealName(false, this.task.outer.config.unRealNameTitle, false, true);
        } else {
            this.task.outer.aasCallback.onRefillRealname(true, false);
        }
        return;
    }
}
