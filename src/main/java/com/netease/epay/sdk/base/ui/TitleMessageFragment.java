/*
 * Builds a message dialog through its Builder, which puts the text in the fragment's arguments and
 * shows it through LogicUtil.showFragmentInActivity.
 */
package com.netease.epay.sdk.base.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.util.LogicUtil;

/**
 * A message with an "I see" button.
 */
public class TitleMessageFragment extends SdkFragment {
    public static class Builder {
        private String msg;

        public Builder setMsg(String msg) {
            this.msg = msg;
            return this;
        }

        public void show(FragmentActivity activity) {
            TitleMessageFragment fragment = new TitleMessageFragment();
            Bundle args = new Bundle();
            args.putString("msg", msg);
            fragment.setArguments(args);
            // As an SdkFragment is a DialogFragment, this adds the dialog over the activity
            // instead of replacing its content.
            LogicUtil.showFragmentInActivity(fragment, activity);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null listener means the button only closes the dialog; back may close it too, as it
        // stays cancelable.
        return new AlertDialog.Builder(requireContext()).setMessage(requireArguments().getString("msg"))
                .setPositiveButton("我知道了", null).create();
    }
}
