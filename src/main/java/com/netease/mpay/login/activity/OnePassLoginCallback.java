/*
 * Receives the number prefetch started by finishPage. The remember flag is stored on the presenter
 * for the later one-pass login. The protocol is looked up by the returned key. The view gets the
 * masked number with the protocol's title and link only when the protocol, number and key are all
 * present; otherwise a toast suggests another login method.
 */
package com.netease.mpay.login.activity;

import android.text.TextUtils;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.storage.module.CommonConfig;
import com.netease.mpay.storage.store.GlobalConfigStore;
import com.netease.mpay.task.PrefetchMobileTask;

class OnePassLoginCallback implements PrefetchMobileTask.PrefetchCallback {
    final LoginViewListener listener;

    OnePassLoginCallback(LoginViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPrefetchResult(boolean rememberFlag, String maskedPhone, String privacyKey) {
        // Stored before the checks, so a failed prefetch updates it as well.
        listener.presenter.rememberAccount = rememberFlag;
        CommonConfig.ProtocolInfo info = new GlobalConfigStore(listener.presenter.activity).getCommonConfig().getOnePassProtocol(privacyKey);
        if (info == null || TextUtils.isEmpty(maskedPhone) || TextUtils.isEmpty(privacyKey)) {
            listener.presenter.toast(PluginFacade.getText(listener.presenter.activity, R.string.netease_mpay__one_pass_login_fail_switch_other_login));
        } else {
            listener.presenter.loginView.onMobileCredentials(maskedPhone, info.title, info.url);
        }
    }
}
