package com.netease.mpay.login.activity;

import android.text.TextUtils;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.storage.module.CommonConfig;
import com.netease.mpay.storage.store.GlobalConfigStore;
import com.netease.mpay.task.PrefetchMobileTask;

/**
 * Takes the result of the mobile prefetch started by LoginViewCallback.finishPage and passes the
 * one-pass token and protocol to the view, or shows a toast suggesting another login method.
 */
class OperatorLoginCallback implements PrefetchMobileTask.PrefetchCallback {

    final LoginViewCallback viewCallback;

    OperatorLoginCallback(LoginViewCallback viewCallback) {
        this.viewCallback = viewCallback;
    }

    @Override
    public void onPrefetchResult(boolean agreed, String token, String operatorId) {
        // Stored even when the prefetch failed.
        viewCallback.presenter.agreePrivacy = agreed;
        GlobalConfigStore configStore = new GlobalConfigStore(viewCallback.presenter.activity);
        CommonConfig.ProtocolInfo protocolInfo = configStore.getCommonConfig().getOnePassProtocol(operatorId);
        // Needs a stored protocol for the operator plus a non-empty token and operator id; missing
        // any of them leads to the toast.
        if (protocolInfo != null && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(operatorId)) {
            viewCallback.presenter.loginView.onMobileCredentials(token, protocolInfo.title, protocolInfo.url);
        } else {
            viewCallback.presenter.toast(PluginFacade.getText(viewCallback.presenter.activity, R.string.netease_mpay__one_pass_login_fail_switch_other_login));
        }
    }
}
