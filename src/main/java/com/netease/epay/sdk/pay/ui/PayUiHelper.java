/*
 * Fills two parts of the verification page from its root view: the amount text from the table
 * config, and the title bar's subtitle from the current account id.
 */
package com.netease.epay.sdk.pay.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base_pay.model.PayTableShowConfig;
import com.netease.dhxy.R;

/**
 * The verification page's order part: the amount, and the account that pays in the title's subtitle.
 */
class PayUiHelper {
    static void initOrderInfoView(PayFragment fragment, View root, PayTableShowConfig config) {
        TextView amount = root.findViewById(R.id.tv_paymethod_order_amount);
        amount.setText("¥ " + config.orderAmount);
    }

    static void initSwitchAccountView(PayFragment fragment, View root, PayTableShowConfig config) {
        FragmentTitleBar title = root.findViewById(R.id.ftb);
        String account = BaseData.getCurrentAccountId();
        title.setSubtitle(account);
        // The subtitle is hidden when the account id is null or empty, so no blank line shows.
        title.setSubtitleShow(!TextUtils.isEmpty(account));
    }
}
