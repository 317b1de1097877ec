/*
 * Runs the first add-card step when an existing card is being re-signed. The card comes from the
 * constructor or from the controller's reSignCard. After the view is set up, the host shows the
 * card's tail, and identity info is fetched if it is not already cached. showCardTypeIfReSign then
 * presets the bank, card type and phone. nextClick rejects numbers whose ending differs from the
 * card's tail. For a complete stored card number, card-bin lookup is skipped and card queries
 * carry the card's quick-pay id.
 */
package com.netease.epay.sdk.card.presenter;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IdentityData;
import com.netease.epay.sdk.base.model.IdentityInfo;
import com.netease.epay.sdk.base.model.PrefillMobilePhone;
import com.netease.epay.sdk.base.model.QueryIdentityInfo;
import com.netease.epay.sdk.base.model.SupportBanks;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_card.ui.AddCard1Fragment;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.dhxy.R;
import com.netease.epay.sdk.card.ui.AddCardActivity;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;

public class ReSignCardFirstPresenter extends AddCardFirstPresenter {
    /**
     * The host is kept here with its concrete type because setReSignCard and
     * showPrefillMobilePhone are called on it.
     */
    private AddCard1Fragment host;
    private Card reSignCard;

    public ReSignCardFirstPresenter(AddCard1Fragment host, Card reSignCard) {
        super(host);
        this.host = host;
        this.reSignCard = reSignCard;
    }

    /**
     * If the "card" controller is missing, reSignCard stays null and the presenter behaves like a
     * plain first step.
     */
    public ReSignCardFirstPresenter(AddCard1Fragment host) {
        super(host);
        this.host = host;
        AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
        if (controller != null) {
            this.reSignCard = controller.reSignCard;
        }
    }

    @Override
    protected void afterInitView() {
        super.afterInitView();
        //重新签约
        if (reSignCard != null) {
            host.setReSignCard(reSignCard.cardNoTail, reSignCard.cardComplete());
            if (BaseData.identityInfo != null) {
                showCardTypeIfReSign();
            } else {
                // showCardTypeIfReSign runs on both success and unhandled failure, so the card is
                // shown either way. BaseData.identityInfo is replaced only when the response
                // actually carries one.
                HttpClient.startRequest("get_identity_info.htm", AddOrVerifyCardController.getJsonObjForCard(), false, actv, new NetCallback<IdentityData>() {
                    @Override
                    public void success(FragmentActivity activity, IdentityData data) {
                        if (data != null) {
                            IdentityInfo tempIdentityInfo = data.identityInfo;
                            if (tempIdentityInfo != null) {
                                BaseData.identityInfo = tempIdentityInfo;
                            }
                        }
                        showCardTypeIfReSign();
                    }

                    @Override
                    public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                        showCardTypeIfReSign();
                    }
                });
            }

        }
    }

    @Override
    protected String getCertNo() {
        if (host != null && host.getActivity() != null) {
            FragmentActivity activity = host.getActivity();
            if (activity instanceof AddCardActivity) {
                if (!((AddCardActivity) activity).isReEnter()) {
                    return null;
                }
                if (!isSameIdentityReSignCard()) { //不一致则清空身份证
                    return null;
                }
                if (isIdentified()) { //已经实名就不用显示了
                    return null;
                }
                if (BaseData.queryIdentityInfo != null) {
                    return BaseData.queryIdentityInfo.maskedCertNo;
                }
                return null;
            }
            return null;
        }
        return null;
    }

    /**
     * Builds the selected bank from the stored card so no card-bin lookup is needed. The phone is
     * prefilled only when the user is identified or the identity matches. An existing
     * prefillMobilePhone is overwritten with the card's own phone and quick-pay id, marked
     * "QuickPay". Otherwise the phone is requested through getPrefillMobilePhone.
     */
    private void showCardTypeIfReSign() {
        if (reSignCard != null && host != null) {
            selectedCardInfo = new SupportBanks();
            selectedCardInfo.bankId = reSignCard.bankId;
            selectedCardInfo.bankName = reSignCard.bankName;
            selectedCardInfo.cardType = reSignCard.cardType;
            showCardInfo();

            if (isIdentified() || isSameIdentityReSignCard()) {
                // 已经实名或者就是同一个身份重签卡,展示原卡片关联的手机号
                // 选定卡种以后得将prefillMobilePhone置为该卡片关联的手机号
                if (prefillMobilePhone != null && reSignCard != null) {
                    prefillMobilePhone.mobilePhone = reSignCard.getMobilePhone();
                    prefillMobilePhone.phoneType = "QuickPay";
                    prefillMobilePhone.quickPayId = reSignCard.getBankQuickPayId();
                    host.showPrefillMobilePhone(prefillMobilePhone.mobilePhone);
                } else {
                    getPrefillMobilePhone();
                }
            }
        }
    }

    @Override
    public void nextClick(String cardNo) {
        String reSignCardTail = null;
        if (reSignCard != null) {
            reSignCardTail = reSignCard.cardNoTail;
        }
        if (reSignCardTail != null && !cardNo.endsWith(reSignCardTail)) {
            if (host != null && host.getFragmentManager() != null && !host.getFragmentManager().isDestroyed()) {
                OnlyMessageFragment.getInstance(host.getString(R.string.epaysdk_resign_card_error_warming, reSignCardTail)).show(host.getFragmentManager(), "OnlyMessageFragment");
                host.setButtonEnable(true);
            }
        } else {
            super.nextClick(cardNo);
        }
    }

    @Override
    public void queryCardBin(String cardNo) {
        if (reSignCard != null && reSignCard.cardComplete()) {
            //卡号完整，无需再查卡bin
            return;
        }
        super.queryCardBin(cardNo);
    }

    @Override
    protected JSONObject makeQueryCardInfoRequest(String cardNo) {
        JSONObject jsonObject = super.makeQueryCardInfoRequest(cardNo);
        if (reSignCard != null && reSignCard.cardComplete()) {
            LogicUtil.jsonPut(jsonObject, "prefillQuickPayId", reSignCard.getBankQuickPayId());
        }
        return jsonObject;
    }

    @Override
    public boolean isSameIdentityReSignCard() {
        if (reSignCard == null) {
            return false;
        }
        return reSignCard.isSameIdentityCard();
    }
}
