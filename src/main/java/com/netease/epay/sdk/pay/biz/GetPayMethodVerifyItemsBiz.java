/*
 * Fetches the verify policies of a way to pay. The common parameters with the business type, plus
 * the card's quickPayId when the chooser is a card, are posted to get_pay_method_verify_items.htm,
 * and the caller's callback gets the answer.
 */
package com.netease.epay.sdk.pay.biz;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.model.VerifyPolicys;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

/**
 * Asks how a way to pay is verified (get_pay_method_verify_items.htm).
 */
public class GetPayMethodVerifyItemsBiz {
    public void execute(FragmentActivity activity, IPayChooser chooser, NetCallback<VerifyPolicys> callback) {
        JSONObject params = new JsonBuilder().addBizType().build();
        // Balance and other non-card choosers send no quickPayId.
        if (chooser instanceof Card) {
            LogicUtil.jsonPut(params, "quickPayId", ((Card) chooser).quickPayId);
        }
        HttpClient.startRequest("get_pay_method_verify_items.htm", params, false, activity, callback);
    }
}
