package com.netease.epay.sdk.base_card.presenter;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.AddCardInfo;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IdentityData;
import com.netease.epay.sdk.base.model.SignCardData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_card.biz.AddCardLogic;
import com.netease.epay.sdk.base_card.biz.SyncOwnedCardsHelper;
import com.netease.epay.sdk.base_card.ui.CardBankDetailFragment;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.ui.card.AddCardMustSetPwdPresenter;

import org.json.JSONObject;

import java.util.Collections;

/**
 * The card's details page's logic: "done" asks for the user's identity (get_identity_info.htm). A user without one
 * of their own confirms the account's in the identity dialog, whose confirmation sends the sign SMS and signs the card
 * of that identity; else "done" sends the sign SMS (send_sign_authcode.htm) of the card typed to the phone given, and,
 * once its code is entered, signs the card (sign.htm), which ends the card flow. A face check the server asks for runs
 * first (the real-name face flow), and the SMS goes once it passed.
 */
public class CardBankDetailPresenter {
    protected final CardBankDetailFragment host;
    protected final FragmentActivity actv;
    protected final Card card;
    protected String livenessId;
    /** The sign SMS's answer, which the sign request sends back; null until a code is sent. */
    private AddCardInfo addCardInfo;

    public CardBankDetailPresenter(CardBankDetailFragment host) {
        this.host = host;
        this.actv = host.getActivity();
        this.card = host.getCard();
    }

    public void doneClick() {
        next();
    }

    public JSONObject getJsonForCard() {
        return new JsonBuilder().addBizType().build();
    }

    protected void next() {
        if (card == null) {
            return;
        }
        if (addCardInfo != null) {
            signCard();
            return;
        }
        HttpClient.startRequest("get_identity_info.htm", getJsonForCard(), false, actv, new NetCallback<IdentityData>() {
            @Override
            public void success(FragmentActivity activity, IdentityData data) {
                BaseData.identityInfo = data.identityInfo;
                BaseData.queryIdentityInfo = data.queryIdentityInfo;
                if (!isIdentified() && BaseData.queryIdentityInfo != null) {
                    SyncOwnedCardsHelper.showSyncOwnedCardsAuthDialog(actv, BaseData.queryIdentityInfo);
                } else {
                    sendSms();
                }
            }
        });
    }

    private void sendSms() {
        JSONObject params = getJsonForCard();
        LogicUtil.jsonPut(params, "bankId", card.bankId);
        LogicUtil.jsonPut(params, "mobilePhone", host.getMobilePhone());
        LogicUtil.encryptSignParams(params, Collections.singletonMap("cardNo", host.getCardNo()));
        if (!TextUtils.isEmpty(livenessId)) {
            LogicUtil.jsonPut(params, "livenessId", livenessId);
        }
        HttpClient.startRequest("send_sign_authcode.htm", params, false, actv, new NetCallback<AddCardInfo>() {
            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                return needFaceVerify(response);
            }

            @Override
            public void success(FragmentActivity activity, AddCardInfo response) {
                addCardInfo = response;
                host.onSmsSent(host.getMobilePhone());
            }
        });
    }

    /** Signs the card with the code entered, as the identity dialog signs its card; the bound card ends the card flow. */
    private void signCard() {
        JSONObject params = getJsonForCard();
        LogicUtil.jsonPut(params, "authCode", host.getInputSmsCode());
        SyncOwnedCardsConfirmPresenter.addAddCardInfo(params, addCardInfo);
        HttpClient.startRequest("sign.htm", params, false, actv, new NetCallback<SignCardData>() {
            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                // a wrong or expired code: its message shows, and "done" sends a new one
                if (AddCardLogic.isAuthCodeInvalid(response.retcode)) {
                    addCardInfo = null;
                    host.onSmsCodeRefused();
                }
                return false;
            }

            @Override
            public void success(FragmentActivity activity, SignCardData result) {
                NewBaseResponse<SignCardData> response = new NewBaseResponse<>("000000", null);
                response.result = result;
                new AddCardMustSetPwdPresenter().justTrySetPassword(activity, response);
            }
        });
    }

    public boolean isIdentified() {
        return BaseData.isRealName();
    }

    /** Another card number: the flow's own presenter opens its card number page. */
    public void jumpToAddCard1(String bankNo) {
    }

    /** True when the answer asks for a face check, which then runs. */
    public boolean needFaceVerify(NewBaseResponse response) {
        if (containRiskFace(response)) {
            goRealName("faceVerify_inRealName");
            return true;
        }
        return false;
    }

    protected boolean containRiskFace(NewBaseResponse response) {
        return "050003".equals(response.retcode) && response.riskType != null && response.riskType.faceType != null
                && !"auditing".equals(response.riskType.faceType);
    }

    protected void goRealName(String sceneType) {
        ControllerRouter.route("face", actv, ControllerJsonBuilder.getFaceJson("realName", sceneType), result -> {
            cacheFaceVerifyId(result);
            if (result.isSuccess) {
                next();
            }
        });
    }

    protected void cacheFaceVerifyId(ControllerResult result) {
        if (result.otherParams != null) {
            livenessId = result.otherParams.optString("verifyId", null);
        }
    }
}
