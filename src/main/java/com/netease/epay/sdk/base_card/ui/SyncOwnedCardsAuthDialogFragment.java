/*
 * Asks the user to confirm the masked name and certificate number passed in, or to close. The
 * presenter comes from SyncOwnedCardsHelper's provider when one is set, else the default one. It
 * records the dialog's entry and the close tap, and its confirmAuth handles the confirm tap, which
 * leaves the dialog open.
 */
package com.netease.epay.sdk.base_card.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.netease.epay.sdk.base.model.QueryIdentityInfo;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base_card.biz.SyncOwnedCardsHelper;
import com.netease.epay.sdk.base_card.model.SyncOwnedCardsAuthIdentityInfo;
import com.netease.epay.sdk.base_card.presenter.SyncOwnedCardsAuthPresenter;

/**
 * Asks the user whether the masked identity is theirs, so that the cards of that identity may be shown.
 */
public class SyncOwnedCardsAuthDialogFragment extends SdkFragment {
    private SyncOwnedCardsAuthPresenter presenter;

    public static SyncOwnedCardsAuthDialogFragment getInstance(QueryIdentityInfo info) {
        SyncOwnedCardsAuthDialogFragment fragment = new SyncOwnedCardsAuthDialogFragment();
        Bundle args = new Bundle();
        // Stored as JSON of the QueryIdentityInfo and read back as SyncOwnedCardsAuthIdentityInfo,
        // so only fields whose JSON names match that class carry over.
        args.putString("identity_json", SdkGson.getGson().toJson(info));
        fragment.setArguments(args);
        return fragment;
    }

    public SyncOwnedCardsAuthIdentityInfo getIdentityInfoFromArgs() {
        return getArguments() == null ? null
                : SdkGson.toObject(getArguments().getString("identity_json"), SyncOwnedCardsAuthIdentityInfo.class);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SyncOwnedCardsHelper.IPresenterProvider provider = SyncOwnedCardsHelper.getPresenterProvider();
        // Created before trackEnter and before the buttons, which both use it.
        presenter = provider == null ? new SyncOwnedCardsAuthPresenter(this) : provider.getPresenter(this);
        presenter.trackEnter();
        SyncOwnedCardsAuthIdentityInfo info = getIdentityInfoFromArgs();
        // With no arguments the message shows an empty identity instead of failing.
        String identity = info == null ? "" : info.maskedTrueName + " " + info.maskedCertNo;
        AlertDialog dialog = new AlertDialog.Builder(requireContext()).setTitle("查看本人名下银行卡")
                .setMessage("确认以下身份为本人：" + identity)
                .setNegativeButton("关闭", (d, which) -> presenter.trackCloseClickEvent())
                .setPositiveButton("确认", null).create();
        // the dialog stays while the cards load; the presenter closes it
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(v -> presenter.confirmAuth()));
        return dialog;
    }
}
