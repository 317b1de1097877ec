/*
 * Holds the phone field found in a box view; if the view there is of another type, the cast
 * throws.
 */
package com.netease.mobile.link;

import android.view.View;

import com.netease.mobile.link.widget.editor.ExpandEditText;

/** The phone number's field. */
public final class PhoneInputBox {
    public final ExpandEditText input;

    public PhoneInputBox(View box) {
        this.input = (ExpandEditText) box.findViewById(R.id.mobile_link__phone);
    }
}
