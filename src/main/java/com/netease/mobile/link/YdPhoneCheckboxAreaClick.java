/*
 * Toggles the given protocol checkbox when the area around it is tapped, so the whole area acts
 * like the box.
 */
package com.netease.mobile.link;

import android.view.View;
import android.widget.ToggleButton;

/** A tap around the protocol's checkbox ticks it. */
public final class YdPhoneCheckboxAreaClick implements View.OnClickListener {
    private final ToggleButton checkBox;

    public YdPhoneCheckboxAreaClick(ToggleButton checkBox) {
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View view) {
        checkBox.toggle();
    }
}
