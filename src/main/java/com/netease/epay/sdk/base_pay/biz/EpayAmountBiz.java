/*
 * Requests the order's amounts for a chosen way to pay: prepareParams builds the request body with
 * the business type, and execute sends it to get_pay_amount.htm and hands the parsed GetPayAmount
 * to the caller's callback.
 */
package com.netease.epay.sdk.base_pay.biz;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.model.GetPayAmount;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

/**
 * Asks the amounts of the order with a way to pay (get_pay_amount.htm).
 */
public class EpayAmountBiz {
    protected JSONObject prepareParams(IPayChooser chooser) {
        JSONObject params = new JsonBuilder().addBizType().build();
        // Only a Card adds its quickPayId; any other chooser, such as HomeData's balance entries,
        // sends the business type alone.
        if (chooser instanceof Card) {
            LogicUtil.jsonPut(params, "quickPayId", ((Card) chooser).quickPayId);
        }
        return params;
    }

    public void execute(FragmentActivity activity, IPayChooser chooser, NetCallback<GetPayAmount> callback) {
        HttpClient.startRequest("get_pay_amount.htm", prepareParams(chooser), false, activity, callback);
    }
}
