/*
 * Hands the two owned-cards dialogs their presenters when they ask SyncOwnedCardsHelper's
 * provider: the identity dialog gets a plain SyncOwnedCardsAuthPresenter, while the confirm
 * dialog's presenter comes from the function given at construction. A flow can set its own
 * confirmation logic this way without changing either dialog.
 */
package com.netease.epay.sdk.base_card.biz;

import com.netease.epay.sdk.base_card.presenter.SyncOwnedCardsAuthPresenter;
import com.netease.epay.sdk.base_card.presenter.SyncOwnedCardsConfirmPresenter;
import com.netease.epay.sdk.base_card.ui.SyncOwnedCardsAuthDialogFragment;
import com.netease.epay.sdk.base_card.ui.SyncOwnedCardsConfirmDialogFragment;

import java.util.function.Function;

/**
 * The presenters a flow gives the "bind owned cards" dialogs: the common identity check, and its own confirmation.
 */
public class ConfirmPresenterProvider implements SyncOwnedCardsHelper.IPresenterProvider {
    /**
     * Applied to the confirm dialog each time that dialog creates its view.
     */
    private final Function<SyncOwnedCardsConfirmDialogFragment, SyncOwnedCardsConfirmPresenter> confirm;

    public ConfirmPresenterProvider(Function<SyncOwnedCardsConfirmDialogFragment, SyncOwnedCardsConfirmPresenter> confirm) {
        this.confirm = confirm;
    }

    @Override
    public SyncOwnedCardsAuthPresenter getPresenter(SyncOwnedCardsAuthDialogFragment fragment) {
        return new SyncOwnedCardsAuthPresenter(fragment);
    }

    @Override
    public SyncOwnedCardsConfirmPresenter getPresenter(SyncOwnedCardsConfirmDialogFragment fragment) {
        return confirm.apply(fragment);
    }
}
