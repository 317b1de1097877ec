package com.netease.ntunisdk.unifix.listener;

/** Told whether the dialog's "don't remind" box was checked when a button was pressed. */
public interface CheckBoxListener {
    void onClick(boolean isChecked);
}
