/*
 * Handles the service rule dialog shown to an unregistered number on the mobile login path.
 * Agreeing opens mobile login with the kept check result.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.server.response.MobileCheckResult;
import com.netease.mpay.task.ActionType2;
import com.netease.mpay.task.ServiceRuleDialog;
import com.netease.mpay.widget.StatsTracker;

class SmsServiceRuleCallback implements ServiceRuleDialog.ServiceRuleListener {

    final SmsCodeCallback smsCallback;
    final MobileCheckResult checkResult;

    SmsServiceRuleCallback(SmsCodeCallback smsCallback, MobileCheckResult checkResult) {
        this.smsCallback = smsCallback;
        this.checkResult = checkResult;
    }

    @Override
    public void onServiceRuleClick() {
        // Opens the mobile service rule and tracks the click.
        smsCallback.viewCallback.presenter.openLink(ActionType2.ActionKind.MOBILE_SERVICE_RULE);
        StatsTracker.getInstance().trackClick(smsCallback.viewCallback.presenter.activity, "service_rule");
    }

    @Override
    public void onAgree() {
        // Opens the mobile login page with the result kept from the query.
        smsCallback.launchMobileLogin(checkResult);
    }

    @Override
    public void onRefuse() {
    }
}
