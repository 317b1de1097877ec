/*
 * Listens to the service rule dialog that MobileCheckCallback opens for an unregistered number. A
 * rule click opens the mobile service rule page and counts a service_rule click. Agreeing opens
 * mobile login with the check result kept here. Refusing does nothing.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.server.response.MobileCheckResult;
import com.netease.mpay.task.ActionType2;
import com.netease.mpay.task.ServiceRuleDialog;
import com.netease.mpay.widget.StatsTracker;

class ServiceRuleCallback implements ServiceRuleDialog.ServiceRuleListener {
    final MobileCheckCallback checkCallback;
    final MobileCheckResult response;

    ServiceRuleCallback(MobileCheckCallback checkCallback, MobileCheckResult response) {
        this.checkCallback = checkCallback;
        this.response = response;
    }

    @Override
    public void onServiceRuleClick() {
        checkCallback.listener.presenter.openLink(ActionType2.ActionKind.MOBILE_SERVICE_RULE);
        StatsTracker.getInstance().trackClick(checkCallback.listener.presenter.activity, "service_rule");
    }

    @Override
    public void onAgree() {
        // The stored check result is the one that led to this dialog.
        checkCallback.navigateToMobileLogin(response);
    }

    @Override
    public void onRefuse() {

    }
}
