/*
 * Shows the masked phone from the manager's history. One button opens the SMS verification page
 * for it, and the other opens the phone entry page for a different phone; both carry this page's
 * scene, name and listener.
 */
package com.netease.mobile.link;

import android.view.View;
import android.widget.TextView;

/** The account knows a phone: link it with its SMS code, or another phone. */
public final class VerifyPage extends BasePage {
    @Override
    public int getLayoutId() {
        return R.layout.mobile_link__input_history_phone;
    }

    @Override
    public String getPageName() {
        return "bm_verify";
    }

    @Override
    public void onBindView(View rootView) {
        ((TextView) rootView.findViewById(R.id.tv_mobile_link__history_phone)).setText(activity.getString(
                R.string.mobile_link__link_history_phone_tip, MobileUtil.maskMobile(MobileLinkManager.getInstance().getHistoryMobile())));
        rootView.findViewById(R.id.btn_mobile_link__confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The verification page is named by its fragment class here, not built by
                // PageFactory.
                navigator.navigate(new PageInfo(pageInfo.scene, SmsVerifyFragment.class.getName(), getPageName(), pageInfo.listener));
            }
        });
        rootView.findViewById(R.id.btn_mobile_link__others).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigator.navigate(PageFactory.createPhoneEntryPage(pageInfo.scene, getPageName(), pageInfo.listener));
            }
        });
    }
}
