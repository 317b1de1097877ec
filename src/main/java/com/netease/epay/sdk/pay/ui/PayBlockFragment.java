/*
 * Shows a dialog that back and outside touches can't dismiss; its only button finishes the payment
 * through LogicUtil.finishPay.
 */
package com.netease.epay.sdk.pay.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;

/**
 * The way to pay can't be verified now: the payment ends.
 */
public class PayBlockFragment extends SdkFragment {
    public static PayBlockFragment getInstance() {
        return new PayBlockFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without this, the user could close the dialog and stay on a page whose way to pay can't
        // be used.
        setCancelable(false);
        return new AlertDialog.Builder(requireContext()).setMessage("当前付款方式暂不可用，请稍后再试")
                .setPositiveButton("关闭", (dialog, which) -> LogicUtil.finishPay()).create();
    }
}
