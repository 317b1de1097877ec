package com.netease.mpay.login.activity;

import com.netease.mpay.server.response.MobileCheckResult;
import com.netease.mpay.task.ActionType2;
import com.netease.mpay.task.ServiceRuleDialog;
import com.netease.mpay.widget.StatsTracker;

/**
 * Listener for the service rule dialog opened by MobileCheckCallback. Agreeing continues to mobile
 * login with the saved result.
 */
class ServiceRuleCallback implements ServiceRuleDialog.ServiceRuleListener {
    final MobileCheckCallback outer;
    final MobileCheckResult response;

    ServiceRuleCallback(MobileCheckCallback outer, MobileCheckResult response) {
        this.outer = outer;
        this.response = response;
    }

    @Override
    public void onServiceRuleClick() {
        // Opening the rule only shows it and logs the click; it does not advance the login.
        outer.outer.outer.openLink(ActionType2.ActionKind.MOBILE_SERVICE_RULE);
        StatsTracker.getInstance().trackClick(outer.outer.outer.activity, "service_rule");
    }

    @Override
    public void onAgree() {
        outer.navigateToMobileLogin(response);
    }

    @Override
    public void onRefuse() {

    }
}
