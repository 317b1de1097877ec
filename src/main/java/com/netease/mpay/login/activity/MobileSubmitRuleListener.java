/*
 * Handles the terms dialog for a new number in the type-7 flow, keeping the check result so
 * agreeing can continue the launch.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.server.response.MobileCheckResult;
import com.netease.mpay.task.ActionType2;
import com.netease.mpay.task.ServiceRuleDialog;
import com.netease.mpay.widget.StatsTracker;

class MobileSubmitRuleListener implements ServiceRuleDialog.ServiceRuleListener {
    final MobileSubmitCallback submitCallback;
    final MobileCheckResult response;

    MobileSubmitRuleListener(MobileSubmitCallback submitCallback, MobileCheckResult response) {
        this.submitCallback = submitCallback;
        this.response = response;
    }

    @Override
    public void onServiceRuleClick() {
        // Opens the fixed mobile service rule action instead of a link from the response.
        submitCallback.viewListener.controller
                .openLink(ActionType2.ActionKind.MOBILE_SERVICE_RULE);
        StatsTracker.getInstance().trackClick(submitCallback.viewListener.controller.activity, "service_rule");
    }

    @Override
    public void onAgree() {
        submitCallback.openMobileLogin(response);
    }

    @Override
    public void onRefuse() {
    }
}
