package com.netease.ntunisdk.aas.wigdet;

import com.netease.ntunisdk.aas.R;

/**
 * Maps each dialog id required by DialogResourceIds to a fixed generated resource constant of this
 * package.
 */
class DialogResources implements DialogResourceIds {

    @Override
    public int getConfirmButtonId() {
        return R.id.noah_game__aas_confirm;
    }

    @Override
    public int getDividerId() {
        return R.id.noah_game__aas_btn_divider;
    }

    @Override
    public int getAlertMessageId() {
        return R.id.noah_game__aas_alert_message;
    }

    @Override
    public int getAlertTitleId() {
        return R.id.noah_game__aas_alert_title;
    }

    @Override
    public int getCancelButtonId() {
        return R.id.noah_game__aas_cancel;
    }

    @Override
    public int getLayoutId() {
        return R.layout.noah_game__aas_dialog;
    }
}
