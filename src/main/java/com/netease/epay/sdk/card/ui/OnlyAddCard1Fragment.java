/*
 * Picks the presenter for the add-card flow's card number page: ReSignCardFirstPresenter when the
 * running card flow has a card to re-sign, otherwise AddCardFirstPresenter.
 */
package com.netease.epay.sdk.card.ui;

import android.os.Bundle;

import com.netease.epay.sdk.base_card.ui.AddCard1Fragment;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.presenter.AddCardFirstPresenter;
import com.netease.epay.sdk.card.presenter.ReSignCardFirstPresenter;
import com.netease.epay.sdk.controller.ControllerRouter;

/**
 * The card number page of the add-card flow; it re-signs the flow's card when it has one.
 */
public class OnlyAddCard1Fragment extends AddCard1Fragment {
    public static OnlyAddCard1Fragment getInstance(String bankNo) {
        OnlyAddCard1Fragment fragment = new OnlyAddCard1Fragment();
        Bundle args = new Bundle();
        // The bank number travels as a fragment argument, so it survives the fragment being
        // recreated.
        args.putString("bankNo", bankNo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected AddCardFirstPresenter createPresenter() {
        AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
        // With no running card flow the page falls back to plain adding.
        return controller != null && controller.reSignCard != null ? new ReSignCardFirstPresenter(this) : new AddCardFirstPresenter(this);
    }
}
