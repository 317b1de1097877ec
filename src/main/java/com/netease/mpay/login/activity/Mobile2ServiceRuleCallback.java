/*
 * Passes the three buttons of a service-rule dialog back to the Mobile2LoginCallback that opened
 * it. The LoginInfoResponse from construction goes with each call: the rule link shows that
 * response's rule, and agreeing starts the mobile login with it.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.server.response.LoginInfoResponse;
import com.netease.mpay.task.ServiceRuleDialog;

/**
 * Listener for the Mobile2LoginCallback rule dialog. Agree launches Mobile2LoginActivity; refuse
 * does nothing.
 */
class Mobile2ServiceRuleCallback implements ServiceRuleDialog.ServiceRuleListener {

    final Mobile2LoginCallback mobile2Callback;
    /**
     * Kept from construction so a later agree still has the login info the dialog was shown for.
     */
    final LoginInfoResponse loginInfo;

    Mobile2ServiceRuleCallback(Mobile2LoginCallback mobile2Callback, LoginInfoResponse loginInfo) {
        this.mobile2Callback = mobile2Callback;
        this.loginInfo = loginInfo;
    }

    @Override
    public void onServiceRuleClick() {
        mobile2Callback.showServiceRuleFor(loginInfo);
    }

    @Override
    public void onAgree() {
        mobile2Callback.launchMobile2Login(loginInfo);
    }

    @Override
    public void onRefuse() {
    }
}
