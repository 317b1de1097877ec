/*
 * Runs the first add-card step when a card is re-signed during payment. The constructor takes that
 * card from PayData.nowPayChooser, or from the combined card when a balance combine payment is
 * selected. The card then drives the overrides: nextClick rejects numbers that do not end in its
 * tail, and complete cards skip the card bin query and prefill their quick pay id. afterInitView
 * shows the card's bank and phone, first loading identity info when none is cached.
 */
package com.netease.epay.sdk.pay.ui.card;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IdentityData;
import com.netease.epay.sdk.base.model.SupportBanks;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_card.ui.AddCard1Fragment;
import com.netease.epay.sdk.card.presenter.AddCardFirstPresenter;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.dhxy.R;

import org.json.JSONObject;

/**
 * 支付场景补卡：展示之前保存的卡信息，用户输入的卡号须以该卡尾号结尾才能进行下一步。
 */
public class ReSignCardFirstPresenter extends AddCardFirstPresenter {
    /**
     * Kept separately from the base presenter so this class can call AddCard1Fragment methods such
     * as setReSignCard and setButtonEnable.
     */
    private AddCard1Fragment host;
    /**
     * May stay null; every override that reads it then falls back to the base behaviour.
     */
    private Card reSignCard;

    public ReSignCardFirstPresenter(AddCard1Fragment host) {
        super(host);
        this.host = host;
        if (PayData.nowPayChooser instanceof Card) {
            reSignCard = (Card) PayData.nowPayChooser;
        } else if (PayData.selectBalanceCombinePay() || PayData.selectWalletBalanceCombinePay()) {
            reSignCard = PayData.getCombineCardInfo();
        }
    }

    @Override
    protected String getCertNo() {
        if (host == null || host.getActivity() == null) {
            return super.getCertNo();
        }
        if (!(host.getActivity() instanceof CardPayActivity)) {
            return super.getCertNo();
        }
        CardPayActivity actv = (CardPayActivity) host.getActivity();

        if (!actv.isReEnter()) {//不是补卡
            return super.getCertNo();
        }

        if (isIdentified()) {//补卡，已补录身份信息
            return super.getCertNo();
        }

        if (BaseData.queryIdentityInfo == null) {//补卡，未补录身份信息
            return super.getCertNo();
        }

        return BaseData.queryIdentityInfo.maskedCertNo;
    }

    @Override
    public boolean isSameIdentityReSignCard() {
        return reSignCard != null && reSignCard.isSameIdentityCard();
    }

    @Override
    protected JSONObject makeQueryCardInfoRequest(String cardNo) {
        JSONObject params = super.makeQueryCardInfoRequest(cardNo);
        if (reSignCard != null && reSignCard.cardComplete()) {
            LogicUtil.jsonPut(params, "prefillQuickPayId", reSignCard.getBankQuickPayId());//quickPayId
        }
        return params;
    }

    @Override
    public void nextClick(String cardNo) {
        String tail = reSignCard != null ? reSignCard.cardNoTail : null;
        // With tail "6789", a number ending in 6789 passes; one ending in 1234 shows the mismatch
        // message and re-enables the button for another try.
        if (tail != null && !cardNo.endsWith(tail)) {//判断用户输入的卡号是否以tail结尾，如否则是输入了另外一张卡号，需要提示不匹配
            if (host != null) {
                if (host.getFragmentManager() != null && !host.getFragmentManager().isDestroyed()) {
                    String msg = host.getString(R.string.epaysdk_resign_card_error_warming, tail);
                    OnlyMessageFragment.getInstance(msg).show(host.getFragmentManager(), "OnlyMessageFragment");
                    host.setButtonEnable(true);
                }
            }
            return;
        }
        super.nextClick(cardNo);
    }

    /**
     * 卡信息完整时直接展示掩码信息，不用验卡bin
     */
    @Override
    public void queryCardBin(String cardNo) {
        // Complete cards already show their masked info, so the bin lookup is skipped.
        if (reSignCard != null && reSignCard.cardComplete()) {
            return;
        }
        super.queryCardBin(cardNo);
    }

    /**
     * Builds the selected bank from the saved card and shows it. When identity is supplemented or
     * matches the card, it fills and shows the card's QuickPay phone; it fetches the phone instead
     * only when prefillMobilePhone is null.
     */
    private void showCardTypeIfReSign() {
        if (reSignCard != null && host != null) {
            selectedCardInfo = new SupportBanks();
            selectedCardInfo.bankId = reSignCard.bankId;
            selectedCardInfo.bankName = reSignCard.bankName;
            selectedCardInfo.cardType = reSignCard.cardType;
            showCardInfo();

            boolean sameIdentity = reSignCard != null && reSignCard.isSameIdentityCard();

            if (this.isIdentified() || sameIdentity) {//已补录身份信息或同一身份证
                if (prefillMobilePhone != null && reSignCard != null) {
                    prefillMobilePhone.mobilePhone = reSignCard.getMobilePhone();
                    prefillMobilePhone.phoneType = "QuickPay";
                    prefillMobilePhone.quickPayId = reSignCard.getBankQuickPayId();
                    host.showPrefillMobilePhone(prefillMobilePhone.mobilePhone);
                    return;
                }
                getPrefillMobilePhone();
            }
        }
    }

    @Override
    protected void afterInitView() {
        super.afterInitView();
        if (reSignCard != null) {
            host.setReSignCard(reSignCard.cardNoTail, reSignCard.cardComplete());
            // Identity is fetched only when none is cached; success and failure both continue to
            // showCardTypeIfReSign, so the card is shown either way.
            if (BaseData.identityInfo == null) {
                HttpClient.startRequest("get_identity_info.htm",
                        new JsonBuilder().addBizType().build(),
                        false, actv, new NetCallback<IdentityData>() {
                            @Override
                            public void success(FragmentActivity activity, IdentityData response) {
                                //更新身份信息
                                if (response != null && response.identityInfo != null) {
                                    BaseData.identityInfo = response.identityInfo;
                                }
                                showCardTypeIfReSign();
                            }

                            @Override
                            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse ntr) {
                                showCardTypeIfReSign();
                            }
                        });
            } else {
                showCardTypeIfReSign();
            }
        }
    }
}
