/*
 * Runs on the UI thread. It sets countDownShowing so no other toast is scheduled until resetState,
 * then shows the toast with the captured seconds and message, 40 dp converted to pixels, and a
 * realname link handled by ToastCallback.
 */
package com.netease.ntunisdk.aas;

import com.netease.ntunisdk.aas.wigdet.AasLog;

class ShowToastTask implements java.lang.Runnable
{
    CountdownToastTask task;

    ShowToastTask(CountdownToastTask task)
    {
        this.task = task;
        return;
    }

    @Override
    public void run()
    {
        this.task.outer.countDownShowing = true;
        AasLog.debug(new StringBuilder("showCountDownToast: ").append(this.task.remainingSeconds).toString());
        this.task.outer.countDownToast.setRemainingSeconds(this.task.remainingSeconds);
        this.task.outer.countDownToast.setRealnameListener(new ToastCallback(this));
        this.task.outer.countDownToast.showToast(this.task.message, 0, AasUtils.DensityUtils.dpToPx(this.task.outer.gameActivity, 40.0F));
        return;
    }
}
