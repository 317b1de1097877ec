/*
 * Shows the owned-card sync dialogs (authorization, confirmation, card list) on a given activity,
 * and holds a static presenter provider. Each public show method builds its fragment through that
 * fragment's factory method and hands it to one shared helper, which displays it through
 * LogicUtil.showFragmentKeepAll. The provider is stored by injectPresenterProvider and read back
 * by getPresenterProvider, and stays null until it is injected.
 */
package com.netease.epay.sdk.base_card.biz;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.model.QueryIdentityInfo;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_card.presenter.SyncOwnedCardsAuthPresenter;
import com.netease.epay.sdk.base_card.presenter.SyncOwnedCardsConfirmPresenter;
import com.netease.epay.sdk.base_card.ui.OwnedCardsListDialogFragment;
import com.netease.epay.sdk.base_card.ui.SyncOwnedCardsAuthDialogFragment;
import com.netease.epay.sdk.base_card.ui.SyncOwnedCardsConfirmDialogFragment;

public class SyncOwnedCardsHelper {

    /**
     * getPresenter is overloaded by dialog type, so the fragment passed in picks which presenter
     * kind comes back.
     */
    public interface IPresenterProvider {

        SyncOwnedCardsAuthPresenter getPresenter(SyncOwnedCardsAuthDialogFragment cardAuthFragment);

        SyncOwnedCardsConfirmPresenter getPresenter(SyncOwnedCardsConfirmDialogFragment syncOwnedCardsConfirmDialogFragment);
    }

    /**
     * Static, so one provider is shared by every caller until another injection replaces it.
     */
    private static IPresenterProvider presenterProvider;

    public static IPresenterProvider getPresenterProvider() {
        return presenterProvider;
    }

    public static void injectPresenterProvider(IPresenterProvider presenterProvider) {
        SyncOwnedCardsHelper.presenterProvider = presenterProvider;
    }

    private static void showDialogFragment(FragmentActivity activity, Fragment fragment) {
        // Silently does nothing if the activity is null or the fragment is null or not an
        // SdkFragment.
        if (activity != null && fragment != null && fragment instanceof SdkFragment) {
            // The tag is the class's simple name, so the auth dialog is tagged
            // "SyncOwnedCardsAuthDialogFragment".
            LogicUtil.showFragmentKeepAll((SdkFragment) fragment, fragment.getClass().getSimpleName(), activity);
        }
    }

    public static void showSyncOwnedCardsAuthDialog(FragmentActivity activity, QueryIdentityInfo queryIdentityInfo) {
        showDialogFragment(activity, SyncOwnedCardsAuthDialogFragment.getInstance(queryIdentityInfo));
    }


    public static void showSyncOwnedCardsConfirmDialog(FragmentActivity activity, boolean isAccountExist, String maskMobile,
                                                       String hbDesc, String quickPayDesc) {
        showDialogFragment(activity, SyncOwnedCardsConfirmDialogFragment.newInstance(isAccountExist, maskMobile, hbDesc, quickPayDesc));
    }

    public static void showSyncOwnedCardsListDialog(FragmentActivity activity, String cardName,
                                                    String cardDes, String confirmTxt) {
        showDialogFragment(activity, OwnedCardsListDialogFragment.newInstance(cardName, cardDes, confirmTxt));
    }

}
