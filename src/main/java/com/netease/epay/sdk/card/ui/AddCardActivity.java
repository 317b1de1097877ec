package com.netease.epay.sdk.card.ui;

import android.os.Bundle;

import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;

/**
 * The add-card flow's activity: its first page is the card number page.
 */
public class AddCardActivity extends FragmentLayoutActivity {
    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            setContentFragment(new OnlyAddCard1Fragment());
        }
    }

    /** Opened again to re-sign a card. */
    public boolean isReEnter() {
        return getIntent().getBooleanExtra("reEnter", false);
    }
}
