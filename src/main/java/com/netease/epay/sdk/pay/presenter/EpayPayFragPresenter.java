/*
 * Backs PayFragment's presenter from the shared PayData. initView draws the page only once a table
 * config is loaded, and closeClick finishes the payment. selectorClick lists PayData.cards in a
 * dialog; the card picked there becomes the chosen way to pay, and PayingActivity then rebuilds
 * its verification page.
 */
package com.netease.epay.sdk.pay.presenter;

import android.app.AlertDialog;
import android.view.View;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.pay.ui.PayFragment;
import com.netease.epay.sdk.pay.ui.PayingActivity;

import java.util.List;

/**
 * The verification page's part: it shows the cashier's order and way to pay, lets the user pick another card and
 * closes the payment.
 */
public class EpayPayFragPresenter implements PayFragment.IPayPresenter {
    private final PayFragment fragment;

    public EpayPayFragPresenter(PayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void initView(View root) {
        if (PayData.payTableShowConfig != null) {
            fragment.initView(root, PayData.payTableShowConfig);
        }
    }

    @Override
    public void closeClick() {
        LogicUtil.finishPay();
    }

    @Override
    public void selectorClick() {
        List<Card> cards = PayData.cards;
        // With no cards, or once the fragment is detached from its activity, there is nothing to
        // show, so the click is ignored.
        if (cards == null || cards.isEmpty() || fragment.getActivity() == null) {
            return;
        }
        String[] titles = new String[cards.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = cards.get(i).getTitle();
        }
        new AlertDialog.Builder(fragment.getActivity()).setTitle("选择付款方式").setItems(titles, (dialog, which) -> {
            // which is the tapped row, and the titles were built in list order, so row 2 picks the
            // third card.
            PayData.choose(cards.get(which));
            if (fragment.getActivity() instanceof PayingActivity) {
                ((PayingActivity) fragment.getActivity()).gotoCurrentPayFragment();
            }
        }).show();
    }
}
