/*
 * Drives the card number page: the constructor waits for the fragment's view, queryCardBin finds
 * the bank of a typed number, getPrefillMobilePhone fetches a phone for that bank, and nextClick
 * fetches the card and opens its details page. selectedCardInfo and prefillMobilePhone are shared
 * between these calls, so the bank lookup must answer first for the later requests to send a
 * bankId, and the phone reaches the card only once its query has answered. The protected methods
 * let a subclass change the identity number, the card display and the card info request.
 */
package com.netease.epay.sdk.card.presenter;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.PrefillMobilePhone;
import com.netease.epay.sdk.base.model.SupportBanks;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_card.ui.AddCard1Fragment;
import com.netease.epay.sdk.base_card.ui.CardBankDetailFragment;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

/**
 * The card number page's logic: the bank of a number (query_card_bin.htm), the phone to fill in
 * (query_prefill_mobile_phone.htm) and the card of the number (query_card_info.htm), whose details page comes next.
 */
public class AddCardFirstPresenter {
    private final AddCard1Fragment host;
    protected final FragmentActivity actv;
    protected SupportBanks selectedCardInfo;
    protected PrefillMobilePhone prefillMobilePhone = new PrefillMobilePhone();

    public AddCardFirstPresenter(AddCard1Fragment host) {
        this.host = host;
        this.actv = host.getActivity();
        // Runs afterInitView each time the fragment's view is made, including after it is rebuilt,
        // and skips the null owner LiveData posts when the view is destroyed.
        host.getViewLifecycleOwnerLiveData().observe(host, owner -> {
            if (owner != null) {
                afterInitView();
            }
        });
    }

    /** The page's views are made. */
    protected void afterInitView() {
        String certNo = getCertNo();
        // With the default null nothing is shown; a subclass returning a number fills it in.
        if (certNo != null) {
            host.showCertNo(certNo);
        }
    }

    /** The identity number to fill in; none by default. */
    protected String getCertNo() {
        return null;
    }

    public boolean isIdentified() {
        return BaseData.isRealName();
    }

    public boolean isSameIdentityReSignCard() {
        return false;
    }

    protected void showCardInfo() {
        host.showCardInfo(selectedCardInfo);
    }

    protected void getPrefillMobilePhone() {
        JSONObject params = new JsonBuilder().build();
        // Before any bank lookup has answered, the request goes out without bankId.
        if (selectedCardInfo != null) {
            LogicUtil.jsonPut(params, "bankId", selectedCardInfo.bankId);
        }
        HttpClient.startRequest("query_prefill_mobile_phone.htm", params, false, actv, new NetCallback<PrefillMobilePhone>() {
            @Override
            public void success(FragmentActivity activity, PrefillMobilePhone response) {
                // Kept for nextClick, which copies its mobilePhone onto the card.
                prefillMobilePhone = response;
                host.showPrefillMobilePhone(response.mobilePhone);
            }
        });
    }

    public void queryCardBin(String cardNo) {
        JSONObject params = new JsonBuilder().build();
        // The number is sent only after DigestUtil.aesEncode with BaseData.getBus(), as
        // makeQueryCardInfoRequest also does.
        LogicUtil.jsonPut(params, "cardNo", DigestUtil.aesEncode(cardNo, BaseData.getBus()));
        HttpClient.startRequest("query_card_bin.htm", params, false, actv, new NetCallback<SupportBanks>() {
            @Override
            public void success(FragmentActivity activity, SupportBanks response) {
                // Each answer replaces the bank, so later requests send the bankId of the newest
                // lookup.
                selectedCardInfo = response;
                showCardInfo();
            }
        }, false);
    }

    protected JSONObject makeQueryCardInfoRequest(String cardNo) {
        JSONObject params = new JsonBuilder().addBizType().build();
        LogicUtil.jsonPut(params, "cardNo", DigestUtil.aesEncode(cardNo, BaseData.getBus()));
        if (selectedCardInfo != null) {
            LogicUtil.jsonPut(params, "bankId", selectedCardInfo.bankId);
        }
        return params;
    }

    public void nextClick(String cardNo) {
        HttpClient.startRequest("query_card_info.htm", makeQueryCardInfoRequest(cardNo), false, actv, new NetCallback<Card>() {
            @Override
            public void onResponseArrived() {
                // The next button is re-enabled here rather than in success, which handles only a
                // good card.
                host.setButtonEnable(true);
            }

            @Override
            public void success(FragmentActivity activity, Card card) {
                // Only a non-null prefilled phone replaces the card's own mobilePhone.
                if (prefillMobilePhone != null && prefillMobilePhone.mobilePhone != null) {
                    card.mobilePhone = prefillMobilePhone.mobilePhone;
                }
                // The details page, given the card and the typed number, replaces this one only in
                // a FragmentLayoutActivity such as AddCardActivity; in any other activity nothing
                // opens.
                if (actv instanceof FragmentLayoutActivity) {
                    ((FragmentLayoutActivity) actv).setContentFragment(CardBankDetailFragment.getInstance(card, cardNo));
                }
            }
        });
    }
}
