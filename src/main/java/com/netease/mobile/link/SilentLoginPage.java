package com.netease.mobile.link;

import android.view.View;

/** The account logs in silently with its linked phone: the user is told, and the flow ends. */
public final class SilentLoginPage extends BasePage {
    @Override
    public int getLayoutId() {
        return R.layout.mobile_link__fragment_layout;
    }

    @Override
    public String getPageName() {
        return "bm_silent_login";
    }

    @Override
    public void onBindView(View rootView) {
    }

    @Override
    public void onPageEnter() {
        ToastHelper.show(activity, activity.getString(R.string.mobile_link__phone_auto_link_phone,
                MobileUtil.maskMobile(MobileLinkManager.getInstance().linkInfo.phone)));
        finish(0);
    }
}
