package com.netease.epay.sdk.base.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

/**
 * A message with one button; the button hands the code and message to the callback.
 */
public class OnlyMessageFragment extends SdkFragment {
    public interface IOnlyMessageCallback {
        void callback(String code, String msg);
    }

    private IOnlyMessageCallback callback;

    public static OnlyMessageFragment getInstance(String code, String msg, IOnlyMessageCallback callback) {
        OnlyMessageFragment fragment = new OnlyMessageFragment();
        Bundle args = new Bundle();
        args.putString("code", code);
        args.putString("msg", msg);
        fragment.setArguments(args);
        fragment.callback = callback;
        return fragment;
    }

    public static OnlyMessageFragment getInstance(String msg) {
        return getInstance(null, msg, null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String code = requireArguments().getString("code");
        String msg = requireArguments().getString("msg");
        // The fragment's flag rules its dialog: back does not close it without an answer.
        setCancelable(false);
        return new AlertDialog.Builder(requireContext()).setMessage(msg).setCancelable(false)
                .setPositiveButton("确定", (dialog, which) -> {
                    if (callback != null) {
                        callback.callback(code, msg);
                    }
                }).create();
    }
}
