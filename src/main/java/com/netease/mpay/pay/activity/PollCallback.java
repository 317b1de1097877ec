/*
 * Receives the outcome of each order query and decides what the payment result page does next. A
 * successful order replaces the owner's cache with status 0 and shows the success page. A failed
 * one replaces it with status 1, then either continues payment when repay is needed or shows the
 * failure with the server reason. Any other response, and any task error, goes to scheduleCheck.
 * It keeps retrying through QueryRetryRunnable until the fixed deadline, then fires
 * onDeadlinePassed directly or through DeadlineRunnable.
 */
package com.netease.mpay.pay.activity;

import android.os.Handler;

import com.netease.mpay.PaymentResult;
import com.netease.mpay.intent.PayActivityData;
import com.netease.mpay.intent.PayResultIntent;
import com.netease.mpay.server.response.OrderResponse;
import com.netease.mpay.task.core.TaskCallback;

class PollCallback implements TaskCallback
{
    final PayResultActivity owner;
    final long deadline;
    final long interval;

    PollCallback(PayResultActivity owner, long deadline, long interval)
    {
        this.owner = owner;
        this.deadline = deadline;
        this.interval = interval;
    }

    final void onDeadlinePassed()
    {
        // One-step payments end on the unknown page; others return to payment with the cache as it
        // stands.
        if (owner.intentData.oneStepPayment)
        {
            owner.showUnknown();
        }
        else
        {
            owner.notifyResult(PayResultIntent.RedirectDestination.CONTINUE_PAY);
        }
    }

    @Override
    public void onSuccess(Object response)
    {
        handleResponse((OrderResponse) response);
    }

    public void handleResponse(OrderResponse response)
    {
        if (response.isSuccess())
        {
            // A fresh cache starts with forceFailure and resultReady false.
            owner.payResultCache = new PayResultActivity.PayResultCache(0, PaymentResult.SUCCESS, null, null);
            owner.showSuccess();
        }
        else if (response.isFailed())
        {
            owner.payResultCache = new PayResultActivity.PayResultCache(1, PaymentResult.PAY_CHANNEL_ERROR, response.reason, null);

            // needRepay sends the user back to payment instead of showing the failure page.
            if (response.needRepay)
            {
                owner.continuePay();
            }
            else
            {
                owner.showFailure(response.reason);
            }
        }
        else
        {
            scheduleCheck();
        }
    }

    @Override
    public void onError(TaskError error, String msg)
    {
        scheduleCheck();
    }

    /**
     * The schedule never overshoots the deadline. With a deadline of T+7000 and an interval of
     * 3000, a check at T+3000 posts another query after 3000 ms. At T+6000 the next query would
     * pass the deadline, so DeadlineRunnable is posted after the remaining 1000 ms instead.
     */
    private void scheduleCheck()
    {
        long now = System.currentTimeMillis();

        if (now >= deadline)
        {
            onDeadlinePassed();
        }
        else if (now + interval <= deadline)
        {
            new Handler().postDelayed(new QueryRetryRunnable(this), interval);
        }
        else
        {
            new Handler().postDelayed(new DeadlineRunnable(this), (deadline - System.currentTimeMillis()));
        }
    }
}
