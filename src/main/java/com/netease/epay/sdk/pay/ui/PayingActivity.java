/*
 * Hosts the verification page that matches PayData.nowBaseVerifyItem and sends the payment.
 * gotoCurrentPayFragment picks the page and is rerun whenever the item or the chosen card changes.
 * A finished verification comes back through baseVerifyResult, which merges the item and its
 * outputs into the pay info. sendPayRequest adds the common parameters, the card and the
 * password-free choice, then posts pay.htm with a PayCallback that ends the flow.
 */
package com.netease.epay.sdk.pay.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.biz.PayChooserImpl;
import com.netease.epay.sdk.base_pay.model.PayingResponse;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayCallback;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.listener.BackPressedListener;
import com.netease.epay.sdk.pay.presenter.EpayPayActvPresenter;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;

/**
 * The cashier's verification activity: it shows the page of the chosen way's verification (password, short
 * password, SMS, fingerprint) and sends the payment (pay.htm).
 */
public class PayingActivity extends FragmentLayoutActivity {
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, PayingActivity.class);
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that isn't an
        // activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        // On recreation the fragment manager restores the page it had, so a new page is added only
        // on first creation.
        if (savedInstanceState == null) {
            gotoCurrentPayFragment();
        }
    }

    public void gotoCurrentPayFragment() {
        PayFragment fragment;
        String item = PayData.nowBaseVerifyItem;
        // Any item other than the short password, an SMS policy or fingerprint, including null,
        // falls back to the pay password page.
        if ("SHORT_PAY_PASSWORD".equals(item)) {
            fragment = new PayShortyFragment();
        } else if (PayData.isSMSVerifyPolicy(item)) {
            fragment = new PaySmsFragment();
        } else if ("FINGERPRINT".equals(item)) {
            fragment = new PayFingerFragment();
        } else {
            fragment = new PayPwdFragment();
        }
        clearAndShowFragment(fragment);
    }

    public void switchVerifyItem(String verifyItem, boolean byUser) {
        // The item is stored first because gotoCurrentPayFragment reads it from PayData.
        PayData.nowBaseVerifyItem = verifyItem;
        gotoCurrentPayFragment();
    }

    /** The title bar offers the next verification the way to pay allows, if it allows another. */
    public void setVerifyChangeVisible(FragmentTitleBar title, EpayPayActvPresenter.VerifyChangeListener listener) {
        List<BaseVerifyPolicy> policies = PayData.nowPayChooser instanceof PayChooserImpl
                ? ((PayChooserImpl) PayData.nowPayChooser).baseVerifyPolicy : null;
        // Fewer than two policies leave nothing to switch to, so no action is set.
        if (policies == null || policies.size() < 2) {
            return;
        }
        // If the current item isn't in the list, now stays 0 and the offer is the second policy.
        // With three policies and the current one at index 2, the next index is (2+1)%3 = 0,
        // wrapping to the first.
        int now = 0;
        for (int i = 0; i < policies.size(); i++) {
            if (policies.get(i).verifyItem.equals(PayData.nowBaseVerifyItem)) {
                now = i;
            }
        }
        String next = policies.get((now + 1) % policies.size()).verifyItem;
        title.setAction("切换验证方式", v -> listener.onVerifyChange(next));
    }

    /** The verification is done: the payment goes with its item and what it gave. */
    public void baseVerifyResult(JSONObject payInfo, JSONObject verifyResult) {
        LogicUtil.jsonPut(payInfo, "baseVerifyItem", PayData.nowBaseVerifyItem);
        if (verifyResult != null) {
            // Each of the verification's outputs is copied in after the item, key by key.
            for (Iterator<String> keys = verifyResult.keys(); keys.hasNext(); ) {
                String key = keys.next();
                LogicUtil.jsonPut(payInfo, key, verifyResult.opt(key));
            }
        }
        sendPayRequest(payInfo);
    }

    public void sendPayRequest(JSONObject payInfo) {
        // The common parameters come first, then every pay info key, then the card's quickPayId
        // and the flag that PayController adds for password-free payment.
        JSONObject params = new JsonBuilder().addBizType().build();
        for (Iterator<String> keys = payInfo.keys(); keys.hasNext(); ) {
            String key = keys.next();
            LogicUtil.jsonPut(params, key, payInfo.opt(key));
        }
        if (PayData.nowPayChooser instanceof com.netease.epay.sdk.base.model.Card) {
            LogicUtil.jsonPut(params, "quickPayId", ((com.netease.epay.sdk.base.model.Card) PayData.nowPayChooser).quickPayId);
        }
        PayController.addPasswordFreePayInfo(params);
        com.netease.epay.sdk.base.network.HttpClient.startRequest("pay.htm", params, true, this, new PayCallback<PayingResponse>());
    }

    @Override
    public void onBackPressed() {
        Fragment page = getSupportFragmentManager().findFragmentById(android.R.id.content);
        // A page that returns true from handleBackPressed consumes the key; otherwise the
        // activity's default back handling runs.
        if (page instanceof BackPressedListener && ((BackPressedListener) page).handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
