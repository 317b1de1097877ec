/*
 * Drives the confirm step for binding a bank card the user already owns during payment, then
 * paying with it. The confirm click sends a sign request with the SMS code. On success, the nested
 * password presenter either takes over the flow or continues into addCardPay. addCardPay either
 * calls sign_pay.htm to bind and pay in one request, or closes the screen and opens the paying
 * screen with the new card's quick pay id. signCardData is stored only by onSignCardSuccess, so
 * addCardPay and signPay depend on a prior successful sign. Coupon recheck fills the selected
 * card's proposalCoupon, which addPromotionInfo turns into promotion, voucher or hongbao ids for
 * the SMS and pay requests.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.model.SignCardData;
import com.netease.epay.sdk.base.model.SupportCouponInfo;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.RedirectHandler;
import com.netease.epay.sdk.base_card.biz.AddCardLogic;
import com.netease.epay.sdk.base_card.model.GetDeductionByBankMsg;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.presenter.SyncOwnedCardsConfirmPresenter;
import com.netease.epay.sdk.base_card.ui.SyncOwnedCardsConfirmDialogFragment;
import com.netease.epay.sdk.base_pay.PayCrossModuleData;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.PayingResponse;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayCallback;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.biz.EpayQuotaDealer;
import com.netease.epay.sdk.pay.biz.SendRiskPrePay;
import com.netease.epay.sdk.pay.ui.PayingActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支付场景绑定已有银行卡，勾选同意协议，点击确定同意协议并立即付款
 */
public class PaySyncOwnedCardsConfirmPresenter extends SyncOwnedCardsConfirmPresenter {
    /**
     * Sign response saved by onSignCardSuccess only when it has cardInfo; addCardPay returns while
     * this is null, and signPay reads its cardInfo and verifyToken.
     */
    private SignCardData signCardData;
    /**
     * Becomes true once any body of the deduction query arrives, so shouldRecheckCoupon allows at
     * most one recheck per presenter.
     */
    protected boolean couponRechecked = false;
    /**
     * Copied from the current card in addCardPay, which runs only after a sign success; while
     * true, an invalid auth code on signing uses the default failure handling instead of
     * handleInvalidateAuthCode.
     */
    private boolean signAndPay;
    private final AddCardMustSetPwdPresenter mustSetPwdPresenter;

    public PaySyncOwnedCardsConfirmPresenter(SyncOwnedCardsConfirmDialogFragment host) {
        super(host);

        // Variant that never asks for a payment password; both the post-password callback and the
        // normal next step end in addCardPay.
        mustSetPwdPresenter = new AddCardMustSetPwdPresenter() {
            @Override
            protected boolean isNeedSetPwd() {
                // 不弹出设置支付密码弹窗
                return false;
            }

            @Override
            protected void afterSetPwd(ControllerResult controllerResult) {
                // On failure, the pay controller gets the newly signed card's quick pay id,
                // screens above an existing CardPayActivity are dropped, and the paying screen
                // opens so payment can continue there.
                if (controllerResult.isSuccess) {
                    // setPayPwd success
                    addCardPay();
                } else {
                    PayController controller = (PayController) ControllerRouter.getController("pay");
                    if (controller != null && signCardData != null && signCardData.cardInfo != null) {
                        controller.quickPayId = signCardData.cardInfo.getBankQuickPayId();
                    }
                    if (FrameworkActivityManager.getInstance().isExistTargetClass(CardPayActivity.class)) {
                        FrameworkActivityManager.getInstance().popAndFinishAboveTargetClass(CardPayActivity.class);
                    }
                    if (host != null && host.getActivity() != null) {
                        PayingActivity.startActivity(host.getActivity());
                    }
                }
            }

            @Override
            protected void addCardNextStep() {
                // The base next step runs first; addCardPay then decides between paying directly
                // and returning to the paying screen.
                super.addCardNextStep();
                addCardPay();
            }
        };
    }

    /**
     * Posts sign.htm with getSignCardParams; success goes to onSignCardSuccess, and failures go to
     * the redirect, invalid-code or default handling below.
     */
    protected void signCard(String quickPayId) {
        if (host == null || host.getActivity() == null) {
            return;
        }

        FragmentActivity activity = host.getActivity();

        HttpClient.startRequest("sign.htm", getSignCardParams(quickPayId), false, activity, new NetCallback<SignCardData>() {
            @Override
            public void success(FragmentActivity activity, SignCardData response) {
                onSignCardSuccess(response);
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                // Invalid-code failures are tracked as a suggested action and handled locally only
                // when not in sign-and-pay mode.
                if (AddCardLogic.isAuthCodeInvalid(response.retcode) && !signAndPay) {
                    DATrackUtil.trackSuggestActionOccur("triggerSuggestAction", response.retcode, response.retdesc);
                    handleInvalidateAuthCode(activity, response);
                } else {
                    super.onUnhandledFail(activity, response);
                }
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse newBaseResponse) {
                // When the hosting activity handles redirects and reports one for this code, the
                // failure is consumed and not shown by default handling.
                if (activity instanceof RedirectHandler) {
                    RedirectHandler redirectHandler = (RedirectHandler) activity;
                    if (redirectHandler.isRedirectOccur(newBaseResponse.retcode)) {
                        redirectHandler.handleRedirect(newBaseResponse.retcode, newBaseResponse.retdesc);
                        return true;
                    }
                }
                return super.parseFailureBySelf(newBaseResponse);
            }
        });

    }

