package com.netease.epay.sdk.pay.ui.card;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.SignCardData;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Binding a card may need a pay password first. The password is set in the epay app itself, not in this SDK: when
 * one is needed, the password step ends unsuccessfully (afterSetPwd). Without that step the binding goes on in
 * addCardNextStep; a bound card ends the add-card flow with its quickPayId.
 */
public class AddCardMustSetPwdPresenter {
    protected boolean isNeedSetPwd() {
        return false;
    }

    /** Before signing; true when the password step takes the flow over. */
    public boolean preSignCard(FragmentActivity activity) {
        return prePassword(activity);
    }

    /** Before paying with a signed card; true when the password step takes the flow over. */
    public boolean preSignPayCard(FragmentActivity activity) {
        return prePassword(activity);
    }

    private boolean prePassword(FragmentActivity activity) {
        if (!isNeedSetPwd()) {
            return false;
        }
        afterSetPwd(new ControllerResult("FC0005", "请先在网易支付设置支付密码", null, activity));
        return true;
    }

    protected void afterSetPwd(ControllerResult result) {
        if (result.isSuccess) {
            addCardNextStep();
        }
    }

    protected void addCardNextStep() {
        DATrackUtil.trackEvent("addCardNextStep", "card", null, getTrackData());
    }

    public Map<String, String> getTrackData() {
        return new HashMap<>();
    }

    /** The card is signed: unless a password is still needed, the add-card flow ends with it. */
    public void justTrySetPassword(FragmentActivity activity, NewBaseResponse response) {
        if (prePassword(activity)) {
            return;
        }
        BaseController controller = ControllerRouter.getController("card");
        if (controller != null) {
            BaseEvent event = new BaseEvent("000000", "绑卡成功", activity);
            SignCardData data = (SignCardData) response.result;
            event.obj = data.cardInfo == null ? null : data.cardInfo.quickPayId;
            controller.deal(event);
        }
    }
}
