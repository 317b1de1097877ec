package com.netease.epay.sdk.base_card.presenter;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.AddCardInfo;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IdentityData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_card.biz.SyncOwnedCardsHelper;
import com.netease.epay.sdk.base_card.ui.CardBankDetailFragment;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

/**
 * The card's details page's logic: "done" asks for the user's identity (get_identity_info.htm). A user without one
 * of their own confirms the account's in the identity dialog, whose confirmation sends the sign SMS and signs the card
 * of that identity; else "done" sends the sign SMS (send_sign_authcode.htm) to the phone given. A face check the
 * server asks for runs first (the real-name face flow), and the SMS goes once it passed.
 */
public class CardBankDetailPresenter {
    protected final CardBankDetailFragment host;
    protected final FragmentActivity actv;
    protected final Card card;
    protected String livenessId;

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
                host.onSmsSent(host.getMobilePhone());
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
