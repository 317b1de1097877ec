/*
 * Offers two buttons. One pushes the phone-entry page for the same scene and listener, passing
 * this page's name bm_help. The other goes back, which ends the flow when there is no earlier
 * page.
 */
package com.netease.mobile.link;

import android.view.View;

/** The account has no phone: link one, or later. */
public final class HelpPage extends BasePage {
    @Override
    public int getLayoutId() {
        return R.layout.mobile_link__noinput_history_phone;
    }

    @Override
    public String getPageName() {
        return "bm_help";
    }

    @Override
    public void onBindView(View rootView) {
        rootView.findViewById(R.id.btn_mobile_link__link_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigator.navigate(PageFactory.createPhoneEntryPage(pageInfo.scene, getPageName(), pageInfo.listener));
            }
        });
        rootView.findViewById(R.id.btn_mobile_link__cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
    }
}
