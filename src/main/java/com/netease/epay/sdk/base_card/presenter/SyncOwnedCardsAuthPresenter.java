/*
 * Runs the identity-authorization step that comes before showing bank cards registered under the
 * same identity. confirmAuth encrypts the masked name and certificate number from the host
 * dialog's arguments and posts them to check_identity_info.htm. Separately, and without waiting
 * for that check, it fires modify_auth_info.htm. When the check succeeds, loadOwnedCards queries
 * the cards. If that query fails with a face-verification risk, goFace routes to face verification
 * and calls loadOwnedCards again on success, so the two can repeat until the query passes or
 * verification fails. A non-empty card list dismisses the host and opens the confirm dialog.
 */
package com.netease.epay.sdk.base_card.presenter;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.AES;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkBase64;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base_card.biz.SyncOwnedCardsHelper;
import com.netease.epay.sdk.base_card.model.QuerySameIdentityBankCardsInfo;
import com.netease.epay.sdk.base_card.model.SyncOwnedCardsAuthIdentityInfo;
import com.netease.epay.sdk.base_card.ui.SyncOwnedCardsAuthDialogFragment;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;

import java.util.List;

import org.json.JSONObject;

public class SyncOwnedCardsAuthPresenter {

    /**
     * Dialog that owns this presenter. Methods that reach the activity check both host and
     * host.getActivity() for null, because network and controller callbacks may arrive after the
     * fragment has detached.
     */
    protected final SyncOwnedCardsAuthDialogFragment host;

    public SyncOwnedCardsAuthPresenter(SyncOwnedCardsAuthDialogFragment host) {
        this.host = host;
    }

