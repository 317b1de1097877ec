package com.netease.mobile.link;

import android.view.View;

/** Sends an SMS code to the phone that the page verifies. */
public final class SmsVerifySendClick extends ClickHandler {
    private final SmsVerifyFragment page;
    private final String mobile;

    public SmsVerifySendClick(SmsVerifyFragment page, String mobile) {
        this.page = page;
        this.mobile = mobile;
    }

    @Override
    public void onClick(View view) {
        page.smsBox.send(mobile, page.pageInfo.scene);
    }
}