    @Override
    protected JSONObject getSignCardParams(String quickPayId) {
        // Besides building the body, this uploads risk data for the "pay_bind" scene whenever an
        // activity is available, so each sign request triggers one upload.
        JSONObject params = new JsonBuilder().build();
        LogicUtil.jsonPut(params, "bizType", "order");//"bizType"
        LogicUtil.jsonPut(params, "authCode", getInputSmsCode());//验证码
        LogicUtil.jsonPut(params, "quickPayId", quickPayId);//quickpayid
        LogicUtil.jsonPut(params, "payAdditionalInfo", BaseData.payAdditionalInfo);//"payAdditionalInfo"
        LogicUtil.jsonPut(params, "signPay", true);
        PayController.addPasswordFreePayInfo(params);//免密
        addAddCardInfo(params, addCardInfo);//添加实名走认证逻辑
        addBindCardScene(params);
        LogicUtil.jsonPut(params, "invokeByH5", BaseData.invokeByH5);

        if (host != null && host.getActivity() != null) {
            FragmentActivity activity = host.getActivity();
            LogicUtil.jsonPut(params, "localFingerPrintUsable", LogicUtil.isSupportFingerPrint(activity));
            new SendRiskPrePay().upload(activity, "pay_bind");
        }
        return params;
    }

    @Override
    protected void onSignCardSuccess(SignCardData response) {
        // The base handling runs before the guards, so it still sees null or card-less responses
        // that stop this override.
        super.onSignCardSuccess(response);
        if (response == null || response.cardInfo == null) {
            return;
        }

        if (host == null || host.getActivity() == null) {
            return;
        }

        // Marks that a card was added even if the payment later fails.
        PayCrossModuleData.isOnlyAddCardSucc = true;

        FragmentActivity activity = host.getActivity();
        notifyCardSigned(response, activity);//通告绑卡成功

        signCardData = response;
        // A true result means the password presenter has taken over the flow; otherwise
        // addCardNextStep continues, and through the override above it reaches addCardPay.
        boolean isNeedAntiProcess = mustSetPwdPresenter.preSignPayCard(activity);
        if (isNeedAntiProcess) return;
        mustSetPwdPresenter.addCardNextStep();
    }

    /**
     * Chooses between sign_pay.htm and the paying screen from the selected card's signAndPay flag;
     * it does nothing without a host activity, sign data or selected card.
     */
    private void addCardPay() {
        if (host == null || host.getActivity() == null) {
            return;
        }

        if (signCardData == null) {
            return;
        }

        SupportAddBank supportAddBank = getCurrentBankCard();

        if (supportAddBank == null) {
            return;
        }

        FragmentActivity activity = host.getActivity();

        signAndPay = supportAddBank.signAndPay;

        if (signAndPay) {
            //绑卡且支付
            signPay(activity, supportAddBank);
        } else {
            //绑卡流程
            goPayHome(activity, signCardData);
        }
    }

    @Override
    public String getBtnText() {
        return "同意协议并立即付款";
    }

    /**
     * True only while no recheck has happened and the title shows no coupon text.
     */
    @Override
    public boolean shouldRecheckCoupon() {
        if (couponRechecked) {
            return false;
        }
        return TextUtils.isEmpty(getTitleCouponText());
    }

