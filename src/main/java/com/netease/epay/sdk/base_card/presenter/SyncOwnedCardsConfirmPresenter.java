/*
 * Holds the state behind the dialog that binds a card already owned under the same identity. The
 * constructor reads the dialog's arguments (first-enter flag, selected quickPayId, and JSON for
 * the card list and identity info) into fields. Getters derive display state from these fields:
 * the current card is looked up by currentQuickPayId, and the agreement list merges global,
 * list-level and per-card entries. SMS is needed only when the first risk validation item is
 * QUICK_PAY_SMS. The SMS callback stores the returned AddCardInfo, which addAddCardInfo copies
 * into later requests.
 */
package com.netease.epay.sdk.base_card.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.AddCardInfo;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.model.SignCardData;
import com.netease.epay.sdk.base.model.SupportCouponInfo;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base.view.SendSmsButton;
import com.netease.dhxy.R;
import com.netease.epay.sdk.base_card.biz.AddCardUtils;
import com.netease.epay.sdk.base_card.model.QuerySameIdentityBankCardsInfo;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.model.SyncOwnedCardsAuthIdentityInfo;
import com.netease.epay.sdk.base_card.ui.SyncOwnedCardsConfirmDialogFragment;
import com.netease.epay.sdk.base_pay.model.AddCardInfoPay;
import com.netease.epay.sdk.datac.DATrackUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SyncOwnedCardsConfirmPresenter implements SendSmsButton.ISendSmsListener {
    /**
     * The constructor dereferences host right away, so it must be non-null when constructed,
     * although later methods still null-check it.
     */
    protected final SyncOwnedCardsConfirmDialogFragment host;
    protected QuerySameIdentityBankCardsInfo bankCardsInfo;
    protected SyncOwnedCardsAuthIdentityInfo identityInfo;
    protected String currentQuickPayId;
    // 首次进入的标记
    private boolean isFirstEnter;
    /**
     * Null until an SMS send succeeds; smsResponseListener then stores the response here.
     */
    protected AddCardInfo addCardInfo;

    public SyncOwnedCardsConfirmPresenter(SyncOwnedCardsConfirmDialogFragment host) {
        this.host = host;
        initDataFromArgs();
    }

    private void initDataFromArgs() {
        Bundle args = host.getArguments();
        // Without arguments every field keeps its default (null or false), so getCurrentBankCard
        // returns null and shouldSendSms returns false.
        if (args == null) {
            return;
        }
        isFirstEnter = args.getBoolean("first_enter",false);
        currentQuickPayId = args.getString("current_quick_pay_id");
        bankCardsInfo = SdkGson.toObject(args.getString("banks_json",""),QuerySameIdentityBankCardsInfo.class);
        identityInfo = SdkGson.toObject(args.getString("auth_info_json",""),SyncOwnedCardsAuthIdentityInfo.class);
    }

    /**
     * Copies the four identifiers from the SMS-send response into a request; with a null
     * addCardInfo the request is left unchanged.
     */
    protected static void addAddCardInfo(JSONObject createReq, AddCardInfo addCardInfo) {
        if (addCardInfo != null){
            LogicUtil.jsonPut(createReq, "chargeId", addCardInfo.chargeId);
            LogicUtil.jsonPut(createReq, "quickPayId", addCardInfo.quickPayId);
            LogicUtil.jsonPut(createReq, "attach", addCardInfo.attach);
            LogicUtil.jsonPut(createReq, "paySchemaId", addCardInfo.paySchemaId);
        }
    }

    public void clearSmsInput(){
        if (host != null){
            host.clearSmsInput();
        }
    }

    protected void addBindCardScene(JSONObject createReq){
        LogicUtil.jsonPut(createReq, "bindCardScene", "SAME_IDENTITY");
    }

    public String getCurrentQuickPayId() {
        return currentQuickPayId;
    }

    /**
     * Builds a new list on each call in a fixed order: the global identity agreement, then
     * list-level agreements, then the selected card's. Duplicates are not removed.
     */
    public ArrayList<SignAgreementInfo> getAgreementInfoList() {
        ArrayList<SignAgreementInfo> agreementInfoList = new ArrayList<>();
        if (BaseData.queryIdentityInfo != null && BaseData.queryIdentityInfo.agreementInfo != null) {
            agreementInfoList.add(BaseData.queryIdentityInfo.agreementInfo);
        }
        if (bankCardsInfo != null && bankCardsInfo.showAgreementInfos != null) {
            agreementInfoList.addAll(bankCardsInfo.showAgreementInfos);
        }
        SupportAddBank defaultCard = getCurrentBankCard();
        // 当前选中卡的签约协议
        if (defaultCard != null && defaultCard.showAgreementInfo != null
                && !defaultCard.showAgreementInfo.isEmpty()) {
            agreementInfoList.addAll(defaultCard.showAgreementInfo);
        }
        return agreementInfoList;
    }


    public QuerySameIdentityBankCardsInfo getBankCardsInfo() {
        return bankCardsInfo;
    }

    public SupportAddBank getCurrentBankCard() {
        // Returns null when there is no list, the list is empty, no card matches, or
        // currentQuickPayId is null. Cards with a null quickPayId are skipped.
        if (bankCardsInfo == null || bankCardsInfo.bankCards == null || bankCardsInfo.bankCards.isEmpty()) {
            return null;
        }
        for (SupportAddBank supportAddBank : bankCardsInfo.bankCards) {
            if (supportAddBank.quickPayId != null
                    && supportAddBank.quickPayId.equals(currentQuickPayId)) {
                return supportAddBank;
            }
        }
        return null;
    }

    public boolean shouldShowOrderAmount() {
        if (AddCardUtils.cannotShowOrderAmount()) {
            return false;
        }
        return true;
    }

    /**
     * Only the first risk item counts. For example, ["QUICK_PAY_SMS","X"] gives true, but
     * ["X","QUICK_PAY_SMS"] gives false.
     */
    public boolean shouldSendSms() {
        if (bankCardsInfo == null){
            return false;
        }
        List<String> riskValidateItems = bankCardsInfo.riskValidateItems;
        if (riskValidateItems==null || riskValidateItems.isEmpty()) {
            return false;
        }
        String firstItem = riskValidateItems.get(0);
        return TextUtils.equals(firstItem, "QUICK_PAY_SMS");
    }

    public boolean shouldAutoSendSms() {
        return isFirstEnter && shouldSendSms();
    }

    public boolean shouldRecheckCoupon(){
        return false;
    }

    /**
     * True only for two or more cards; a single card or a missing list gives false.
     */
    public boolean hasMultipleCards() {
        return bankCardsInfo != null && bankCardsInfo.bankCards != null
                && bankCardsInfo.bankCards.size() > 1;
    }

    protected String getQuickPayId(){
        return currentQuickPayId;
    }

    public String getBtnText(){
        return "\u540c\u610f\u534f\u8bae\u5e76\u7ee7\u7eed";
    }

    public String getTitleCouponText(){
        // Null when there is no current card or that card has no proposal coupon; otherwise it is
        // the coupon's amount description.
        SupportAddBank cardInfo = getCurrentBankCard();
        if(cardInfo == null) return null;
        SupportCouponInfo couponInfo = cardInfo.proposalCoupon;
        if(couponInfo == null) return null;
        return couponInfo.amountDesc;
    }

    public String getSmsTipText(){
        // Prefixes the current card's mobile number, so the tip follows the selected card and is
        // null when nothing matches.
        SupportAddBank cardInfo = getCurrentBankCard();
        if(cardInfo != null){
            return "\u9a8c\u8bc1\u7801\u5c06\u53d1\u9001\u81f3\uff1a" + cardInfo.mobilePhone;
        }
        return null;
    }

    @Override
    public void sendSms(){

    }

    /**
     * Broadcasts the signed card's quickPayId locally within the app. response and
     * response.cardInfo must be non-null.
     */
    protected void notifyCardSigned(SignCardData response, FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent("com.netease.epay.sdk.add.card.suc");
        intent.putExtra("quickPayId", response.cardInfo.getBankQuickPayId());
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    public void onReSignCardClick() {
    }

    protected NetCallback<AddCardInfoPay> smsResponseListener = new NetCallback<AddCardInfoPay>() {
        @Override
        public boolean parseFailureBySelf(NewBaseResponse rsp) {
            // With no host or activity it returns false, which leaves the failure to the default
            // handling.
            if(host == null){
                return false;
            }
            if(host.getActivity() == null){
                return false;
            }
            FragmentActivity context = host.getActivity();
            // Resets the send button's cooldown on every failure, before deciding who handles it.
            restSmsBtnColdTime(false);
            // The helper receives a retry action that re-runs the host's send. If the helper
            // handles the failure, the default handling is skipped.
            boolean handle = OnlyAddCardUtils.handlerSendSmsFailure(context,rsp,()->{
                if(host != null){
                    host.performSendSmsAction();
                }
            });
            if(handle){
                return true;
            }
            return super.parseFailureBySelf(rsp);
        }

        @Override
        public void success(FragmentActivity activity, AddCardInfoPay response) {
            // Kept so that addAddCardInfo can put this charge and quick-pay data into the signing
            // request.
            addCardInfo = response;
            setSmsSendSuccessTxt();
        }
    };

    public String getInputSmsCode(){
        if(host != null){
            return host.getInputSmsCode();
        }
        return null;
    }

    protected JSONObject getSignCardParams(String inputCode){
        return new JSONObject();
    }


    public void onConfirmClick(){

    }
    public void restSmsBtnColdTime(Boolean cancel) {
        if(host != null){
            host.resetSmsBtnColdTime(cancel);
        }
    }

    public void setSmsSendSuccessTxt(){
        SupportAddBank cardInfo = getCurrentBankCard();
        if(host != null && cardInfo != null){
            // Runs only when both host and a current card exist; otherwise the tip text stays as
            // it was.
            host.updateSmsTipTxt("\u9a8c\u8bc1\u7801\u5df2\u53d1\u9001\u81f3\uff1a" + cardInfo.mobilePhone);
        }
    }

    protected void onSignCardSuccess(SignCardData response){

    }

    protected void handleInvalidateAuthCode(FragmentActivity activity, NewBaseResponse rsp) {
        // Shows the server's retdesc in a two-button dialog. The left button closes the whole
        // activity, and the right button requests a new code. Both choices are tracked with the
        // response's retcode and retdesc.
        TwoButtonMessageFragment twoButtonMessageFragment = TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
            @Override
            public String getMsg() {
                return rsp.retdesc;
            }

            @Override
            public String getRight() {
                return activity.getString(R.string.epaysdk_reacquire);
            }

            @Override
            public void leftClick() {
                DATrackUtil.trackSuggestActionOccur("close", rsp.retcode, rsp.retdesc);
                activity.finish();
            }

            @Override
            public void rightClick() {
                // 重新发送短信并清除之前的输入
                if (host != null){
                    // Sends the new SMS before clearing the old input, so the field is emptied for
                    // the code that is on its way.
                    host.performSendSmsAction();
                }
                clearSmsInput();
                DATrackUtil.trackSuggestActionOccur("reFetchAuthCode", rsp.retcode, rsp.retdesc);
            }
        });
        twoButtonMessageFragment.show(activity.getSupportFragmentManager(), TwoButtonMessageFragment.class.getSimpleName());
    }

    public void trackData(Map<String, String> datas) {

    }

    public void recheckCoupon(Runnable runnable){

    }
}
