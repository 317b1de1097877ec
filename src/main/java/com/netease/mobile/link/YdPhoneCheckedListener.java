/*
 * Reports each change of the one-pass protocol checkbox to TrackManager as a checked or unchecked
 * event, with the page's activity as context.
 */
package com.netease.mobile.link;

import android.widget.CompoundButton;

public final class YdPhoneCheckedListener implements CompoundButton.OnCheckedChangeListener {
    private final YdPhoneFragment page;

    public YdPhoneCheckedListener(YdPhoneFragment page) {
        this.page = page;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        TrackManager.getInstance().track(page.activity, isChecked ? "onepass_protocol_checked" : "onepass_protocol_unchecked");
    }
}
