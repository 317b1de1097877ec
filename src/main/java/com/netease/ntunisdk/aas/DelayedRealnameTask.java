/*
 * Posted 500 ms after the limit dialog is hidden; opens the realname dialog with forceShow true,
 * so queues and throttling are skipped.
 */
package com.netease.ntunisdk.aas;

class DelayedRealnameTask implements java.lang.Runnable
{
    LimitDialogTask task;

    DelayedRealnameTask(LimitDialogTask task)
    {
        this.task = task;
        return;
    }

    @Override
    public void run()
    {
        this.task.outer.onRealName(false, this.task.outer.config.unRealNameTitle, false, true);
        return;
    }
}
