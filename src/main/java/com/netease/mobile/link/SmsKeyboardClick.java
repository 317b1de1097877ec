/*
 * Click handler that asks the SMS update page to send a code to the given phone, then records the
 * "verify_sms_kb" tracking event.
 */
package com.netease.mobile.link;

import android.view.View;

public final class SmsKeyboardClick extends ClickHandler {
    public final SmsUpdatePage fragment;

    public final String phone;

    public SmsKeyboardClick(SmsUpdatePage fragment, String phone) {
        this.fragment = fragment;
        this.phone = phone;
    }

    @Override
    public final void onClick(View view) {
        SmsUpdatePage.sendSms(this.fragment, this.phone);
        TrackManager.getInstance().track(this.fragment.activity, "verify_sms_kb");
    }
}
