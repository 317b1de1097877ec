/*
 * Handles the service rule dialog opened when a cloud migrate ticket expired. Agreeing reruns the
 * same login with hasDouYinLogin set.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.task.ActionType2;
import com.netease.mpay.task.ServiceRuleDialog;
import com.netease.mpay.widget.StatsTracker;

class ServiceRuleCallback2 implements ServiceRuleDialog.ServiceRuleListener {

    final DouYinCloudTaskCallback taskCallback;

    ServiceRuleCallback2(DouYinCloudTaskCallback taskCallback) {
        this.taskCallback = taskCallback;
    }

    @Override
    public void onServiceRuleClick() {
        // Opens the mobile service rule and tracks the click.
        taskCallback.cloudLogin.presenter.openLink(ActionType2.ActionKind.MOBILE_SERVICE_RULE);
        StatsTracker.getInstance().trackClick(taskCallback.cloudLogin.presenter.activity, "service_rule");
    }

    @Override
    public void onAgree() {
        // Set before the rerun, because doDouYinCloudLogin passes the flag into the new task.
        taskCallback.cloudLogin.presenter.hasDouYinLogin = true;
        // Reuses the original ticket without migrate data.
        taskCallback.cloudLogin.doDouYinCloudLogin(taskCallback.ticket, null);
    }

    @Override
    public void onRefuse() {
    }
}
