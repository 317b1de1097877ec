/*
 * Handles the service rule dialog opened when a mini migrate ticket expired. Agreeing reruns the
 * same login with hasDouYinLogin set.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.task.ActionType2;
import com.netease.mpay.task.ServiceRuleDialog;
import com.netease.mpay.widget.StatsTracker;

class ServiceRuleCallback3 implements ServiceRuleDialog.ServiceRuleListener {

    final DouYinMiniTaskCallback miniCallback;

    ServiceRuleCallback3(DouYinMiniTaskCallback miniCallback) {
        this.miniCallback = miniCallback;
    }

    @Override
    public void onServiceRuleClick() {
        // Opens the mobile service rule and tracks the click.
        miniCallback.miniLogin.presenter.openLink(ActionType2.ActionKind.MOBILE_SERVICE_RULE);
        StatsTracker.getInstance().trackClick(miniCallback.miniLogin.presenter.activity, "service_rule");
    }

    @Override
    public void onAgree() {
        // Set before the rerun, because doDouYinMiniLogin passes the flag into the new task.
        miniCallback.miniLogin.presenter.hasDouYinLogin = true;
        // Reuses the original ticket.
        miniCallback.miniLogin.doDouYinMiniLogin(miniCallback.ticket);
    }

    @Override
    public void onRefuse() {
    }
}
