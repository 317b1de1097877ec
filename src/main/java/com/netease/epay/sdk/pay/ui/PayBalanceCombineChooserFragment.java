/*
 * Shows the cards that can pay together with the balance as a dialog. The picked card's quickPayId
 * goes into PayData.combineQuickPayId, apart from the main way to pay, and PayingActivity then
 * rebuilds its verification page.
 */
package com.netease.epay.sdk.pay.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.PayData;

import java.util.List;

/**
 * Picks the card that pays together with the balance.
 */
public class PayBalanceCombineChooserFragment extends SdkFragment {
    public static void showPayBalanceCombineFragment(FragmentActivity activity) {
        LogicUtil.showFragmentInActivity(new PayBalanceCombineChooserFragment(), activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        List<Card> cards = PayData.combineCardInfos;
        // An empty list gives a dialog with its title and no rows.
        String[] titles = new String[cards.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = cards.get(i).getTitle();
        }
        return new AlertDialog.Builder(requireContext()).setTitle("选择组合付款的银行卡").setItems(titles, (dialog, which) -> {
            // Rows follow the list order, so tapping row 0 stores the first card's quickPayId.
            PayData.combineQuickPayId = cards.get(which).quickPayId;
            if (getActivity() instanceof PayingActivity) {
                ((PayingActivity) getActivity()).gotoCurrentPayFragment();
            }
        }).create();
    }
}
