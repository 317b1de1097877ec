/*
 * Runnable that PollCallback2 posts to end polling when the deadline arrives.
 */
package com.netease.mpay.pay.activity;

class FinishRunnable implements Runnable {
    final PollCallback2 callback;

    FinishRunnable(PollCallback2 pollCallback) {
        this.callback = pollCallback;
    }

    @Override
    public void run() {
        callback.finishPolling();
    }
}