    private void goFace() {
        if (host == null) {
            return;
        }
        if (host.getActivity() == null) {
            return;
        }
        // Face parameters use the "risk" scene, and sceneType tags the verification as belonging
        // to the same-identity card query.
        JSONObject params = ControllerJsonBuilder.getFaceJson("risk", null);
        LogicUtil.jsonPut(params, "sceneType", "SHOW_SAME_IDENTITY_BANK_CARDS");

        ControllerRouter.route("face",host.getActivity(), params, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                // Only a successful verification retries the card query; a failed or cancelled
                // verification leaves the auth dialog as it is.
                if (result.isSuccess) {
                    // 查询当前身份证是否已开通快捷支付的银行卡
                    loadOwnedCards();
                }
            }
        });
    }

    private void loadOwnedCards() {
        if (host == null) {
            return;
        }
        // The request body is an empty JsonBuilder payload, and only host (not its activity) is
        // checked before passing host.getActivity().
        HttpClient.startRequest("query_same_identity_bank_cards.htm", new JsonBuilder().build(), false, host.getActivity(), new NetCallback<QuerySameIdentityBankCardsInfo>() {
            // Captured from the raw body in onBodyJson so that both the failure branch and success
            // branch can pass the same items to trackSelectCard.
            private List<String> riskValidateItems;
            @Override
            public boolean parseFailureBySelf(NewBaseResponse data) {
                // A face-risk failure is consumed here (returning true) so the default failure
                // handling does not also run; tracking gets a null response plus whatever items
                // were captured from the body.
                if (containRiskFace(data)) {
                    goFace();
                    trackSelectCard(null, riskValidateItems);
                    return true;
                }
                return super.parseFailureBySelf(data);
            }

            @Override
            public QuerySameIdentityBankCardsInfo onBodyJson(String body) {
                try {
                    // Parses the body a second time only to pull out riskValidateItems; a parse
                    // error is reported and swallowed, and super.onBodyJson still produces the
                    // real result.
                    QuerySameIdentityBankCardsInfo response = SdkGson.getGson().fromJson(body, QuerySameIdentityBankCardsInfo.class);
                    if (response!=null) {
                        riskValidateItems = response.riskValidateItems;
                    }

                }catch (Exception e){
                    ExceptionUtil.handleException(e,"EP0414");
                }
                return super.onBodyJson(body);
            }

            @Override
            public void success(FragmentActivity activity, QuerySameIdentityBankCardsInfo response) {
                if (host == null) {
                    return;
                }
                if (host.getActivity() == null) {
                    return;
                }
                // Dismissed before the emptiness check, so an empty or missing card list closes
                // the auth dialog without showing any follow-up.
                host.dismissAllowingStateLoss();
                // 返回结果真实身份下的已支持快捷支付的银行卡为空时，不弹窗
                if (response != null &&response.bankCards != null && !response.bankCards.isEmpty()) {
                    String currentQuickPayId = response.getDefaultCard().quickPayId;
                    // Passes the default card's quickPayId as the initial selection, plus JSON
                    // strings of the identity info and the whole response.
                    SyncOwnedCardsHelper.showSyncOwnedCardsConfirmDialog(host.getActivity(), true, currentQuickPayId, SdkGson.getGson().toJson(host.getIdentityInfoFromArgs()), SdkGson.getGson().toJson(response));
                    trackSelectCard(response, riskValidateItems);
                }
            }
        });
    }

    /**
     * Sends authFlag=Y for QUERY_URS_IDENTITY with no activity and ignores the outcome: every
     * failure is consumed by returning true, and success does nothing.
     */
    private void modifyAuthInfo() {
        JSONObject jsonObject = new JsonBuilder().build();
        LogicUtil.jsonPut(jsonObject, "authFlag", "Y");
        LogicUtil.jsonPut(jsonObject, "authType", "QUERY_URS_IDENTITY");
        HttpClient.startRequest("modify_auth_info.htm", jsonObject, false, null, new NetCallback<Object>() {
            @Override
            public boolean parseFailureBySelf(NewBaseResponse data) {
                return true;
            }

            @Override
            public void success(FragmentActivity activity, Object response) {
            }
        }, false);
    }

    /**
     * Entry point from the dialog's confirm button. Returns silently when host or its identity
     * arguments are missing.
     */
    public void confirmAuth() {
        if (host == null) {
            return;
        }
        SyncOwnedCardsAuthIdentityInfo identityInfo = host.getIdentityInfoFromArgs();
        if (identityInfo == null) {
            return;
        }
        // 点击确认，校验身份信息，并且修改auth_info
        JSONObject request = new JsonBuilder().build();
        String trueName = identityInfo.maskedTrueName;
        String certNo = identityInfo.maskedCertNo;
        // If either masked value is empty, the check request is still sent, but without trueName,
        // certNo and cardBindType.
        if (!TextUtils.isEmpty(trueName) && !TextUtils.isEmpty(certNo)) {
            // The AES key is derived from the top controller bus; each value is AES-encrypted and
            // then Base64-encoded so it fits in the JSON request.
            String secretPass = DigestUtil.getAesKey(ControllerRouter.getTopBus());
            String encryptTrueName = SdkBase64.encode(AES.encode(trueName, secretPass));
            String encryptIdentityNo = SdkBase64.encode(AES.encode(certNo, secretPass));
            LogicUtil.jsonPut(request, "trueName", encryptTrueName);
            LogicUtil.jsonPut(request, "certNo", encryptIdentityNo);
            LogicUtil.jsonPut(request,"cardBindType","recommendExistBind");
        }

        // The identity check, modifyAuthInfo and trackConfirm all start right away; only
        // loadOwnedCards waits for the check to succeed.
        HttpClient.startRequest("check_identity_info.htm", request,
                false, host.getActivity(), new NetCallback<Object>() {
                    @Override
                    public void success(FragmentActivity activity, Object response) {
                        loadOwnedCards();
                    }
                });
        // 修改authInfo
        modifyAuthInfo();
        trackConfirm();
    }

    protected boolean containRiskFace(NewBaseResponse rsp) {
        // True only for the face-risk return code when faceType is present and not "auditing", so
        // a face check already under audit does not trigger goFace. Expects riskType to be
        // non-null for that code.
        if (TextUtils.equals("050003", rsp.retcode)) {
            if (rsp.riskType.faceType != null
                    && !TextUtils.equals("auditing", rsp.riskType.faceType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the global BaseData identity state rather than anything held by this presenter.
     */
    protected boolean isIdentified(){
        return BaseData.identityInfo != null && BaseData.identityInfo.identified;
    }

    public void trackEnter(){

    }

    public void trackConfirm(){

    }

    public void trackSelectCard(QuerySameIdentityBankCardsInfo rspInfo, List<String> riskValidateItems){

    }

    public void trackCloseClickEvent() {

    }
}
