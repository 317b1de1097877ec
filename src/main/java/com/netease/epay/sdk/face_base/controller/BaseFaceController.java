/*
 * Holds the input and result state of one face-verification flow. The constructor copies the
 * caller's JSON parameters into fields, and the UI steps read them through getDataForFace,
 * checkUnidentified and the other checks. Those steps set verifyId and suggestChannel as results.
 * getDataForFace builds the request payload, AES-encrypting and Base64-encoding identity fields
 * for scenes that checkUnidentified accepts. deal hands the outcome back, either by exiting the
 * SDK or through the registered callback, so verifyId must be set before deal runs for it to reach
 * the caller.
 */
package com.netease.epay.sdk.face_base.controller;

import android.text.TextUtils;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.AES;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkBase64;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.BizType;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人脸识别
 */
public class BaseFaceController extends BaseController {

    //入参
    protected String bizType;
    public String sceneType;
    protected String quickPayId;
    public String uuid;
    protected boolean getFaceMainInfo = false;

    //结果
    public String verifyId;
    public String suggestChannel;

    //以下是未识别身份 额外需要的入参
    protected String certNo;
    public String bankId;
    public String trueName;
    public String bindAccountId;
    public boolean isSupportChangeWay;
    public boolean isShowClose;
    // 透传数据
    public String h5cFaceBizInfo;
    //调用是否是h5c，是h5c跳转人脸控制进行一些操作
    public boolean invokeByH5c;

    public String cardBindType;

    public JSONObject operateBiometrics;

    public JSONObject riskVerifyDataCollectInfo;

    /**
     * Only bizType is mandatory: getString throws JSONException when it is missing, which aborts
     * construction. Every other key is read with an opt* call, so a missing key does not throw,
     * and the later isEmpty or null checks treat it as not supplied.
     */
    public BaseFaceController(JSONObject jsonObject, ControllerCallback callback) throws JSONException {
        super(jsonObject, callback);
        // Runs before any field is read, and marks the shared BaseData sub-type whenever the
        // global business type is face verification.
        if (CoreData.biz == BizType.BIZ_VERIFY_FACE) {
            BaseData.subBizType = "validateFace";
        }
        bizType = jsonObject.getString("bizType");
        uuid = jsonObject.optString("UUID");
        getFaceMainInfo = jsonObject.optBoolean("getFaceMainInfo");
        sceneType = jsonObject.optString("sceneType");
        quickPayId = jsonObject.optString("quickPayId");
        certNo = jsonObject.optString("certNo");
        trueName = jsonObject.optString("trueName");
        bindAccountId = jsonObject.optString("bindAccountId");
        isSupportChangeWay = jsonObject.optBoolean("isSupportChangeWay");
        isShowClose = jsonObject.optBoolean("isShowClose");
        h5cFaceBizInfo = jsonObject.optString("h5cFaceBizInfo");

        // invokeByH5c stays false when bizType is empty; otherwise it is true only for this
        // prefix, e.g. "h5cScene_sdkFace_x" gives true and "pay" gives false.
        if (!TextUtils.isEmpty(bizType)) {
            invokeByH5c = bizType.startsWith("h5cScene_sdkFace");
        }
        operateBiometrics = jsonObject.optJSONObject("operateBiometrics");
        riskVerifyDataCollectInfo = jsonObject.optJSONObject("riskVerifyDataCollectInfo");
        bankId = jsonObject.optString("bankId");
        cardBindType = jsonObject.optString("cardBindType");
    }

    public String getBizType() {
        return bizType;
    }

    @Override
    public void deal(BaseEvent event) {
        // With no callback the flow ends through exitSDK. A non-empty verifyId replaces the
        // event's obj so it travels as the result, while an empty verifyId leaves obj as the
        // caller set it.
        if (callback == null) {
            if (!TextUtils.isEmpty(verifyId)) {
                event.obj = verifyId;
            }
            exitSDK(event);
        } else {
            // With a callback, the data object is built only when verifyId is present; otherwise
            // the result carries null data alongside the event's code, message and activity.
            JSONObject jsonObject = null;
            if (!TextUtils.isEmpty(verifyId)) {
                jsonObject = new JSONObject();
                try {
                    jsonObject.put("verifyId", verifyId);
                    jsonObject.put("suggestChannel", suggestChannel);
                } catch (JSONException e) {
                    ExceptionUtil.handleException(e, "EP0205_P");
                }
            }

            ControllerResult result = new ControllerResult(event.code, event.msg, jsonObject, event.activity);
            exitByCallBack(result);
        }
    }

