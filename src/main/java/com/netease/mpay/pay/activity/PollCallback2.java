/*
 * Handles each order query result for PayResultActivity2. Success or failure replaces the owner's
 * cache and redraws the page; a pending result or an error schedules another query until the
 * deadline. deadline is an absolute time in ms, interval is the gap between queries.
 */
package com.netease.mpay.pay.activity;

import android.os.Handler;

import com.netease.mpay.PaymentResult;
import com.netease.mpay.intent.PayActivityData;
import com.netease.mpay.intent.PayResultIntent;
import com.netease.mpay.server.response.OrderResponse;
import com.netease.mpay.task.core.TaskCallback;

class PollCallback2 implements TaskCallback {
    final PayResultActivity2 owner;
    final long deadline;
    final long interval;

    PollCallback2(PayResultActivity2 owner, long deadline, long interval) {
        this.owner = owner;
        this.deadline = deadline;
        this.interval = interval;
    }

    /**
     * Timeout outcome: deposits show failure, one-step payments show the unknown view, other
     * payments leave with CONTINUE_PAY and the still-pending cache.
     */
    final void finishPolling() {
        if (owner.intentData.prepay) {
            owner.showFailureView(null);
        } else if (owner.intentData.oneStepPayment) {
            owner.showUnknownView();
        } else {
            owner.notifyPayResult(PayResultIntent.RedirectDestination.CONTINUE_PAY);
        }
    }

    @Override
    public void onSuccess(Object o) {
        handleResponse((OrderResponse) o);
    }

    public void handleResponse(OrderResponse queryResult) {
        if (queryResult.isSuccess()) {
            owner.payResultCache = new PayResultActivity2.PayResultCache(
                    0, PaymentResult.SUCCESS, null, owner.intentData.prepay ? queryResult.balance : null);
            if (owner.intentData.prepay) {
                owner.showDepositSuccessView(queryResult.balance);
            } else {
                owner.showSuccessView();
            }
        } else if (queryResult.isFailed()) {
            owner.payResultCache = new PayResultActivity2.PayResultCache(
                    1, PaymentResult.PAY_CHANNEL_ERROR, queryResult.reason, null);
            // needRepay marks the cache finished and leaves at once instead of showing the failure
            // page.
            if (queryResult.needRepay) {
                owner.payResultCache.markFinished();
                owner.notifyPayResult(PayResultIntent.RedirectDestination.CONTINUE_PAY);
            } else {
                owner.showFailureView(queryResult.reason);
            }
        } else {
            schedulePoll();
        }
    }

    @Override
    public void onError(TaskCallback.TaskError e, String errorMessage) {
        schedulePoll();
    }

    private void schedulePoll() {
        final long now = System.currentTimeMillis();
        if (now >= deadline) {
            finishPolling();
            return;
        }

        // Example, ignoring query time: interval 3000 and deadline 10000 ms away give queries at
        // +3000, +6000 and +9000; after the last one another 3000 would pass the deadline, so
        // FinishRunnable runs after the remaining 1000.
        if (now + interval <= deadline) {
            final Handler handler = new Handler();
            handler.postDelayed(new PollRunnable(this), interval);
        } else {
            final Handler handler = new Handler();
            handler.postDelayed(new FinishRunnable(this), deadline - System.currentTimeMillis());
        }
    }
}
