/*
 * Listens to the service-rule dialog shown for an unregistered mobile number. Agreeing continues
 * to mobile login through the owning PhoneCheckCallback with the same check result. The rule link
 * opens the mobile service rule page and records a "service_rule" click.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.server.response.MobileCheckResult;
import com.netease.mpay.task.ActionType2;
import com.netease.mpay.task.ServiceRuleDialog;
import com.netease.mpay.widget.StatsTracker;

class MobileServiceRuleListener implements ServiceRuleDialog.ServiceRuleListener {
    final PhoneCheckCallback checkCallback;
    final MobileCheckResult result;

    MobileServiceRuleListener(PhoneCheckCallback checkCallback, MobileCheckResult result) {
        this.checkCallback = checkCallback;
        this.result = result;
    }

    @Override
    public void onAgree() {
        checkCallback.startMobileLogin(result);
    }

    @Override
    public void onRefuse() {
    }

    @Override
    public void onServiceRuleClick() {
        checkCallback.listener.loginActivity.openLink(ActionType2.ActionKind.MOBILE_SERVICE_RULE);
        StatsTracker.getInstance().trackClick(checkCallback.listener.loginActivity.activity, "service_rule");
    }
}
