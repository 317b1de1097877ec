package com.netease.ntunisdk.aas.wigdet;

/**
 * The layout and view ids of a two-button alert dialog.
 */
interface DialogResourceIds {
    int getLayoutId();

    int getAlertTitleId();

    int getAlertMessageId();

    int getConfirmButtonId();

    int getCancelButtonId();

    int getDividerId();
}