    /**
     * Queries the deduction for the selected card's bank and masked number, converts the reply
     * into proposalCoupon and then runs the runnable. On any failure the runnable still runs and
     * the failure counts as handled, so the caller continues without a coupon.
     */
    @Override
    public void recheckCoupon(Runnable runnable) {
        if (host == null) {
            return;
        }

        FragmentActivity actv = host.getActivity();
        if (actv == null) {
            return;
        }

        SupportAddBank supportAddBank = getCurrentBankCard();
        if (supportAddBank == null) {
            return;
        }

        JSONObject param = new JsonBuilder().build();
        LogicUtil.jsonPut(param, "bankId", supportAddBank.bankId);
        // 掩码卡号加密，加密失败时发送原值
        String cardNo = "**** **** **** " + supportAddBank.cardNoTail;
        String encryptedCardNo = DigestUtil.aesEncode(cardNo, ControllerRouter.getTopBus());
        // Encryption counts as done only when the output differs from the input; if aesEncode
        // returns the input unchanged, the plain mask is sent with encrypted=false.
        boolean encrypted = !TextUtils.equals(encryptedCardNo, cardNo);
        LogicUtil.jsonPut(param, "cardNo", encrypted ? encryptedCardNo : cardNo);
        LogicUtil.jsonPut(param, "encrypted", encrypted);
        addBindCardScene(param);
        HttpClient.startRequest("get_deduction_by_bank.htm", param, false, actv, new NetCallback<GetDeductionByBankMsg>() {
            @Override
            public GetDeductionByBankMsg onBodyJson(String responseBody) {
                // Set before parsing, so failed replies also end further rechecks.
                couponRechecked = true;
                return super.onBodyJson(responseBody);
            }

            @Override
            public void success(FragmentActivity activity, GetDeductionByBankMsg response) {
                DiscountLogic discountLogic = new DiscountLogic();
                // A detached TextView is passed only so DiscountLogic can compute the coupon info.
                discountLogic.init(new TextView(actv), response);
                supportAddBank.proposalCoupon = discountLogic.toSupportCouponInfo();
                if (runnable != null && host != null) {
                    runnable.run();
                }
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse ntr) {
                runnable.run();
                return true;
            }
        }, true);
    }

    /**
     * After the base step, requests the sign-and-pay SMS code for the existing card, using its
     * quick pay id and core account id as prefill. The reply goes to the inherited
     * smsResponseListener.
     */
    @Override
    public void sendSms() {
        super.sendSms();

        SupportAddBank supportAddBank = getCurrentBankCard();
        if (supportAddBank == null) {
            return;
        }

        if (host == null) {
            return;
        }
        if (host.getActivity() == null) {
            return;
        }

        JSONObject params = new JsonBuilder().build();
        LogicUtil.jsonPut(params, "bankId", supportAddBank.bankId);
        LogicUtil.jsonPut(params, "phoneType", "QuickPay");//"QuickPay"
        LogicUtil.jsonPut(params, "prefillQuickPayId", supportAddBank.quickPayId);
        LogicUtil.jsonPut(params, "prefillCoreAccountId", supportAddBank.coreAccountId);
        LogicUtil.jsonPut(params, "setedShortPwd", true);
        LogicUtil.jsonPut(params, "bizType", "order");//"order"
        LogicUtil.jsonPut(params, "payAdditionalInfo", BaseData.payAdditionalInfo);//"payAdditionalInfo"
        LogicUtil.jsonPut(params, "cardBindType", "recommendExistBind");
        addPromotionInfo(params, supportAddBank);//优惠信息
        addBindCardScene(params);

        // Masked card number, phone and, when identity info exists, masked cert number are
        // encrypted into the request through encryptSignParams.
        Map<String, String> signContent = new HashMap<>();
        signContent.put("cardNo", "**** **** **** " + supportAddBank.cardNoTail);
        signContent.put("mobilePhone", supportAddBank.mobilePhone);
        if (identityInfo != null) {
            signContent.put("certNo", identityInfo.maskedCertNo);
        }
        LogicUtil.encryptSignParams(params, signContent);
        HttpClient.startRequest("send_sign_pay_authcode.htm", params, false, host.getActivity(), smsResponseListener);
    }

    @Override
    public void onConfirmClick() {
        super.onConfirmClick();
        // Signs whichever quick pay id is currently chosen, using the SMS code typed in the
        // dialog.
        signCard(currentQuickPayId);
    }

    /**
     * Only when hosted in CardPayActivity: sets the recommended card as PayData.nowPayChooser and
     * reopens CardPayActivity with type 8 and reEnter true. ReSignCardFirstPresenter in this
     * document reads both of these values.
     */
    @Override
    public void onReSignCardClick() {
        super.onReSignCardClick();

        if (host == null) {
            return;
        }

        SupportAddBank supportAddBank = getCurrentBankCard();
        if (supportAddBank == null) {
            return;
        }

        FragmentActivity activity = host.getActivity();
        if (activity == null) {
            return;
        }

        if (activity instanceof CardPayActivity) {
            PayData.nowPayChooser = supportAddBank.getRecommendCard();
            Bundle bundle = new Bundle();
            bundle.putInt("type", 8);
            bundle.putBoolean("reEnter", true);
            JumpUtil.go2Activity(activity, CardPayActivity.class, bundle);
        }
    }

