/*
 * Submits the SMS verification page's code through SmsVerifyFragment.submitSms when the confirm
 * view is tapped.
 */
package com.netease.mobile.link;

import android.view.View;

public final class SmsVerifyConfirmClick extends ClickHandler {
    private final SmsVerifyFragment page;
    private final String mobile;

    public SmsVerifyConfirmClick(SmsVerifyFragment page, String mobile) {
        this.page = page;
        this.mobile = mobile;
    }

    @Override
    public void onClick(View view) {
        SmsVerifyFragment.submitSms(page);
    }
}
