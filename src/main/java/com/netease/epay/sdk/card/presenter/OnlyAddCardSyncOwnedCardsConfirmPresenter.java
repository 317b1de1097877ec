/*
 * Drives the confirm dialog that binds a card the user already owns, within the add-card-only
 * flow. sendSms posts send_sign_authcode.htm with the card's bank, phone and prefill ids plus
 * masked card and identity details. onConfirmClick first lets mustSetPwdPresenter take over for
 * password setup; otherwise addCardPay posts sign.htm built from getSignCardParams. Sign failures
 * for invalid auth codes, redirects and retcode 017202 are handled here. The "card" controller
 * from ControllerRouter supplies the uuid and receives the card chosen for re-signing.
 */
package com.netease.epay.sdk.card.presenter;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.model.SignCardData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.RedirectHandler;
import com.netease.epay.sdk.base_card.biz.AddCardLogic;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.model.SyncOwnedCardsAuthIdentityInfo;
import com.netease.epay.sdk.base_card.presenter.SyncOwnedCardsConfirmPresenter;
import com.netease.epay.sdk.base_card.ui.SyncOwnedCardsConfirmDialogFragment;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.dhxy.R;
import com.netease.epay.sdk.card.ui.AddCardActivity;
import com.netease.epay.sdk.card.ui.OnlyAddCard1Fragment;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.ui.card.AddCardMustSetPwdPresenter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OnlyAddCardSyncOwnedCardsConfirmPresenter extends SyncOwnedCardsConfirmPresenter {

    /**
     * The base password step runs first, then addCardPay signs the card, so signing can resume
     * from the password presenter after onConfirmClick stopped early.
     */
    private AddCardMustSetPwdPresenter mustSetPwdPresenter = new AddCardMustSetPwdPresenter() {
        @Override
        protected void addCardNextStep() {
            super.addCardNextStep();
            addCardPay();
        }

        @Override
        public Map<String, String> getTrackData() {
            Map<String, String> map = new HashMap<>();
            map.put("bizType", CoreData.biz.getBindCardEpayBizType());
            map.put("bindType", "recommendExistBind");
            SupportAddBank bank = getCurrentBankCard();
            if (bank != null) {
                map.put("bankId", bank.bankId);
            }
            return map;
        }
    };


    public OnlyAddCardSyncOwnedCardsConfirmPresenter(SyncOwnedCardsConfirmDialogFragment host) {
        super(host);
    }

    @Override
    protected JSONObject getSignCardParams(String quickPayId) {
        JSONObject jsonObject = AddOrVerifyCardController.getJsonForCard().build();
        LogicUtil.jsonPut(jsonObject, "quickPayId", quickPayId);
        LogicUtil.jsonPut(jsonObject, "authCode", getInputSmsCode());
        addBindCardScene(jsonObject);

        AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
        if (controller != null && !TextUtils.isEmpty(controller.uuid)) {
            LogicUtil.jsonPut(jsonObject, "uuid", controller.uuid);
        }
        return jsonObject;
    }

    @Override
    public boolean shouldShowOrderAmount() {
        return false;
    }

    @Override
    public String getBtnText() {
        return "同意协议并添卡";
    }

    @Override
    public void sendSms() {
        super.sendSms();
        SupportAddBank bank = getCurrentBankCard();
        if (bank == null) {
            return;
        }
        if (host == null) {
            return;
        }
        if (host.getActivity() == null) {
            return;
        }

        FragmentActivity activity = host.getActivity();
        // setedShortPwd is always sent as true here. The prefill ids tie the code request to the
        // existing card rather than to a newly typed one.
        JSONObject jsonObject = AddOrVerifyCardController.getJsonForCard().build();
        addBindCardScene(jsonObject);
        LogicUtil.jsonPut(jsonObject, "bankId", bank.bankId);
        LogicUtil.jsonPut(jsonObject, "mobilePhone", bank.mobilePhone);
        LogicUtil.jsonPut(jsonObject, "phoneType", "QuickPay");
        LogicUtil.jsonPut(jsonObject, "prefillQuickPayId", bank.quickPayId);
        LogicUtil.jsonPut(jsonObject, "prefillCoreAccountId", bank.coreAccountId);
        LogicUtil.jsonPut(jsonObject, "setedShortPwd", true);

        // Only masked values go into the verification map. For example, a card tail of 1234
        // becomes "**** **** **** 1234". certNo is added only once identityInfo has been loaded.
        Map<String, String> cardVerificationMsg = new HashMap<>();
        cardVerificationMsg.put("cardNo", "**** **** **** " + bank.cardNoTail);
        cardVerificationMsg.put("mobilePhone", bank.mobilePhone);
        SyncOwnedCardsAuthIdentityInfo identityInfo = this.identityInfo;
        if (identityInfo != null) {
            cardVerificationMsg.put("certNo", identityInfo.maskedCertNo);
        }

        LogicUtil.encryptSignParams(jsonObject, cardVerificationMsg);
        // The response is delivered to smsResponseListener, inherited from the base presenter.
        HttpClient.startRequest("send_sign_authcode.htm", jsonObject, false, activity, smsResponseListener);

    }

    @Override
    public void onConfirmClick() {
        super.onConfirmClick();
        if (host == null) {
            return;
        }
        if (host.getActivity() == null) {
            return;
        }
        FragmentActivity activity = host.getActivity();
        if (mustSetPwdPresenter.preSignCard(activity)) {
            return;
        }
        addCardPay();
    }


    /**
     * Posts sign.htm with the sign params, the add-card info and the bind scene. It does nothing
     * when the host is detached. The callback below decides how each failure and the success are
     * handled.
     */
    private void addCardPay() {
        if (host == null) {
            return;
        }
        if (host.getActivity() == null) {
            return;
        }
        FragmentActivity activity = host.getActivity();
        JSONObject jsonObject = getSignCardParams(getQuickPayId());
        addAddCardInfo(jsonObject, addCardInfo);
        addBindCardScene(jsonObject);

        HttpClient.startRequest("sign.htm", jsonObject, false, activity, new NetCallback<SignCardData>() {
            @Override
            public void onUnhandledFail(final FragmentActivity activity, final NewBaseResponse response) {
                if (AddCardLogic.isAuthCodeInvalid(response.retcode)) {
                    TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                        @Override
                        public String getMsg() {
                            return response.retdesc;
                        }

                        @Override
                        public String getRight() {
                            return activity.getString(R.string.epaysdk_reacquire);
                        }

                        @Override
                        public void leftClick() {
                            AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
                            if (controller != null) {
                                controller.start(activity);
                                activity.finish();
                            }
                        }

                        @Override
                        public void rightClick() {

                        }
                    }).show(activity.getSupportFragmentManager(), TwoButtonMessageFragment.class.getSimpleName());
                } else {
                    super.onUnhandledFail(activity, response);
                }
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                if (AddCardLogic.isAuthCodeInvalid(response.retcode)) {
                    handleInvalidateAuthCode(activity, response);
                    return true;
                }
                if (activity instanceof RedirectHandler) {
                    RedirectHandler redirectHandler = (RedirectHandler) activity;
                    if (redirectHandler.isRedirectOccur(response.retcode)) {
                        redirectHandler.handleRedirect(response.retcode, response.retdesc);
                        return true;
                    }
                }

                restSmsBtnColdTime(response.flagAuthCodeEffective);
                clearSmsInput();

                if ("017202".equals(response.retcode) && activity instanceof FragmentLayoutActivity) {
                    FragmentLayoutActivity layoutActivity = (FragmentLayoutActivity) activity;
                    layoutActivity.clearAndShowFragment(new OnlyAddCard1Fragment());
                    return true;
                }
                return super.parseFailureBySelf(response);
            }

            @Override
            public void success(FragmentActivity activity, SignCardData result) {
                onSignCardSuccess(result);
                NewBaseResponse response = new NewBaseResponse<>("000000", null);
                response.result = result;
                if (mustSetPwdPresenter != null) {
                    mustSetPwdPresenter.justTrySetPassword(activity, response);
                }
            }
        });
    }

    @Override
    public void onReSignCardClick() {
        super.onReSignCardClick();
        if (host == null) {
            return;
        }
        if (host.getActivity() == null) {
            return;
        }
        SupportAddBank bankCard = getCurrentBankCard();
        if (bankCard == null) {
            return;
        }


        AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
        if (controller != null && host.getContext() instanceof AddCardActivity) {
            controller.recommendReSignCard = bankCard.getRecommendCard();
            controller.reEnterToReSign(host.getContext());
        }
    }

    @Override
    protected void onSignCardSuccess(SignCardData data) {
        super.onSignCardSuccess(data);
        if (data != null && data.cardInfo != null) {
            if (host != null && host.getActivity() != null) {
                notifyCardSigned(data, host.getActivity());
            }
        }
    }
}
