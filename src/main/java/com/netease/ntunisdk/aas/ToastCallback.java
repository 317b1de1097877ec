/*
 * Realname link in the countdown toast. It opens the realname dialog with the unverified-realname
 * title through the queued, throttled path, so a blocking dialog can hold it back.
 */
package com.netease.ntunisdk.aas;

import com.netease.ntunisdk.aas.wigdet.CountdownToastManager;

class ToastCallback implements CountdownToastManager.OnToastRealnameListener
{
    ShowToastTask showTask;

    ToastCallback(ShowToastTask showTask)
    {
        this.showTask = showTask;
        return;
    }

    @Override
    public void onRealnameClicked()
    {
        this.showTask.task.outer.onRealName(false, this.showTask.task.outer.config.unRealNameTitle, true);
        return;
    }
}
