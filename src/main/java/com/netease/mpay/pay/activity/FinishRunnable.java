package com.netease.mpay.pay.activity;

/**
 * Runs at the deadline when a full interval no longer fits, and ends polling without a query.
 */
class FinishRunnable implements Runnable {
    final PollCallback callback;

    FinishRunnable(PollCallback pollCallback) {
        this.callback = pollCallback;
    }

    @Override
    public void run() {
        callback.finishPolling();
    }
}
