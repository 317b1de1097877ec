/*
 * Returns from the SMS verification page to the previous page when tapped.
 */
package com.netease.mobile.link;

import android.view.View;

public final class SmsVerifyCancelClick extends ClickHandler {
    private final SmsVerifyFragment page;

    public SmsVerifyCancelClick(SmsVerifyFragment page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        page.goBack();
    }
}
