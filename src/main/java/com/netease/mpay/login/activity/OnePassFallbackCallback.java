/*
 * Handles the result of a one-pass prefetch retry on the type-7 screen that is already shown. A
 * number with a known protocol switches the view to one-pass; any other outcome shows a toast
 * suggesting another login method.
 */
package com.netease.mpay.login.activity;

import android.text.TextUtils;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.storage.module.CommonConfig;
import com.netease.mpay.task.PrefetchMobileTask;

class OnePassFallbackCallback implements PrefetchMobileTask.PrefetchCallback {
    final MobileLoginViewListener viewListener;

    OnePassFallbackCallback(MobileLoginViewListener viewListener) {
        this.viewListener = viewListener;
    }


    @Override
    public void onPrefetchResult(boolean result, String accountName, String protocolKey) {
        // As in DebugLog.showContent, both values must be non-empty and the protocol key must
        // resolve in the common config.
        if (!TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(protocolKey)) {
            CommonConfig.ProtocolInfo protocol = viewListener.controller.commonConfig.getOnePassProtocol(protocolKey);
            if (protocol != null) {
                // Unlike the first prefetch, there is no check against a preferred account here,
                // and returning skips the failure toast.
                viewListener.controller.contentView.showOnePass(accountName, protocol.title, protocol.url, viewListener.controller.accountInfo.onePassSetting);
                return;
            }
        }

        viewListener.controller.toast(
                PluginFacade.getText(
                        viewListener.controller.activity,
                        R.string.netease_mpay__one_pass_login_fail_switch_other_login));
    }
}
