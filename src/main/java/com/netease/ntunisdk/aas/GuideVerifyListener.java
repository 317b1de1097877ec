/*
 * Verify button of the guide dialog, which stays open. Unforced, it opens the realname dialog
 * through the queued, throttled path with pendingMessage, or unRealNameText when that is empty.
 * Forced, it asks the game to refill realname without logout.
 */
package com.netease.ntunisdk.aas;

import android.content.DialogInterface;
import android.text.TextUtils;

class GuideVerifyListener implements DialogInterface.OnClickListener
{
    GuideDialogTask task;

    GuideVerifyListener(GuideDialogTask task)
    {
        this.task = task;
        return;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (!this.task.forced) {
            this.task.outer.onRealName(false, (TextUtils.isEmpty(this.task.outer.pendingMessage) ? this.task.outer.config.unRealNameText : this.task.outer.pendingMessage), true);
        } else {
            this.task.outer.aasCallback.onRefillRealname(false, false);
        }
        return;
    }
}
