/*
 * Handles the next button on the phone-entry page. It does nothing without an input box and shows
 * a toast for an empty number; otherwise it hands off to LinkController.submitPhone.
 */
package com.netease.mobile.link;

import android.text.TextUtils;
import android.view.View;

public final class PhoneNextClick extends ClickHandler {
    public final LinkController controller;

    public PhoneNextClick(LinkController controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View view) {
        PhoneInputBox phoneBox = this.controller.phoneInputBox;
        if (phoneBox == null)
            return;
        String phoneNum = phoneBox.input.getText();
        if (TextUtils.isEmpty(phoneNum)) {
            String toastMsg = this.controller.activity.getString(R.string.mobile_link__error_phone_null);
            ToastHelper.show(this.controller.activity, toastMsg);
            return;
        }
        // The number read above is not passed on; submitPhone receives only the controller.
        LinkController.submitPhone(this.controller);
    }
}
