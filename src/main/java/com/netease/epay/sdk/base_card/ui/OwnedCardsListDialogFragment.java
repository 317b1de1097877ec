/*
 * Shows one card's name and description in an alert dialog built from the values newInstance
 * stores, with a single button that closes it.
 */
package com.netease.epay.sdk.base_card.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.netease.epay.sdk.base.ui.SdkFragment;

/**
 * Lists a card of the user's identity with its description; the button closes it.
 */
public class OwnedCardsListDialogFragment extends SdkFragment {
    /**
     * The values go through the arguments bundle, so onCreateDialog can read them again if the
     * fragment is recreated.
     */
    public static OwnedCardsListDialogFragment newInstance(String cardName, String cardDes, String confirmTxt) {
        OwnedCardsListDialogFragment fragment = new OwnedCardsListDialogFragment();
        Bundle args = new Bundle();
        args.putString("cardName", cardName);
        args.putString("cardDes", cardDes);
        args.putString("confirmTxt", confirmTxt);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // A null listener on the positive button means a tap only dismisses the dialog.
        return new AlertDialog.Builder(requireContext()).setTitle(args.getString("cardName"))
                .setMessage(args.getString("cardDes")).setPositiveButton(args.getString("confirmTxt"), null).create();
    }
}
