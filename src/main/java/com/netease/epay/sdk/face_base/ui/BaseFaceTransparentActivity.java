/*
 * Transparent screen that prepares a face-detection run. On creation it requests the face main
 * config and stores its liveness settings. goNext then decides whether a user name is already
 * known or must be fetched from the identity service before the subclass's go2FaceActivity starts
 * detection. Every failure path shows a message dialog and ends in closeFaceController, which
 * finishes the screen and hands the code and message to the controller's deal. Subclasses supply
 * the controller and the face screen; a null controller is tolerated throughout, and in that case
 * no result is reported.
 */
package com.netease.epay.sdk.face_base.ui;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.IdentityData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.qconfig.ConfigQuery;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.AppUtils;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.face.model.FaceMain;
import com.netease.dhxy.R;
import com.netease.epay.sdk.face_base.controller.BaseFaceController;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

public abstract class BaseFaceTransparentActivity extends SdkActivity {
    /**
     * Filled from the main config response before goNext runs, so subclasses can read these
     * settings once go2FaceActivity is called.
     */
    protected String livenessSeq;
    protected String livenessLevel;
    protected String hackThreshold;
    protected String detectTimeout;
    protected String checkType;
    protected String suggestChannel;
    protected FaceMain.AgreementInfo agreementInfo;
    /**
     * Stays false unless the config explicitly returns true; a missing faceDegrade value counts as
     * not degraded.
     */
    protected boolean faceDegraded = false;

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_transparent);
        getMainInfo();
    }

    private void getMainInfo() {
        // The controller's bizType is sent as faceDetectBizType when a controller exists; without
        // one the request goes out with only the base JSON.
        JSONObject json = new JsonBuilder().build();
        BaseFaceController faceController = getFaceController();
        if (faceController != null) {
            LogicUtil.jsonPut(json, "faceDetectBizType", faceController.getBizType());
        }
        HttpClient.startRequest("faceDetect_main_config.data", json, false, this, new NetCallback<FaceMain>() {
            @Override
            public void success(FragmentActivity activity, FaceMain result) {
                // suggestChannel is written to the controller as well as to this screen, so the
                // controller's deal can later return it together with verifyId.
                if (faceController != null) {
                    faceController.suggestChannel = result.suggestChannel;
                }
                BaseFaceTransparentActivity.this.suggestChannel = result.suggestChannel;
                livenessSeq = result.livenessSeq;
                livenessLevel = result.livenessLevel;
                hackThreshold = result.hackThreshold;
                detectTimeout = result.detectTimeout;
                checkType = result.checkType;
                agreementInfo = result.agreementInfo;
                faceDegraded = result.faceDegrade != null && result.faceDegrade;
                goNext();
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse retData) {
                // A config failure ends the flow: after the user dismisses the message, the
                // server's code and message are reported through closeFaceController.
                LogicUtil.showFragmentInActivity(
                        OnlyMessageFragment.getInstance(retData.retcode, retData.retdesc, new OnlyMessageFragment.IOnlyMessageCallback() {
                            @Override
                            public void callback(String code, String msg) {
                                closeFaceController(code, msg);
                            }
                        }), BaseFaceTransparentActivity.this
                );
            }
        }, !AppUtils.isEpayApp(this));
    }

    /**
     * Prefers the msg field of the remote NEPFaceNoneIdentityConfig entry. It falls back to the
     * built-in string when the entry is absent, is not valid JSON, or has an empty msg, e.g.
     * {"msg":""} yields the resource text.
     */
    private String getNonIdentityTip() {
        String data = ConfigQuery.getInstance().query("NEPFaceNoneIdentityConfig");
        String msg = null;
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                msg = jsonObject.optString("msg");
            } catch (Exception e) {
                ExceptionUtil.handleException(e, "EP0202_P");
            }
        }

        if (TextUtils.isEmpty(msg)) {
            msg = getString(R.string.epaysdk_none_identity);
        }
        return msg;
    }

    /**
     * Chooses one of three routes. H5C calls use the caller's trueName and are the only route that
     * honours faceDegraded. Scenes accepted by checkUnidentified also use the caller's trueName.
     * All other cases first ask get_identity_info.htm for the real name. The H5C test comes first,
     * so an H5C call with an unidentified scene still goes through the degradation check.
     */
    private void goNext() {
        BaseFaceController faceController = getFaceController();
        if (faceController != null && faceController.isInvokeByH5c()) {
            if (faceDegraded) {
                closeFaceController("FC01d9", "降级阻断");
            } else {
                go2FaceActivity(faceController.trueName);
            }
        } else if (faceController != null && faceController.checkUnidentified()) {
            go2FaceActivity(faceController.trueName);
        } else {
            // Without a controller, the identity request is sent with only the base JSON.
            JSONObject identityJson = faceController != null ? faceController.getDataForFace() : new JsonBuilder().build();
            HttpClient.startRequest("get_identity_info.htm", identityJson, false, this, new NetCallback<IdentityData>() {
                @Override
                public void success(FragmentActivity activity, IdentityData result) {
                    // The fetched identity is stored globally before the name is checked, so
                    // BaseData holds it even when this flow stops here.
                    BaseData.setUserName(result.identityInfo.trueName);
                    BaseData.identityInfo = result.identityInfo;
                    if (!TextUtils.isEmpty(BaseData.userName)) {
                        go2FaceActivity(BaseData.userName);
                    } else {
                        NewBaseResponse response = new NewBaseResponse("FC0104", getNonIdentityTip());
                        parseFailureBySelf(response);
                    }
                }

                @Override
                public boolean parseFailureBySelf(NewBaseResponse retData) {
                    final String code = retData.retcode;
                    final String msg = retData.retdesc;
                    if ("FC0104".equals(retData.retcode)) {
                        TwoButtonMessageFragment frag = TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                            @Override
                            public String getCode() {
                                return code;
                            }

                            @Override
                            public void leftClick() {
                                closeFaceController(code, msg);
                            }

                            @Override
                            public void rightClick() {
                                goAddCard();
                            }

                            @Override
                            public String getRight() {
                                return getString(R.string.epaysdk_need_add_card);
                            }

                            @Override
                            public String getMsg() {
                                return msg;
                            }
                        });
                        frag.show(getSupportFragmentManager(), "TwoButtonMessageFragment");
                    } else {
                        LogicUtil.showFragmentInActivity(
                                OnlyMessageFragment.getInstance(code, msg, new OnlyMessageFragment.IOnlyMessageCallback() {
                                    @Override
                                    public void callback(String errorCode, String errorMsg) {
                                        closeFaceController(errorCode, errorMsg);
                                    }
                                }), BaseFaceTransparentActivity.this
                        );
                    }
                    return true;
                }
            });
        }
    }

    protected abstract void go2FaceActivity(String userName);

    /**
     * Whatever the card flow returns, the face flow closes with FC0104 and the card result's
     * message, so adding a card never resumes face detection here.
     */
    private void goAddCard() {
        ControllerRouter.route("card", this, ControllerJsonBuilder.getCardJson(false, 3, null), new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                closeFaceController("FC0104", result.msg);
            }
        });
    }

    /**
     * The screen is finished before the result is delivered. The event carries no activity, and
     * nothing is reported when getFaceController returns null.
     */
    protected void closeFaceController(String code, String msg) {
        finish();
        // 把结果传给调用方
        BaseFaceController faceController = getFaceController();
        if (faceController != null) {
            faceController.deal(new BaseEvent(code, msg, null));
        }
    }

    public abstract BaseFaceController getFaceController();

}
