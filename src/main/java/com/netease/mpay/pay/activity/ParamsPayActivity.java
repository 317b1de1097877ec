/*
 * Supplies the pay-parameter request for BaseParamsPayActivity: a PayParamsTask for the order with
 * the channel token, with this activity as its callback.
 */
package com.netease.mpay.pay.activity;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.task.pay.PayParamsTask;

public class ParamsPayActivity extends BaseParamsPayActivity {

    public ParamsPayActivity(FragmentActivity context) {
        super(context);
    }

    @Override
    protected void requestPayParams() {
        new PayParamsTask(activity, intentData.getGameId(), intentData.getConfig(),
                channelInfo.token, intentData.orderId, this).execute();
    }
}
