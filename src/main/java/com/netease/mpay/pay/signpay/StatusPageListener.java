/*
 * Acts on the result page's buttons. Back and close both end the flow through applyResult, and
 * refresh re-runs the query for the entry that matches the page's status. Pay statuses go to
 * PayResultNotifier. Sign-only statuses finish with a sign result intent, except that an unknown
 * pay result is reported when an order was queued.
 */
package com.netease.mpay.pay.signpay;

import com.netease.mpay.intent.PayResultIntent;
import com.netease.mpay.intent.PollingIntentData;
import com.netease.mpay.intent.SignResultIntent;
import com.netease.mpay.pay.PayResultNotifier;
import com.netease.mpay.task.SignedChannelsTask;
import com.netease.mpay.task.pay.PayQueryTask;
import com.netease.mpay.view.content.signpay.SignResultContent;

class StatusPageListener implements SignResultContent.SignResultCallback {
    final StatusPageHolder holder;

    StatusPageListener(StatusPageHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onBack() {
        applyResult();
    }

    /**
     * hasPayEntry must be read before clearEntries empties the list, and clearing also stops every
     * poller. payResult stays true when there is no queue.
     */
    void applyResult() {
        boolean payResult = true;
        if (holder.flow.taskQueue != null) {
            payResult = holder.flow.taskQueue.hasPayEntry();
            holder.flow.taskQueue.clearEntries();
        }
        PayResultNotifier notifier = new PayResultNotifier(holder.flow.host.activity, holder.flow.host.intentData);
        PayResultIntent.RedirectDestination dest = PayResultIntent.RedirectDestination.GAME;
        SignResultIntent.SignResultCode signResult = SignResultIntent.SignResultCode.UNKNOWN;
        // SIGN_PAY statuses report to the notifier and return at once. For example, a sign timeout
        // with an order queued shows SIGN_ONLY_UNKNOWN; payResult is then true, so the game gets
        // an unknown pay result rather than a sign result.
        switch (holder.status.status) {
            case SIGN_PAY_SUCCESS:
                notifier.onSuccess(dest);
                return;
            case SIGN_ONLY_SUCCESS:
                signResult = SignResultIntent.SignResultCode.SUCCESS;
                break;
            case SIGN_PAY_FAILURE:
                notifier.onChannelError(dest,null);
                return;
            case SIGN_ONLY_FAILURE:
                signResult = SignResultIntent.SignResultCode.FAILURE;
                break;
            case SIGN_PAY_UNKNOWN:
                notifier.onUnknownChannel(dest);
                return;
            case SIGN_ONLY_UNKNOWN:
                signResult = SignResultIntent.SignResultCode.UNKNOWN;
                break;
        }
        // A status not listed above reaches this point with signResult left at UNKNOWN.
        if (payResult) {
            new PayResultNotifier(holder.flow.host.activity, holder.flow.host.intentData).onUnknownChannel(dest);
        } else if (signResult != null) {
            SignResultIntent intent = new SignResultIntent(signResult);
            intent.finishActivity(holder.flow.host.activity);
        }
    }

    @Override
    public void onClose() {
        applyResult();
    }

    @Override
    public void onRefresh() {
        // resultType stops the pollers it walks past, so background polling of the entry halts
        // before the one-off query runs. Nothing happens when no entry matches.
        AbstractSignPayFlow.TaskEntry entry = holder.resultType();
        if (entry == null) return;
        switch (entry.type) {
            case SIGN_RESULT:
                SignedChannelsTask signTask = new SignedChannelsTask(holder.flow.host.activity,
                        ((PollingIntentData)holder.flow.host.intentData).getGameId(),
                        ((PollingIntentData)holder.flow.host.intentData).getUserType(),
                        true,
                        new SignRefreshCallback(this, entry));
                signTask.execute();
                break;
            // The PAY_RESULT entry's payload is the order id.
            case PAY_RESULT:
                PayQueryTask queryTask = new PayQueryTask(holder.flow.host.activity,
                        ((PollingIntentData)holder.flow.host.intentData).getGameId(),
                        ((PollingIntentData)holder.flow.host.intentData).getUserType(),
                        (String) entry.payload,
                        true,
                        new PayResultCallback(this));
                queryTask.execute();
                break;
            default :
                break;
        }
    }

}
