/*
 * Handles the result of the related-mobile lookup that UrsLoginViewListener.fetchRelatedMobile
 * starts with a UrsLoginTask. On success, the mobile list in the response is checked and, if
 * usable, handed with the typed user name to the SMS sub view's code callback. Errors go to the
 * input activity's task error handling.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.server.response.urslogin.EmailRelatedMobile;
import com.netease.mpay.server.response.urslogin.UrsLoginResponse;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.view.subview.SmsLoginSubView;

class MobileListCallback implements TaskCallback {

    final UrsLoginViewListener viewListener;
    final SmsLoginSubView.SmsCodeCallback codeCallback;
    final String userName;

    MobileListCallback(UrsLoginViewListener viewListener, SmsLoginSubView.SmsCodeCallback codeCallback, String userName) {
        this.viewListener = viewListener;
        this.codeCallback = codeCallback;
        this.userName = userName;
    }

    /**
     * Only a list with exactly one entry moves on to the SMS step, after being cast to
     * EmailRelatedMobile. A list with zero entries, or with two or more, shows the no-bound-phone
     * toast instead.
     */
    void handleMobileList(UrsLoginResponse resp) {
        if (resp.relatedMobiles.size() == 1) {
            codeCallback.onCodeReceived((EmailRelatedMobile) resp.relatedMobiles.get(0), userName);
        } else {
            viewListener.inputActivity.toast(PluginFacade.getText(viewListener.inputActivity.activity, R.string.netease_mpay__urs_login_no_bind_phone));
        }
    }

    @Override
    public void onSuccess(Object data) {
        UrsLoginResponse resp = (UrsLoginResponse) data;

        handleMobileList(resp);
    }

    @Override
    public void onError(TaskError error, String msg) {
        viewListener.inputActivity.handleTaskError(error, msg, null);
    }

}