    /**
     * Builds the request body shared by the identity and face-result calls. sceneType is sent only
     * when non-empty, and identity fields are added only for scenes that checkUnidentified
     * accepts. Each remaining key is added only when its value is present.
     */
    public JSONObject getDataForFace() {
        JSONObject json = new JsonBuilder().build();

        if (!TextUtils.isEmpty(sceneType)) {
            LogicUtil.jsonPut(json, "sceneType", sceneType);
            if (checkUnidentified()) {
                // One key taken from the top router bus encrypts every identity value. If any
                // encode step throws, the exception is printed and fields already put stay in the
                // JSON, e.g. certNo and trueName end up present without bindAccount.
                String realKey = DigestUtil.getAesKey(ControllerRouter.getTopBus());
                try {
                    addIdentityInfo(json, realKey);
                    if (!TextUtils.isEmpty(bindAccountId)) {
                        LogicUtil.jsonPut(json, "bindAccount", SdkBase64.encode(AES.encode(bindAccountId, realKey)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        if (!TextUtils.isEmpty(quickPayId)) {
            LogicUtil.jsonPut(json, "quickPayId", quickPayId);
        }

        if (!TextUtils.isEmpty(h5cFaceBizInfo)) {
            LogicUtil.jsonPut(json, "h5cFaceBizInfo", h5cFaceBizInfo);
        }

        if (operateBiometrics != null) {
            LogicUtil.jsonPut(json, "operateBiometrics", operateBiometrics);
        }

        if (riskVerifyDataCollectInfo != null) {
            LogicUtil.jsonPut(json, "riskVerifyDataCollectInfo", riskVerifyDataCollectInfo);
        }

        if (!TextUtils.isEmpty(bankId)) {
            LogicUtil.jsonPut(json, "bankId", bankId);
        }

        if (!TextUtils.isEmpty(cardBindType)) {
            LogicUtil.jsonPut(json, "cardBindType", cardBindType);
        }

        return json;
    }

    /**
     * Sends the name pair only together: if either certNo or trueName is empty, neither is added.
     */
    private void addIdentityInfo(JSONObject json, String realKey) {
        if (!TextUtils.isEmpty(certNo) && !TextUtils.isEmpty(trueName)) {
            LogicUtil.jsonPut(json, "certNo", SdkBase64.encode(AES.encode(certNo, realKey)));
            LogicUtil.jsonPut(json, "trueName", SdkBase64.encode(AES.encode(trueName, realKey)));
        }
    }

    /**
     * A null sceneType yields false, since equals on a literal never matches null. In the
     * transparent activity, a true result means the caller's trueName is used instead of fetching
     * identity info.
     */
    public boolean checkUnidentified() {
        return "authBind".equals(sceneType)
                || "SHOW_SAME_IDENTITY_BANK_CARDS".equals(sceneType)
                || "unverified_identityInParam".equals(sceneType)
                || "platform_identityInParam".equals(sceneType);
    }

    /**
     * True only for the two listed scene types, and false for null or any other value.
     */
    public boolean checkMusicRealName() {
        return "verified_inGateSign".equals(sceneType) || "faceVerify_inRealName".equals(sceneType);
    }

    /**
     * sceneType is checked before bizType, so sceneType "unverified_identityInParam" with bizType
     * "pay" returns "noCardBind". Unmatched combinations return null, which the tracking code puts
     * into its map as is.
     */
    public String getTrackDataBizType() {
        if ("unverified_identityInParam".equals(sceneType)) {
            return "noCardBind";
        } else if ("verify_noAudit".equals(bizType)) {
            return "payPasswordFind";
        } else if ("pay".equals(bizType)) {
            return "pay";
        }
        return null;
    }

    public boolean isInvokeByH5c() {
        return invokeByH5c;
    }

}
