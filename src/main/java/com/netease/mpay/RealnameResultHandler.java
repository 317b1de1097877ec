/*
 * Handles the result of the session fetch made after permissions are granted. On success it pushes
 * account-level flags into process-wide helpers and runs the adapter's doneCallback. On error it
 * has three paths: it counts read-server failures toward a network-test prompt, shows a confirm
 * dialog when login is required, or reports the message directly. The dialog buttons are separate
 * listener classes that call back through this handler's adapter.
 */
package com.netease.mpay;

import com.netease.mpay.aas.AASProxy;
import com.netease.mpay.bridge.douyin.DataLinkHelper;
import com.netease.mpay.server.response.LoginConfigResponse;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.storage.module.CommonConfig;
import com.netease.mpay.storage.module.NetTestRecord;
import com.netease.mpay.storage.store.GlobalConfigStore;
import com.netease.mpay.task.SessionRefreshTask;
import com.netease.mpay.widget.Alerter2;
import com.netease.mpay.widget.ConnectionChecker;
import com.netease.mpay.widget.encryption.RequestWhitelist;

import java.util.Date;

class RealnameResultHandler implements AccountSessionManager.SessionListener {
    final RealnameCallbackAdapter adapter;

    RealnameResultHandler(RealnameCallbackAdapter serviceLocator) {
        this.adapter = serviceLocator;
    }

    public void onSessionError(SessionRefreshTask.ErrorType errType, String errMsg) {
        handleError:
        {
            // Only read-server errors count toward the network-test prompt, and only when an error
            // handler exists and says login is required.
            if (SessionRefreshTask.ErrorType.ReadServerError == errType && adapter.errorCallback != null && adapter.errorCallback.isLoginRequired()) {
                boolean enterNetTestPage = false;
                StorageManager2 sm = new StorageManager2(adapter.activity, adapter.gameId);
                GlobalConfigStore configStore = new GlobalConfigStore(adapter.activity);
                CommonConfig commonConfig = configStore.getCommonConfig();
                NetTestRecord netTestRecord = sm.getPrefStore().getNetTestRecord();
                // The stored record is updated with the current epoch time and the configured
                // interval. If its count has reached netTestLimitTime, the record is cleared and
                // the prompt is shown. Otherwise the updated record is saved, so the count carries
                // over to the next error.
                netTestRecord.update((new Date()).getTime(), commonConfig.netTestLimitInterval);
                if (netTestRecord.count >= commonConfig.netTestLimitTime) {
                    sm.getPrefStore().clearNetTestRecord();
                    enterNetTestPage = true;
                } else {
                    sm.getPrefStore().saveNetTestRecord(netTestRecord);
                }
                if (enterNetTestPage) {
                    new Alerter2(adapter.activity)
                            .createDialog(PluginFacade.getText(adapter.activity, R.string.netease_mpay__network_err_goto_net_test),
                                    PluginFacade.getText(adapter.activity, R.string.netease_mpay__net_check_ok), new NetTestClickListener(this),
                                    PluginFacade.getText(adapter.activity, R.string.netease_mpay__cancel), new CancelClickListener(this), false);
                    // Leaving the labelled block skips the generic error handling below, so only
                    // one dialog appears for this error.
                    break handleError;
                }
            }

            // This is reached by errors other than read-server ones, and by read-server errors
            // that have not yet hit the limit. Login-required errors wait for the user to confirm;
            // any others are reported at once.
            if (adapter.errorCallback != null && adapter.errorCallback.isLoginRequired()) {
                new Alerter2(adapter.activity)
                        .showWithPositive(errMsg, PluginFacade.getText(adapter.activity, R.string.netease_mpay__confirm), new ErrorConfirmClickListener(this, errMsg));
            } else if (adapter.errorCallback != null) {
                adapter.errorCallback.onFailure(errMsg);
            }
        }
    }

    public void onSessionReady(AccountInfo accountInfo, LoginConfigResponse loginConfigResponse) {
        // A null account skips all of the global setup, but doneCallback still runs below.
        if (accountInfo != null) {
            if (accountInfo.aasRollback) {
                AASProxy.getInstance().setAasRollback();
            }
            ServerConfig.ForcedPlatform.setForcedPlatform(accountInfo.forcedPlatform);
            RequestWhitelist.setEnabled(accountInfo.encryptEnabled);
            CommonConfig config = (new GlobalConfigStore(adapter.activity)).getCommonConfig();
            AASProxy.getInstance().setAASStatus(accountInfo.aasStatus, accountInfo.aasMode, accountInfo.aasCode, config.rulesDetail, config.invalidRealnameRuleHeader, accountInfo.aasExtra);
            AASProxy.getInstance().setUnRealnameText(config.rulesSummary, config.rulesSummary);
            // Any non-zero connectionFlag turns the checker's flag on.
            ConnectionChecker.setConnectionFlag(accountInfo.connectionFlag != 0);
            LoginConfigResponse.saveLoginConfig(loginConfigResponse);
            DataLinkHelper.getInst().setEnableReportEvents(accountInfo.reportEvents);
        }

        // This runs on every successful fetch, so doneCallback must be non-null.
        adapter.doneCallback.run();
    }
}
