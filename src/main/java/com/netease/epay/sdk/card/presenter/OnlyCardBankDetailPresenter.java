/*
 * Adapts the bank-detail step to the "card" controller. The controller's type is captured once as
 * ctrlType, and it selects the behaviour. With ctrlType 4, doneClick first asks
 * judge_bank_allow_Upgrade.htm whether the bank allows an upgrade. With ctrlType 13, or in a
 * non-identity scene, the user counts as identified, and risk-face responses go to goRealName with
 * a scene string specific to that case. Face-verification results are copied into the controller
 * so later steps can read them.
 */
package com.netease.epay.sdk.card.presenter;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_card.presenter.CardBankDetailPresenter;
import com.netease.epay.sdk.base_card.ui.CardBankDetailFragment;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.model.UpgradeIdentityData;
import com.netease.epay.sdk.card.ui.AddCardActivity;
import com.netease.epay.sdk.card.ui.OnlyAddCard1Fragment;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;

public class OnlyCardBankDetailPresenter extends CardBankDetailPresenter {
    /**
     * This is a snapshot taken in the constructor. It stays 0 if the controller is missing at that
     * moment, and later changes to controller.type are not seen.
     */
    protected int ctrlType;

    public OnlyCardBankDetailPresenter(CardBankDetailFragment host) {
        super(host);
        AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
        if (controller != null) {
            this.ctrlType = controller.type;
        }
    }

    @Override
    protected void cacheFaceVerifyId(ControllerResult result) {
        super.cacheFaceVerifyId(result);
        if (!TextUtils.isEmpty(livenessId)) {
            AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
            if (controller != null) {
                controller.livenessId = livenessId;
                controller.isFaceSuccess = result.isSuccess;
            }
        }
    }

    @Override
    public void doneClick() {
        if (ctrlType == 4) {
            goAllowUpgrade();
        } else {
            super.doneClick();
        }
    }

    @Override
    public JSONObject getJsonForCard() {
        return AddOrVerifyCardController.getJsonForCard().build();
    }

    /**
     * Returns at once if no card is selected. The done button is disabled until any response
     * arrives, and onResponseArrived re-enables it. If an upgrade is allowed, the flow proceeds.
     * Otherwise unSupportDesc is shown, and closing that message proceeds only when isAllowSign
     * was true.
     */
    protected void goAllowUpgrade() {
        if (card == null) {
            return;
        }
        host.setButtonEnable(false);
        JSONObject params = getJsonForCard();
        LogicUtil.jsonPut(params, "bankId", card.bankId);
        HttpClient.startRequest("judge_bank_allow_Upgrade.htm", params, false, actv, new NetCallback<UpgradeIdentityData>() {
            @Override
            public void onResponseArrived() {
                host.setButtonEnable(true);
            }

            @Override
            public void success(FragmentActivity activity, UpgradeIdentityData upgradeIdentityData) {
                if (upgradeIdentityData.isAllowUpgrade) {
                    next();
                } else {
                    boolean ifAllowSign = upgradeIdentityData.isAllowSign;
                    OnlyMessageFragment.getInstance("code", upgradeIdentityData.unSupportDesc, new OnlyMessageFragment.IOnlyMessageCallback() {
                        @Override
                        public void callback(String key, String code) {
                            if (ifAllowSign) {
                                next();
                            }
                        }
                    }).show(actv.getSupportFragmentManager(), "WarningFragment");
                }
            }
        });
    }

    @Override
    public boolean isIdentified() {
        if (ctrlType == 13) {
            return true;
        }
        if (AddOrVerifyCardController.isNotIdentityScene()) {
            return true;
        }

        return super.isIdentified();
    }

    @Override
    public void jumpToAddCard1(String bankNo) {
        Activity activity = FrameworkActivityManager.getInstance().currentActivity();
        if (activity instanceof AddCardActivity) {
            AddCardActivity addCardActivity = (AddCardActivity) activity;
            addCardActivity.setContentFragment(OnlyAddCard1Fragment.getInstance(bankNo));
        }
    }

    @Override
    public boolean needFaceVerify(NewBaseResponse response) {
        if (ctrlType == 13 && containRiskFace(response)) {
            goRealName("verified_inGateSign");
            return true;
        }
        if (AddOrVerifyCardController.isNotIdentityScene() && containRiskFace(response)) {
            goRealName("NOT_IDENTITY_SDK_BIND_CARD");
            return true;
        }
        return super.needFaceVerify(response);
    }

}
