/*
 * Shows an invisible spinner that becomes visible only once the delay set at creation has passed,
 * so quick requests show no flash of loading.
 */
package com.netease.epay.sdk.base.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/**
 * The network loading: a spinner that shows once its delay has passed.
 */
public class LoadingFragment extends SdkFragment {
    public static LoadingFragment getInstance(long delayMillis) {
        LoadingFragment fragment = new LoadingFragment();
        Bundle args = new Bundle();
        // The delay lives in the arguments, so a fragment that the system recreates keeps it.
        args.putLong("delay", delayMillis);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ProgressBar spinner = new ProgressBar(inflater.getContext());
        // INVISIBLE keeps the spinner's space in the layout while it is hidden.
        spinner.setVisibility(View.INVISIBLE);
        // The view runs this after the delay: with a delay of 0 it shows at the first chance.
        spinner.postDelayed(() -> spinner.setVisibility(View.VISIBLE), requireArguments().getLong("delay"));
        return spinner;
    }
}
