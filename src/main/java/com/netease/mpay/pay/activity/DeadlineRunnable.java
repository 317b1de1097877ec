/*
 * Runnable posted by PollCallback that tells it the polling deadline has passed when run.
 */
package com.netease.mpay.pay.activity;

class DeadlineRunnable implements Runnable
{
    final PollCallback callback;

    DeadlineRunnable(PollCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void run()
    {
        callback.onDeadlinePassed();
    }
}
