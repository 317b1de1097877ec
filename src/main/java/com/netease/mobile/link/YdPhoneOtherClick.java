package com.netease.mobile.link;

import android.view.View;

/** Another way than the device's own phone: the SMS code of a verification, else another phone to link. */
public final class YdPhoneOtherClick extends ClickHandler {
    private final YdPhoneFragment page;

    public YdPhoneOtherClick(YdPhoneFragment page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        PageInfo info = page.pageInfo;
        page.navigator.navigate(info.scene.isVerify()
                ? new PageInfo(info.scene, SmsVerifyFragment.class.getName(), page.getPageName(), info.listener)
                : PageFactory.createPhoneEntryPage(info.scene, page.getPageName(), info.listener));
    }
}
