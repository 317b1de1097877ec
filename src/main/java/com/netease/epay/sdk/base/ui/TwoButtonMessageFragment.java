package com.netease.epay.sdk.base.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

/**
 * A message with two buttons: the left one ("取消") and the right one.
 */
public class TwoButtonMessageFragment extends SdkFragment {
    public interface ITwoBtnFragCallback {
        String getMsg();

        String getRight();

        default String getCode() {
            return null;
        }

        void leftClick();

        void rightClick();
    }

    private ITwoBtnFragCallback callback;

    public static TwoButtonMessageFragment getInstance(ITwoBtnFragCallback callback) {
        TwoButtonMessageFragment fragment = new TwoButtonMessageFragment();
        fragment.callback = callback;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Restored by the system without its callback, it has nothing to answer its buttons with: it closes.
        if (callback == null) {
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }
        // The fragment's flag rules its dialog: back does not close it without an answer.
        setCancelable(false);
        return new AlertDialog.Builder(requireContext()).setMessage(callback.getMsg()).setCancelable(false)
                .setNegativeButton("取消", (dialog, which) -> callback.leftClick())
                .setPositiveButton(callback.getRight(), (dialog, which) -> callback.rightClick()).create();
    }
}
