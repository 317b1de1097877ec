/*
 * Refreshes the session's account info, login rules and shared config, then reports once the login
 * restore handling is done. request runs three server steps in order under a class-wide lock:
 * account info when it is missing or expired, rules when missing or past validUntil, and common
 * config when the stored copy's version does not match. Each step fills the shared result and
 * persists what it gets. onResult then goes through runAfterLogin before notifying the callback. A
 * failing step records whether it was a retryable network error and stops the remaining steps.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;

import com.netease.mpay.ChannelSupport;
import com.netease.mpay.login.RestoreProxy;
import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.CommonConfigRequest;
import com.netease.mpay.server.request.LoginConfigRequest;
import com.netease.mpay.server.request.login.RuleSyncRequest;
import com.netease.mpay.server.response.CommonConfigResponse;
import com.netease.mpay.server.response.LoginConfigResp;
import com.netease.mpay.server.response.LoginConfigResponse;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.consts.ChannelType;
import com.netease.mpay.storage.module.AccountExtra;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.storage.module.AccountInfo2;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.CommonConfig;
import com.netease.mpay.storage.module.LoginGroup;
import com.netease.mpay.storage.module.LoginPolicy;
import com.netease.mpay.storage.module.RuleMap;
import com.netease.mpay.storage.module.RuleSet;
import com.netease.mpay.storage.store.GlobalConfigStore;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.core.TaskResult;
import com.netease.mpay.widget.ActivityUtil;
import com.netease.mpay.widget.BackgroundExecutor;
import com.netease.mpay.widget.net.RequestException;

public class SessionRefreshTask extends BaseTask {

    /**
     * ReadServerError is reported only when handleServerError found a retryable failure while
     * connected; any other failure is Unknown.
     */
    public enum ErrorType {
        ReadServerError,
        Unknown
    }

    /**
     * Filled step by step in request. A failure leaves the later fields null, and onRefreshFailed
     * still receives this partial object.
     */
    public static class SessionRefreshResult {
        public AccountInfo userInfo;
        public LoginConfigResponse serverUserInfo;
        public CommonConfig config;
    }

    public interface SessionRefreshCallback {
        void onRefreshed(SessionRefreshResult result);
        void onRefreshFailed(ErrorType errId, String errMsg, SessionRefreshResult result);
    }

    public SessionRefreshTask(Activity activity, String gameId, AccountInfo userInfo,
                              LoginConfigResponse serverUserInfo, SessionRefreshCallback callback,
                              boolean isRetry) {
        super(activity, gameId, null, null);
        this.userInfo = userInfo;
        this.serverUserInfo = serverUserInfo;
        this.callback = callback;
        this.isRetry = isRetry;
    }

    /**
     * Prefers the rules response fetched in this run and falls back to the one passed to the
     * constructor.
     */
    private LoginConfigResponse getBestUserInfo() {
        LoginConfigResponse userInfo = serverUserInfo;

        if (result != null && result.serverUserInfo != null) {
            userInfo = result.serverUserInfo;
        }
        return userInfo;
    }

    @Override
    protected Void request(final TaskContext context) throws ServerException {
        // The lock is static, so request runs one at a time across all instances.
        synchronized (lock) {
            result = new SessionRefreshResult();
            AccountInfo2 accountInfo2 = context.execution.getAccountInfoStore().getAccount();
            // expireTime is compared with the current time in milliseconds. For example, an
            // expireTime one second in the past triggers a fresh LoginConfigRequest.
            if (userInfo == null || userInfo.expireTime < new Date().getTime()) {
                try {
                    ServerClient sc = new ServerClient(activity, gameId, productId);
                    LoginConfigResp resp = (LoginConfigResp) sc.execute(new LoginConfigRequest(gameId, accountInfo2.uid), isRetry);
                    result.userInfo = buildUserInfo(context, resp);
                } catch (ServerException e) {
                    handleServerError(e);
                }
            }

            // A validUntil of -1 is treated as never expiring. A null response or any other value
            // already past triggers a rule sync.
            if (serverUserInfo == null ||
                    (serverUserInfo.validUntil != -1 && serverUserInfo.validUntil < new Date().getTime())) {
                try {
                    RuleMap ruleMap = context.execution.getPrefStore().getRuleMap();
                    RuleSet localRuleSet = ruleMap != null ? ruleMap.getCurrentRules() : null;
                    ServerClient sc = new ServerClient(activity, gameId, productId);
                    // The request carries the current local rule set, or null when none is stored,
                    // together with whether the device is in the China region.
                    RuleSyncRequest request = new RuleSyncRequest(gameId, accountInfo2.uid, ChannelSupport.isChinaRegion((Context) activity), localRuleSet);
                    result.serverUserInfo = (LoginConfigResponse) sc.execute(request, isRetry);
                    RuleSet serverRuleSet = result.serverUserInfo != null ? result.serverUserInfo.getRuleSet() : null;
                    // The server set is saved only when its key is non-empty and differs from the
                    // local key. For example, local "a" and server "a" skip the save, while local
                    // null and server "b" store it, creating a RuleMap first if none existed.
                    if (serverRuleSet != null && !TextUtils.isEmpty(serverRuleSet.key)
                            && !(localRuleSet != null && TextUtils.equals(localRuleSet.key, serverRuleSet.key))) {
                        if (ruleMap == null) {
                            ruleMap = new RuleMap();
                        }
                        ruleMap.putRules(serverRuleSet);
                        context.execution.getPrefStore().saveRuleMap(ruleMap);
                    }
                } catch (ServerException e) {
                    handleServerError(e);
                }
            }

            // This check runs after the account-info step, so it can read a version that
            // buildUserInfo just saved.
            CommonConfig oldCommonConfig = new GlobalConfigStore(activity).getCommonConfig();
            if (oldCommonConfig == null || !oldCommonConfig.isVersionMatch(context.execution.getPrefStore().getAccountInfo().version)) {
                try {
                    ServerClient sc = new ServerClient(activity, gameId, productId);
                    CommonConfigResponse resp = (CommonConfigResponse) sc.execute(new CommonConfigRequest(), isRetry);
                    result.config = buildConfig(context, resp);
                } catch (ServerException e) {
                    handleServerError(e);
                }
            } else {
                result.config = oldCommonConfig;
            }
            return null;
        }
    }

    private void runAfterLogin(Runnable task) {
        boolean firstOpen = RestoreProxy.getInstance().isFirstOpen();
        LoginConfigResponse userInfo = getBestUserInfo();
        RestoreProxy.getInstance().updateLoginConfig(userInfo);
        // On first open the notification is handed to recoverLoginData. Otherwise login data is
        // uploaded once the static sRunOnce flag allows it, and the notification runs immediately
        // on this thread.
        if (firstOpen) {
            RestoreProxy.getInstance().recoverLoginData(userInfo, task);
        } else {
            if (!sRunOnce) {
                sRunOnce = true;
                RestoreProxy.getInstance().uploadLoginData();
            }
            task.run();
        }
    }

    private void handleServerError(ServerException e) throws ServerException {
        // For example, error code -2 with a retry code in extra 0 while the network is connected
        // marks a read-server error; anything else clears the flag. The rethrow aborts the
        // remaining steps of request.
        serverError = (-2 == e.getErrorCode())
                && RequestException.ErrorKind.isRetryCode(e.getExtraInt(0))
                && ActivityUtil.isNetworkConnected(activity);
        throw e;
    }

    @Override
    protected void onResult(final TaskResult taskResult, final TaskCallback finalCallback) {
        // The base handling runs first. notifyCallback is deferred until runAfterLogin has dealt
        // with restoring login data.
        super.onResult(taskResult, finalCallback);
        runAfterLogin(new Runnable() {
            @Override
            public void run() {
                notifyCallback(taskResult);
            }
        });
    }

    private AccountInfo buildUserInfo(final TaskContext context, final LoginConfigResp configResp) {
        // Timestamps are updated before the new account info is saved, because updateTimestamps
        // compares against the updateTime stored earlier.
        updateTimestamps(context.execution, configResp.serverTime);

        final AccountInfo userInfo = new AccountInfo();
        userInfo.updateFrom(configResp);
        context.execution.getPrefStore().saveAccountInfo(userInfo);

        LoginPolicy policy = buildPolicy(configResp, context.execution);
        // A null policy means the stored one is kept, and nothing is saved.
        if (policy != null) {
            context.execution.getPrefStore().savePolicy(policy);
        }

        if (userInfo.loginGroup != null) {
            // Group names are added on a background executor, so they may not be stored yet when
            // request returns.
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    for (LoginGroup.LoginGroupItem account : (ArrayList<LoginGroup.LoginGroupItem>) userInfo.loginGroup.items) {
                        context.execution.getPrefStore().addGroupItem(account.accountName);
                    }
                }
            });
        }

        return userInfo;
    }

    private CommonConfig buildConfig(final TaskContext context, final CommonConfigResponse resp) {
        CommonConfig config = new CommonConfig();
        config.commonVersion = resp.commonVersion;
        config.structVersion = 11;
        config.uppayPackage = resp.uppayPackage;
        // Non-positive values fall back to defaults: netTestLimitTime becomes 3.
        // netTestLimitInterval is taken as seconds and turned into milliseconds, so 30 becomes
        // 30000 and 0 becomes 600000, which is ten minutes.
        config.netTestLimitTime = (resp.netTestLimitTime > 0) ? resp.netTestLimitTime : 3;
        config.netTestLimitInterval = (resp.netTestLimitInterval > 0) ? resp.netTestLimitInterval * 1000L : 10 * 60 * 1000;
        config.serviceMailbox = resp.serviceMailbox;
        config.serviceUrsFindPwd = resp.serviceUrsFindPwd;
        config.serviceUrsAppeal = resp.serviceUrsAppeal;
        config.serviceYdAppeal = resp.serviceYdAppeal;
        config.serviceYdRegAgreement = resp.serviceYdRegAgreement;
        config.serviceYdPrivacyAgreement = resp.serviceYdPrivacyAgreement;
        config.servicePrivacyAgreement = resp.servicePrivacyAgreement;
        config.escapeDictionary = resp.escapeDictionary;
        config.pollingInterval = resp.pollingInterval;
        config.pollingTimeout = resp.pollingTimeout;
        config.pollingIntervalOfPayResult = resp.pollingIntervalOfPayResult;
        config.pollingTimeoutOfPayResult = resp.pollingTimeoutOfPayResult;
        config.pollingIntervalOfMcardResult = resp.pollingIntervalOfMcardResult;
        config.pollingTimeoutOfMcardResult = resp.pollingTimeoutOfMcardResult;
        config.recentAccounts = resp.recentAccounts;
        config.qrcodeRemember = resp.qrcodeRemember;
        config.rulesSummary = resp.rulesSummary;
        config.rulesDetail= resp.rulesDetail;
        config.rulesDeposit = resp.rulesDeposit;
        config.rulesPayment = resp.rulesPayment;
        config.aasCountryCodes = resp.aasCountryCodes;
        config.depositJson = resp.depositJson;
        config.onePass = resp.onePass;
        config.inputConfig = resp.inputConfig;
        config.passwordEditOption = resp.passwordEditOption;
        config.webViewWhiteList = resp.webViewWhiteList;
        config.jumpUrlPrefixes = resp.jumpUrlPrefixes;
        config.ownershipConfirm = resp.ownershipConfirm;
        config.overseaConfirm = resp.overseaConfirm;
        config.invalidRealnameRuleHeader = resp.invalidRealnameRuleHeader;
        config.douyinMigrateProtocolUrl = resp.douyinMigrateProtocolUrl;
        config.douyinMigrateProtocolTitle = resp.douyinMigrateProtocolTitle;
        config.douyinCloudMigrateProtocolUrl = resp.douyinCloudMigrateProtocolUrl;
        config.douyinCloudMigrateProtocolTitle = resp.douyinCloudMigrateProtocolTitle;
        // The config is saved globally, so a later refresh reuses it while its version matches.
        new GlobalConfigStore(activity).saveCommonConfig(config);
        return config;
    }

    private void notifyCallback(TaskResult taskResult) {
        // Does nothing without a callback. Success and failure both receive the shared result
        // object.
        if (callback != null) {
            if (taskResult.success) {
                callback.onRefreshed(result);
            } else {
                callback.onRefreshFailed(serverError ? ErrorType.ReadServerError : ErrorType.Unknown, taskResult.message, result);
            }
        }
    }

    private void updateTimestamps(StorageManager2 storage, long serverTime) {
        AccountInfo userInfo = storage.getPrefStore().getAccountInfo();
        // Returns early when the stored updateTime already equals the server time, so a repeated
        // refresh with the same time writes nothing.
        if (userInfo.updateTime == serverTime) {
            return;
        }
        for (AccountRecord record : storage.getAccountStore().getAccountList().accounts) {
            // needSync comes from the stored account info, so when it is false no record changes.
            // Otherwise each record with a supported login type and a store key gets its extra
            // time set to serverTime.
            if (userInfo.needSync && ChannelType.isSupportedChannel(record.loginType) && record.storeKey != null) {
                AccountExtra extra = storage.getPrefStore().getExtra(record.storeKey);
                extra.setTime(serverTime);
                storage.getPrefStore().putExtra(record.storeKey, extra);
            }
        }
    }

    private LoginPolicy buildPolicy(LoginConfigResp resp, StorageManager2 storage) {
        LoginPolicy policy = storage.getPrefStore().getPolicy();

        // The new values apply when the response is not debug, or when it is debug with a later
        // deadline than the stored one. A debug response with an equal or earlier deadline keeps
        // the stored policy, and the method returns null.
        if (!resp.isDebug || resp.deadline > policy.deadline) {
            policy.debug = resp.isDebug;
            policy.deadline = resp.deadline;
            // maxRetry is in seconds and widened to long before multiplying. For example, 5 sets
            // retryUntil to now plus 5000 ms, and 0 or less clears it to 0.
            policy.retryUntil = (resp.maxRetry > 0) ? (new Date().getTime() + ((long)resp.maxRetry) * 1000) : 0;

            return policy;
        }
        return null;
    }

    /**
     * Shared by all instances; once it is set, runAfterLogin skips the upload.
     */
    private static volatile boolean sRunOnce = false;
    private static final Object lock = new Object();

    // result
    private SessionRefreshResult result;
    /**
     * Set by handleServerError and read by notifyCallback to choose the error type.
     */
    private boolean serverError = false;

    /**
     * Account info from the caller; when it is null or expired, request fetches a new copy.
     */
    private AccountInfo userInfo;
    private LoginConfigResponse serverUserInfo;
    private SessionRefreshCallback callback;
    private boolean isRetry;
}
