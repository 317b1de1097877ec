package com.netease.epay.sdk.pay.biz;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;

import java.util.Arrays;
import java.util.List;

/**
 * A payment over the card's or the account's limit: the user is told, and picks another way to pay.
 */
public class EpayQuotaDealer {
    private static final List<String> QUOTA_CODES = Arrays.asList("016101", "016102");

    public boolean deal(NewBaseResponse response, FragmentActivity activity) {
        if (!QUOTA_CODES.contains(response.retcode)) {
            return false;
        }
        LogicUtil.showFragmentInActivity(OnlyMessageFragment.getInstance(response.retcode, response.retdesc, null), activity);
        return true;
    }
}
