/*
 * Tells the user the role needs an upgrade and shows the account's phone masked. Confirm opens the
 * SMS verification page, and the other button opens the phone entry page. Both pages are pushed
 * with this page as their initiator, so back returns here, and both keep the flow's scene and
 * listener.
 */
package com.netease.mobile.link;

import android.view.View;
import android.widget.TextView;

/** The role asks for an upgrade: verify the account's phone, or link another. */
public final class RoleUpgradePage extends BasePage {
    @Override
    public int getLayoutId() {
        return R.layout.mobile_link__role_upgrade_verify;
    }

    @Override
    public String getPageName() {
        return "bm_role_upgrade";
    }

    @Override
    public void onBindView(View rootView) {
        ((TextView) rootView.findViewById(R.id.tv_mobile_link__msg)).setText(activity.getString(
                R.string.mobile_link__role_upgrade_need_verify_hint, MobileUtil.maskMobile(MobileLinkManager.getInstance().getHistoryMobile())));
        rootView.findViewById(R.id.btn_mobile_link__confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigator.navigate(new PageInfo(pageInfo.scene, SmsVerifyFragment.class.getName(), getPageName(), pageInfo.listener));
            }
        });
        rootView.findViewById(R.id.btn_mobile_link__link_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigator.navigate(PageFactory.createPhoneEntryPage(pageInfo.scene, getPageName(), pageInfo.listener));
            }
        });
    }
}
