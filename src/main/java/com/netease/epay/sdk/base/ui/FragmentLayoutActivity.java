package com.netease.epay.sdk.base.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * An SDK activity whose pages are fragments in its content, one over the other.
 */
public abstract class FragmentLayoutActivity extends SdkActivity {
    public void setContentFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        boolean first = manager.findFragmentById(android.R.id.content) == null;
        androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction()
                .replace(android.R.id.content, fragment);
        if (!first) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    /** Drops the pages shown and shows this one alone. */
    public void clearAndShowFragment(Fragment fragment) {
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitAllowingStateLoss();
    }
}
