package com.netease.epay.sdk.pay.ui.card;

import android.os.Bundle;

import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base_card.ui.AddCard1Fragment;
import com.netease.epay.sdk.card.presenter.AddCardFirstPresenter;

/**
 * Adds a card during a payment; opened again (reEnter) it re-signs the card the payment was to use.
 */
public class CardPayActivity extends FragmentLayoutActivity {
    /** The card number page of the pay flow. */
    public static class PayAddCard1Fragment extends AddCard1Fragment {
        @Override
        protected AddCardFirstPresenter createPresenter() {
            return new ReSignCardFirstPresenter(this);
        }
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            setContentFragment(new PayAddCard1Fragment());
        }
    }

    public boolean isReEnter() {
        return getIntent().getBooleanExtra("reEnter", false);
    }
}
