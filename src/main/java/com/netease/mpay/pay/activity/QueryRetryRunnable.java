/*
 * Runnable posted by PollCallback to start another order query, reusing the callback's original
 * interval and deadline.
 */
package com.netease.mpay.pay.activity;

class QueryRetryRunnable implements Runnable
{
    final PollCallback callback;

    QueryRetryRunnable(PollCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void run()
    {
        callback.owner.queryResult(callback.interval, callback.deadline);
    }
}
