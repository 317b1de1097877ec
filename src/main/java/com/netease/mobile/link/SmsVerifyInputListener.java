/*
 * Hands each input confirmation from the floating editor to SmsVerifyFragment.submitSms for its
 * page, which is the same path the confirm button's handler takes.
 */
package com.netease.mobile.link;

import com.netease.mobile.link.widget.editor.ExpandEditText;

/** A code confirmed in the floating editor is submitted. */
public final class SmsVerifyInputListener implements ExpandEditText.OnInputListener {
    private final SmsVerifyFragment page;
    private final String mobile;

    public SmsVerifyInputListener(SmsVerifyFragment page, String mobile) {
        this.page = page;
        this.mobile = mobile;
    }

    @Override
    public void onInput(String text) {
        SmsVerifyFragment.submitSms(page);
    }
}