    /**
     * Handles sign_pay.htm replies. Codes in changeBankList show a message-only fragment. Other
     * unhandled failures use the default handling.
     */
    private final PayCallback<PayingResponse> cardPayListener = new PayCallback<PayingResponse>() {
        @Override
        public void onUnhandledFail(FragmentActivity activity, NewBaseResponse ntr) {
            if (ErrorConstant.changeBankList.contains(ntr.retcode)) {
                LogicUtil.showFragmentInActivity(OnlyMessageFragment.getInstance(ntr.retcode, ntr.retdesc, null), activity);
            } else {
                super.onUnhandledFail(activity, ntr);
            }
        }

        @Override
        public boolean parseFailureBySelf(NewBaseResponse ntr) {
            // Redirects take priority; otherwise EpayQuotaDealer decides whether the failure is
            // consumed. Without a host activity the failure falls to default handling.
            if (host != null && host.getActivity() != null) {
                FragmentActivity activity = host.getActivity();
                if (activity instanceof RedirectHandler) {
                    RedirectHandler redirectHandler = (RedirectHandler) activity;
                    if (redirectHandler.isRedirectOccur(ntr.retcode)) {
                        redirectHandler.handleRedirect(ntr.retcode, ntr.retdesc);
                        return true;
                    }
                }
                return new EpayQuotaDealer().deal(ntr, activity);
            } else {
                return false;
            }
        }
    };

    private void signPay(FragmentActivity activity, SupportAddBank supportAddBank) {
        JSONObject params = new JsonBuilder().build();
        LogicUtil.jsonPut(params, "bizType", "order");//"bizType"
        // 没有输入验证码时使用绑卡返回的verifyToken
        if (!TextUtils.isEmpty(getInputSmsCode())) {
            LogicUtil.jsonPut(params, "authCode", getInputSmsCode());
        } else {
            LogicUtil.jsonPut(params, "authCode", signCardData.verifyToken);
        }
        LogicUtil.jsonPut(params, "quickPayId", signCardData.cardInfo.quickPayId);//quickpayid
        LogicUtil.jsonPut(params, "payAdditionalInfo", BaseData.payAdditionalInfo);//"payAdditionalInfo"
        addAddCardInfo(params, addCardInfo);
        addBindCardScene(params);
        addPromotionInfo(params, supportAddBank);//优惠信息
        PayController.addPasswordFreePayInfo(params);//免密
        LogicUtil.jsonPut(params, "invokeByH5", BaseData.invokeByH5);

        LogicUtil.jsonPut(params, "localFingerPrintUsable", LogicUtil.isSupportFingerPrint(activity));
        // Risk data is uploaded for the "pay_bind" scene just before the pay request.
        new SendRiskPrePay().upload(activity, "pay_bind");
        HttpClient.startRequest("sign_pay.htm", params, false, activity, cardPayListener);
    }

    /**
     * Adds at most one kind of discount id, chosen by couponType. Unknown types and a missing
     * coupon add nothing.
     */
    private void addPromotionInfo(JSONObject params, SupportAddBank supportAddBank) {
        if (supportAddBank == null) {
            return;
        }
        SupportCouponInfo couponInfo = supportAddBank.proposalCoupon;
        if (couponInfo != null) {
            if ("REALTIME".equals(couponInfo.couponType)) {
                //实时立减信息
                LogicUtil.jsonPut(params, "promotionId", couponInfo.id);//"promotionId"
            } else if ("VOUCHER".equals(couponInfo.couponType)) {
                // 优惠券
                LogicUtil.jsonPut(params, "voucherId", couponInfo.id);
            } else if ("HONGBAO".equals(couponInfo.couponType)) {
                // 红包
                if (couponInfo.couponIdList != null) {
                    // couponIdList takes priority over hongBaoList; ids are comma-joined, e.g.
                    // ["a","b"] becomes "a,b".
                    LogicUtil.jsonPut(params, "hongbaoIds", TextUtils.join(",", couponInfo.couponIdList));
                } else if (couponInfo.hongBaoList != null) {
                    List<String> ids = new ArrayList<>(couponInfo.hongBaoList.size());
                    for (SupportCouponInfo.HongBaoInfo hongBao : couponInfo.hongBaoList) {
                        ids.add(hongBao.hongBaoId);
                    }
                    LogicUtil.jsonPut(params, "hongbaoIds", TextUtils.join(",", ids));
                }
            }
        }
    }

    /**
     * Only a card marked "USEABLE" is preselected and opens the paying screen; the current
     * activity is finished in every case where it is non-null.
     */
    private void goPayHome(FragmentActivity activity, SignCardData response) {
        PayController controller = (PayController) ControllerRouter.getController("pay");
        if (controller != null && response != null && response.cardInfo != null) {
            if ("USEABLE".equals(response.cardInfo.useable)) {
                controller.quickPayId = response.cardInfo.getBankQuickPayId();
                PayingActivity.startActivity(activity);
            }
        }
        if (activity != null) {
            activity.finish();
        }
    }

}
