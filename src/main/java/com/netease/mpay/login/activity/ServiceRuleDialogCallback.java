/*
 * Mobile2 counterpart of ServiceRuleCallback. A rule click opens the registration agreement from
 * the check response through Mobile2CheckCallback, agreeing opens mobile2 login with that
 * response, and refusing does nothing.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.server.response.LoginInfoResponse;
import com.netease.mpay.task.ServiceRuleDialog;

class ServiceRuleDialogCallback implements ServiceRuleDialog.ServiceRuleListener {
    final Mobile2CheckCallback checkCallback;
    final LoginInfoResponse response;

    ServiceRuleDialogCallback(Mobile2CheckCallback checkCallback, LoginInfoResponse response) {
        this.checkCallback = checkCallback;
        this.response = response;
    }

    @Override
    public void onServiceRuleClick() {
        checkCallback.onServiceRuleAccepted(response);
    }

    @Override
    public void onAgree() {
        checkCallback.navigateToMobile2Login(response);
    }

    @Override
    public void onRefuse() {

    }
}
