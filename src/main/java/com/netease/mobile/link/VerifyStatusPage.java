/*
 * Shows the masked phone from the manager's history with a tip to verify it. Its confirm button
 * opens the SMS verification page, passing the fragment class name, this page's name, the scene
 * and the listener.
 */
package com.netease.mobile.link;

import android.view.View;
import android.widget.TextView;

/** The account's phone asks for a verification: by an SMS code. */
public final class VerifyStatusPage extends BasePage {
    @Override
    public int getLayoutId() {
        return R.layout.mobile_link__phone_verify;
    }

    @Override
    public String getPageName() {
        return "bm_verify_status";
    }

    @Override
    public void onBindView(View rootView) {
        ((TextView) rootView.findViewById(R.id.tv_mobile_link__current_phone)).setText(activity.getString(
                R.string.mobile_link__verify_history_phone_tip, MobileUtil.maskMobile(MobileLinkManager.getInstance().getHistoryMobile())));
        rootView.findViewById(R.id.btn_mobile_link__confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigator.navigate(new PageInfo(pageInfo.scene, SmsVerifyFragment.class.getName(), getPageName(), pageInfo.listener));
            }
        });
    }
}
