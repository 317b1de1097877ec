/*
 * Supplies the fixed resource ids a tip dialog is built from, so the theme, the titled alert
 * layout and the view ids inside it change together.
 */
package com.netease.mpay.aas.origin.wigdet;

import com.netease.mpay.R;

/**
 * The anti-addiction tip dialog: the alert layout with a title in the anti-addiction dialog theme.
 */
public class AlertDialogResources implements DialogLayout {
    @Override
    public int getThemeId() {
        return R.style.NeteaseMpay_AntiAddiction_Dialog;
    }

    @Override
    public int getLayoutId() {
        // Each view id returned below must exist in this layout, or looking it up finds no view.
        return R.layout.netease_mpay__login_alert_dialog_with_title;
    }

    @Override
    public int getTitleViewId() {
        return R.id.netease_mpay__alert_title;
    }

    @Override
    public int getMessageViewId() {
        return R.id.netease_mpay__alert_message;
    }

    @Override
    public int getPositiveButtonId() {
        return R.id.netease_mpay__alert_positive;
    }

    @Override
    public int getNegativeButtonId() {
        return R.id.netease_mpay__alert_negative;
    }

    @Override
    public int getButtonDividerId() {
        return R.id.netease_mpay__alert_btn_divider;
    }
}
