/*
 * Handles the terms dialog shown to a number that is not yet registered in the type-14 flow.
 * Agreeing continues to the login screen with the stored check response.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.server.response.LoginInfoResponse;
import com.netease.mpay.task.ServiceRuleDialog;
import com.netease.mpay.widget.StatsTracker;

class Mobile2ServiceRuleListener implements ServiceRuleDialog.ServiceRuleListener {
    final Mobile2SubmitCallback submitCallback;
    final LoginInfoResponse response;

    Mobile2ServiceRuleListener(Mobile2SubmitCallback submitCallback, LoginInfoResponse response) {
        this.submitCallback = submitCallback;
        this.response = response;
    }

    @Override
    public void onServiceRuleClick() {
        // Opens the registration agreement link carried in the server response, not a fixed rule
        // page.
        submitCallback.viewListener.controller.openWebLink(response.regAgreement);
        StatsTracker.getInstance().trackClick(submitCallback.viewListener.controller.activity, "service_rule");
    }

    @Override
    public void onAgree() {
        submitCallback.openMobile2Login(response);
    }

    /**
     * Refusing leaves the user on the phone-entry screen, since nothing is launched.
     */
    @Override
    public void onRefuse() {
    }
}
