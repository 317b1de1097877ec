/*
 * Runnable that starts the next order query with the callback's interval and unchanged deadline.
 */
package com.netease.mpay.pay.activity;

class PollRunnable implements Runnable {

    final PollCallback2 callback;

    PollRunnable(PollCallback2 pollCallback) {
        this.callback = pollCallback;
    }

    @Override
    public void run() {
        callback.owner.startPollTask(callback.interval, callback.deadline);
    }
}
