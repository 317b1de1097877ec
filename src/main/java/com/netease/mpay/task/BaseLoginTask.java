/*
 * Shared skeleton for login tasks. A subclass supplies the server request through createRequest
 * and the storage step through onLoginSuccess. request() builds a per-run TaskContext, executes
 * the request, fills gaps in the response from the stored account, and then calls onLoginSuccess.
 * onResult sends the outcome through a real-name check, a bind check, or direct dispatch to the
 * LoginResultCallback, and it can also copy group accounts on a background thread.
 * persistLoginResult is the common storage path: it merges the response into an AccountRecord,
 * saves it, and then updates the group, bind, guest udid and device profile records.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.bridge.MPayBridge;
import com.netease.mpay.bridge.douyin.DataLinkHelper;
import com.netease.mpay.login.LoginContext;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.response.LoginConfigResponse;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.server.transfer.AccountChangedTransfer;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.module.AccountInfo2;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.AccountUtils;
import com.netease.mpay.storage.module.FilterConfig;
import com.netease.mpay.storage.module.LoginGroup;
import com.netease.mpay.storage.store.GlobalConfigStore;
import com.netease.mpay.storage.store.base.BitmapEntry;
import com.netease.mpay.storage.store.base.EncryptedStore;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.core.TaskResult;
import com.netease.mpay.view.widget.UserSnapshot;
import com.netease.mpay.widget.Alerter2;
import com.netease.mpay.widget.ClientLogTracker;

import java.util.ArrayList;

public abstract class BaseLoginTask extends BaseTask {

    /**
     * accountId is set on every request and used to detect that the server answered for a
     * different account. needBind makes TaskContext require a stored account with loginType 2, and
     * request() sends that account's credentials as bind info.
     */
    public static class LoginOptions {
        String accountId = null;
        boolean needBind = false;

        public LoginOptions() {
        }

        public LoginOptions(String accountId, boolean needBind) {
            this.accountId = accountId;
            this.needBind = needBind;
        }
    }

    /**
     * onComplete receives the final response after any real-name or bind step. onError receives
     * the task error and its message.
     */
    public interface LoginResultCallback {
        void onComplete(LoginResp response);
        void onError(TaskCallback.TaskError error, String message);
    }

    protected LoginOptions options;
    protected LoginResultCallback callback;
    /**
     * Stays null until initLoadingView is called. persistLoginResult uses it to render the guest
     * udid bitmap, and while it is null no bitmap is saved.
     */
    private UserSnapshot loadingView;

    protected BaseLoginTask(Activity activity, String appId, String appKey, LoginOptions options, boolean showLoading,
                            final LoginResultCallback callback) {
        super(activity, appId, appKey, null);

        // A null options argument is replaced with defaults, so later reads of accountId and
        // needBind never dereference null.
        this.options = options == null ? new LoginOptions() : options;
        this.callback = callback;
        if (showLoading) {
            super.setForeground();
        }
        // Runs on every construction, but it does real work only the first time per stored filter
        // config.
        initLoginState();
    }

    /**
     * Returns at once when the stored FilterConfig is already strict. Otherwise it sets strict,
     * marks the user as not new, and saves the config. Then, if login mode 2 is enabled and
     * storage is scoped, it writes the current account's tokenId to media as a rendered bitmap.
     */
    private void initLoginState() {
        StorageManager2 storageManager2 = new StorageManager2(activity, gameId);
        FilterConfig config = storageManager2.getPrefStore().getFilterConfig();
        if (config.strict) {
            return;
        }

        // The flag is saved before the media sync, so later constructions skip this block even if
        // the sync that follows throws.
        config.strict = true;
        MPayBridge.getInstance().markNotNewUser(activity);
        storageManager2.getPrefStore().saveFilterConfig(config);

        LoginConfigResponse loginConfigResponse = LoginConfigResponse.load(activity, gameId);
        LoginConfigResponse.ModeConfig config2Mode = loginConfigResponse.getModeConfig(2);

        // The media copy also requires a current account with a non-empty tokenId. Otherwise only
        // the flag is saved.
        if (config2Mode.enabled && EncryptedStore.isScopedStorage()) {
            AccountRecord current = storageManager2.getAccountStore().getCurrentAccount();
            if (current != null && !TextUtils.isEmpty(current.tokenId)) {
                storageManager2.getGuestStore().syncUuidToMedia(new BitmapEntry(
                        UserSnapshot.getInstance(activity).renderText(current.tokenId), current.tokenId));
            }
        }
    }

    public void initLoadingView() {
        loadingView = UserSnapshot.getInstance(activity);
    }

    /**
     * Logs the token-fetch start only when shouldShowLoading returns true. Among the tasks here,
     * that is TokenLoginTask.
     */
    @Override
    protected void onTaskEnd() {
        super.onTaskEnd();
        if(shouldShowLoading()) {
            ClientLogTracker.traceLoginGetTokenStart(false);
        }
    }

    /**
     * Rethrows by default. A subclass may return a substitute response instead, and that response
     * then goes through the same repair steps and onLoginSuccess as a server response.
     */
    protected LoginResp onRequestError(TaskContext context, ServerException e) throws ServerException {
        throw e;
    }

    /**
     * This flag also controls the traceLoginGetTokenDone calls in dispatchResult.
     */
    protected boolean shouldShowLoading() {
        return false;
    }

    protected abstract LoginRequest createRequest(TaskContext context) throws ServerException;
    protected abstract void onLoginSuccess(TaskContext context, LoginResp resp);

    /**
     * Per-run state for request(): the storage, a server client, the device profile and, when
     * binding, the stored guest record to bind from.
     */
    public class TaskContext {

        private final BaseTask.TaskContext execution;

        protected StorageManager2 storage;
        protected ServerClient serverClient;

        public AccountInfo2 profile;

        protected AccountRecord loginInfo;

        TaskContext(BaseTask.TaskContext context) throws ServerException {
            this.execution = context;
            // Storage is taken from the base context's execution field, so this task and the base
            // task share one StorageManager2.
            this.storage = context.execution;
            this.serverClient = new ServerClient(activity, gameId, productId);
            this.profile = context.getProfile();
            // 获取账号信息
            this.loginInfo = null;
            // The record is read under productId. A missing record, a loginType other than 2, or
            // an empty userId or token aborts the run with ServerRejectException.
            if (options.needBind) {
                this.loginInfo = storage.getAccountStore().getAccount(productId);
                if(null == this.loginInfo || 2 != this.loginInfo.loginType ||
                        TextUtils.isEmpty(this.loginInfo.userId) || TextUtils.isEmpty(this.loginInfo.token)) {
                    throw new ServerException.ServerRejectException(PluginFacade.getText(activity, R.string.netease_mpay__login_err_not_guest_to_bind));
                }
            }

            // The base context receives null when not binding, so a previous run's login info
            // never leaks into this one.
            context.setLoginInfo(this.loginInfo);
        }

        protected void setLoginInfo(AccountRecord loginInfo) {
            execution.setLoginInfo(loginInfo);
        }
    }

    /**
     * Assigned on every request() call. The background runnable in onResult reads it, so request()
     * must have run before onResult.
     */
    private TaskContext context;

    @Override
    protected final LoginResp request(BaseTask.TaskContext execution) throws ServerException {
        LoginResp result;
        // Built outside the try block, so a bind rejection thrown here bypasses onRequestError and
        // propagates directly.
        this.context = new TaskContext(execution);
        try {
            LoginRequest request = createRequest(this.context);
            // accountId may be null when the options are defaults.
            request.setAccountId(this.options.accountId);
            if (this.options.needBind) {
                if (this.context.loginInfo != null
                        && !TextUtils.isEmpty(this.context.loginInfo.userId) && !TextUtils.isEmpty(this.context.loginInfo.token)) {
                    // The guest's userId and token, already checked in TaskContext, go to the
                    // server as bind credentials.
                    request.setBindInfo(new LoginRequest.BindInfo(this.context.loginInfo.userId, this.context.loginInfo.token));
                }
            }
            result = (LoginResp) this.context.serverClient.execute(request);
            // When the response belongs to another account, AccountChangedTransfer decides from
            // the response type whether to continue. If it returns false, the resulting
            // UnknownServerException is caught below and handed to onRequestError.
            if(result.isAnotherAccount(this.options.accountId)) {
                boolean retry = (Boolean) new AccountChangedTransfer(activity, gameId, productId).execute(result.type);
                if(!retry) {
                    throw new ServerException.UnknownServerException();
                }
            }
        }
        catch (ServerException e) {
            // The response from onRequestError, if one is returned instead of a throw, passes
            // through the same repair steps and onLoginSuccess.
            result = onRequestError(this.context, e);
        }

        // 异常数据修复
        if(result.type == 18 || result.type == 21 ||
                result.type == 1 || result.type == 7) {
            AccountRecord recordOld = this.context.storage.getAccountStore().getAccount(productId);
            if(null != recordOld && (TextUtils.equals(recordOld.userId, result.uid) || TextUtils.equals(recordOld.userId, result.bindPhone))) {
               if(TextUtils.isEmpty(result.email)) {
                   result.email = recordOld.email;
               }
               if(TextUtils.isEmpty(result.realName)) {
                   result.realName = recordOld.realName;
               }
            }
        }

        // A platform of -1 is taken from a matching stored record. For example, a response with
        // uid "u1" and platform -1, against a stored "u1" record with platform 3, ends with
        // platform 3. Empty extInfoJson is filled the same way.
        if(-1 == result.platform) {
            AccountRecord recordOld = this.context.storage.getAccountStore().getAccount(productId);
            if(null != recordOld && (TextUtils.equals(recordOld.userId, result.uid) || TextUtils.equals(recordOld.userId, result.bindPhone))) {
                result.platform = recordOld.platform;
                if(TextUtils.isEmpty(result.extInfoJson)) {
                    result.extInfoJson = recordOld.extInfo;
                }
            }
        }

        // onLoginSuccess sees the repaired response. The returned value becomes the TaskResult
        // data that onResult receives.
        onLoginSuccess(this.context, result);
        return result;
    }

    @Override
    protected final void onResult(final TaskResult result, TaskCallback callback) {

        handleBindingFlow(result, this.callback);

        if(result.success && null != result.data) {
            if (new StorageManager2(activity, gameId).getPrefStore().getFilterConfig().syncGroupAccounts) {
                new RunnableTask(new Runnable() {
                    @Override
                    public void run() {
                        LoginResp data = (LoginResp) result.data;
                        if(null != data.gameList && !data.gameList.isEmpty()) {
                            // Uses the storage from the context built in request(). Each game list
                            // entry's account is added to the account store.
                            for(LoginGroup.LoginGroupItem item : (ArrayList<LoginGroup.LoginGroupItem>) ((LoginResp) result.data).gameList) {
                                context.storage.getAccountStore().addUser(item.account);
                            }
                        }
                    }
                }).start();
            }
        }

    }

    /**
     * The branches are exclusive. needSms takes precedence over bind info, and when neither
     * applies, or the result failed or has no data, the result is dispatched as is.
     */
    protected void handleBindingFlow(final TaskResult result, final LoginResultCallback callback) {
        if (result.success && null != result.data && ((LoginResp) result.data).needSms) {
            RealnameCheckTask.RealnameCallback2 complete = new RealnameCheckTask.RealnameCallback2() {
                @Override
                public void onSuccess() {
                    ((LoginResp) result.data).tokenLogin = true;
                    // tokenLogin is set on the original response before dispatch, so saveResult
                    // and the callback see it.
                    dispatchResult(result, callback);
                }

                @Override
                public void onFailure() {
                    // A cancelled or failed real-name step becomes an error result with code -1
                    // and an empty message.
                    TaskResult realnameError = new TaskResult().ofError(-1, "", null);
                    dispatchResult(realnameError, callback);
                }
            };
            RealnameCheckTask realnameCheckTask = new RealnameCheckTask(activity, gameId, productId, (LoginResp) result.data, complete);
            realnameCheckTask.start();
        } else if (result.success && null != result.data && ((LoginResp) result.data).hasBindInfo()) {
            BindCheckTask bindCheckTask = new BindCheckTask(activity, gameId, productId, (LoginResp) result.data, new BindCheckTask.BindCheckCallback() {
                @Override
                public void onComplete(LoginResp response) {
                    TaskResult finalResult = result;
                    if (response != null) {
                        // A null response from the bind check keeps the original result. A
                        // non-null one replaces it entirely.
                        finalResult = new TaskResult().ofResponse(response);
                    }
                    dispatchResult(finalResult, callback);
                }
            });
            bindCheckTask.execute();
        } else {
            dispatchResult(result, callback);
        }
    }

    /**
     * Adapts BaseTask.onResult to LoginResultCallback. When the callback is null nothing happens,
     * and saveResult is skipped too.
     */
    protected void dispatchResult(final TaskResult result, final LoginResultCallback callback) {
        super.onResult(result, new TaskCallback() {
            @Override
            public void onSuccess(Object data) {
                onComplete((LoginResp) data);
            }

            public void onComplete(LoginResp response) {
                if (callback != null) {
                    if(shouldShowLoading()) {
                        ClientLogTracker.traceLoginGetTokenDone(0, 0, false);
                    }
                    // Saves the data held by the TaskResult this method was given, which may
                    // differ from the object passed to onComplete.
                    saveResult((LoginResp) result.data);
                    callback.onComplete(response);
                }
            }

            @Override
            public void onError(TaskCallback.TaskError error, String data) {
                if (callback != null) {
                    if(shouldShowLoading()) {
                        ClientLogTracker.traceLoginGetTokenDone(1, 0, false);
                    }
                    callback.onError(error, data);
                }
            }
        });
    }

    private void saveResult(LoginResp result) {
        saveLoginInfo(activity, result);
    }

    /**
     * Shows protocolVersion as a toast when it is non-empty. It then records the uid in
     * DataLinkHelper and in the welcome and real-name reminder caches.
     */
    public static void saveLoginInfo(Activity activity, LoginResp result) {
        if (!TextUtils.isEmpty(result.protocolVersion)) {
            new Alerter2(activity).showToast(result.protocolVersion);
        }
        DataLinkHelper.getInst().updateUserInfo(result.uid, result.newUser);

        LoginContext.WelcomeExtraCache.cache(result.uid, result.region);

        LoginContext.RealnameRemindCache.cache(result.uid, result.isGuest);
    }

    /**
     * Passes no existing record, so syncLoginInfo builds a new AccountRecord from the response.
     */
    protected void persistLoginInfo(TaskContext context, LoginResp result, AccountUtils.LoginInfoBuilder loginInfoBuilder, boolean reportTime) {
        persistLoginResult(activity, gameId, context.storage, productId,
                result, null, loginInfoBuilder, loadingView, reportTime);
    }

    /**
     * Merges into the given record, unless the response uid differs from it, in which case a new
     * record is built.
     */
    protected void persistLoginInfoWith(TaskContext context, LoginResp result, AccountRecord loginInfo, AccountUtils.LoginInfoBuilder loginInfoBuilder, boolean reportTime) {
        persistLoginResult(activity, gameId, context.storage, productId,
                result, loginInfo, loginInfoBuilder, loadingView, reportTime);
    }

    /**
     * The steps run in order: record the login mode, merge the record, carry over bind history,
     * apply the builder, stamp the time, save twice, and then update group, bind name, guest udid
     * and profile. appKey must be non-null because equals is called on it.
     */
    public static void persistLoginResult(Activity activity, String appId, StorageManager2 storage, String appKey,
                                          LoginResp result, AccountRecord loginInfo, AccountUtils.LoginInfoBuilder loginInfoBuilder,
                                          UserSnapshot userSnapshot, boolean reportTime) {
        LoginResultHelper.recordServerLogin(activity, appId, result);

        AccountRecord record = LoginResultHelper.syncLoginInfo(storage, result, loginInfo);
        LoginResultHelper.syncBindAccount(storage, result, record);
        record.applyBuilder(loginInfoBuilder);
        if (appKey.equals("login") && reportTime) {
            // The time is recorded only when appKey is "login" and reportTime is true. launchCount
            // counts up from any value carried over, so 7 becomes 8.
            record.lastLoginTime = System.currentTimeMillis();
            record.launchCount++;
        }
        storage.getAccountStore().saveAccount(record, appKey, reportTime);
        // The record is saved a second time under the account share mode from the global config.
        storage.getAccountStore().saveAccount(record, new GlobalConfigStore(activity).getCommonConfig().accountShareMode);

        LoginResultHelper.saveGroup(storage, result);
        LoginResultHelper.updateBindName(storage, appKey, result);
        LoginResultHelper.saveGuestUdid(storage, result, userSnapshot);
        // The device's profile now belongs to the user who logged in.
        AccountInfo2 profile = storage.getAccountInfoStore().getAccount();
        profile.uid = result.uid;
        storage.getAccountInfoStore().saveAccount(profile);
        LoginResultHelper.onLoginDone(activity, result);
    }

    private static abstract class LoginResultHelper {
        /**
         * Applies only when bindPhone is set and differs from uid. The record stored under
         * bindPhone gets updateAccount with its own token. If it is a guest, the guest record is
         * reset, and positive lastLoginTime and launchCount values move to the new record before
         * the builder and time stamp are applied.
         */
        private static void syncBindAccount(StorageManager2 storage, LoginResp result, AccountRecord loginInfo) {
            if(!TextUtils.isEmpty(result.bindPhone) && !TextUtils.equals(result.uid, result.bindPhone)) {
                AccountRecord bindRecord = storage.getAccountStore().getAccount(result.bindPhone);
                if (null != bindRecord && TextUtils.equals(bindRecord.userId, result.bindPhone)) {
                    storage.getAccountStore().updateAccount(bindRecord.userId, bindRecord.token);

                    if(bindRecord.isGuestAccount()) {
                        storage.getGuestStore().resetGuestRecord();
                    }

                    // 游客登录历史数据复制给绑定账号
                    if(bindRecord.lastLoginTime > 0) {
                        loginInfo.lastLoginTime = bindRecord.lastLoginTime;
                    }

                    if(bindRecord.launchCount > 0) {
                        loginInfo.launchCount = bindRecord.launchCount;
                    }
                }
            }
        }

        // 同步更新登录信息
        private static AccountRecord syncLoginInfo(StorageManager2 storage, LoginResp result, AccountRecord loginInfo) {
/*
 *          分两种情况：
 *          1. 原来没有或账号已变化，则新建
 *          2. 原来已有，则更新
 */
            Logger2.d("LoginTask: syncLoginInfo: \n" +
                    "result: " + result + "\n" +
                    "loginInfo: " + loginInfo);
            // A null record, as passed by persistLoginInfo, always leads to a new record.
            if (loginInfo == null) {
                loginInfo = createLoginInfo(storage, result);
            } else {
                // An empty response uid never counts as a change, so the stored record is merged
                // in place.
                boolean accountIdChanged = !TextUtils.isEmpty(result.uid) && !TextUtils.equals(result.uid, loginInfo.userId);
                if (accountIdChanged) {
                    String oldAccountId = loginInfo.userId;
                    loginInfo = createLoginInfo(storage, result);
                    // A migrated account gets updateAccount with a null token for the old id, so
                    // only the new id keeps a token.
                    if (result.migrated) {
                        storage.getAccountStore().updateAccount(oldAccountId, null);
                    }
                } else {
                    copyFromResponse(result, loginInfo);
                }
            }
            return loginInfo;
        }

        /**
         * Saves the mode config that matches the response's login type.
         */
        private static void recordServerLogin(Activity activity, String appId, LoginResp result) {
            LoginConfigResponse loginConfigResponse = LoginConfigResponse.load(activity, appId);
            LoginConfigResponse.ModeConfig modeConfig = loginConfigResponse.getModeConfig(result.type);
            modeConfig.save(activity, appId);
        }

        /**
         * The new record keeps positive lastLoginTime and launchCount values from any record
         * already stored under the response uid. The quick-login-without-protocol mode forces
         * protocolAccepted to false on both the response and the record.
         */
        private static AccountRecord createLoginInfo(StorageManager2 storage, LoginResp result) {
/*
 *          lastLoginTime, launchCount从已保存的账号记录中获取
 */
            AccountRecord loginInfo = new AccountRecord(result, true, true);

            AccountRecord loginInfoOld = storage.getAccountStore().getAccount(result.uid);
            if (null != loginInfoOld) {
                if(loginInfoOld.lastLoginTime > 0) {
                    loginInfo.lastLoginTime = loginInfoOld.lastLoginTime;
                }

                if(loginInfoOld.launchCount > 0) {
                    loginInfo.launchCount = loginInfoOld.launchCount;
                }
            }

            if(SdkContext.getInstance().isQuickLoginNoProtocol()) {
                result.protocolAccepted = false;
                loginInfo.protocolAccepted = false;
            }

            return loginInfo;
        }

        /**
         * Fields passed to pickValue with false keep their stored value when the response value is
         * empty. nickName and avatarUrl always take the response value, even when it is empty. A
         * retryTimes or platform of -1 keeps the stored value. protocolAccepted flows back from
         * the record into the response.
         */
        private static void copyFromResponse(LoginResp result, AccountRecord loginInfo) {
/*
 *          1. account保持不变
 *          2. 将服务器返回的nickname赋值给nickname
 *          3. 将服务器返回的tokenId和loginCount赋值给loginInfo
 */
            loginInfo.nickname = result.nickname;
            loginInfo.ip = pickValue(loginInfo.ip, result.ip, false);
            loginInfo.tokenId = pickValue(loginInfo.tokenId, result.tokenId, false);
            loginInfo.token = pickValue(loginInfo.token, result.token, false);

            loginInfo.bindPhone = pickValue(loginInfo.bindPhone, result.bindPhone, false);
            loginInfo.phone = pickValue(loginInfo.phone, result.phone, false);

            loginInfo.nickName = pickValue(loginInfo.nickName, result.nickName, true);
            loginInfo.avatarUrl = pickValue(loginInfo.avatarUrl, result.avatarUrl, true);

            loginInfo.tokenLogin = result.tokenLogin;
            loginInfo.loginMode = result.loginMode;
            loginInfo.needCaptcha = result.needCaptcha;
            loginInfo.loginCount = result.loginCount;
            loginInfo.signKey = result.signKey;
            loginInfo.firstLogin = result.firstLogin;
            loginInfo.retryTimes = result.retryTimes == -1 ? loginInfo.retryTimes : result.retryTimes;

            loginInfo.setOpenId(pickValue(loginInfo.getOpenId(), result.openId, false));
            loginInfo.realName = pickValue(loginInfo.realName, result.realName, false);
            loginInfo.extInfo = pickValue(loginInfo.extInfo, result.extInfoJson, false);
            loginInfo.email = pickValue(loginInfo.email, result.email, false);
            if(-1 != result.platform) {
                loginInfo.platform = result.platform;
            }

            loginInfo.synced = true;
            loginInfo.loaded = true;
            result.protocolAccepted = loginInfo.protocolAccepted;
        }

        /**
         * For example, with origin "a" and newValue "", the result is "a" when empty is false and
         * "" when empty is true.
         */
        private static String pickValue(String origin, String newValue, boolean empty) {
            if(empty || !TextUtils.isEmpty(newValue)) {
                return newValue;
            }
            return origin;
        }

        /**
         * An empty or missing game list leaves any saved group untouched.
         */
        private static void saveGroup(StorageManager2 storage, LoginResp result) {
            if(null != result.gameList && !result.gameList.isEmpty()) {
                LoginGroup group = new LoginGroup();
                group.accountId = result.uid;
                group.items = result.gameList;
                storage.getPrefStore().saveGroup(group);
            }
        }

        private static void onLoginDone(Activity activity, LoginResp result) {
        }

        /**
         * Requires a sessionKey that is set and differs from uid, and a ticketValue that is set.
         * The record under sessionKey then takes ticketValue as its token, but only if it already
         * has a token. It is saved without reporting time.
         */
        private static void updateBindName(StorageManager2 storage, String appKey, LoginResp result) {
            if(TextUtils.isEmpty(result.sessionKey) || TextUtils.equals(result.sessionKey, result.uid) ||
                    TextUtils.isEmpty(result.ticketValue)) {
                return;
            }

            // 1. 更新绑定账号的登录信息
            AccountRecord recordGuest = storage.getAccountStore().getAccount(result.sessionKey);
            if(recordGuest != null && !TextUtils.isEmpty(recordGuest.token)) {
                recordGuest.token = result.ticketValue;
                storage.getAccountStore().saveAccount(recordGuest, appKey, false);
            }
        }

        private static void saveGuestUdid(StorageManager2 storage, LoginResp result, UserSnapshot userSnapshot) {
            // a guest's answer names its udid (LoginResult2 reads it as guestUdid too), another its phone
            String uuid = TextUtils.isEmpty(result.guestUdid) ? result.phone : result.guestUdid;
            // Nothing is stored for a response without either.
            if(TextUtils.isEmpty(uuid)) {
                return;
            }

            // 已保存的udid不覆盖
            String udid = storage.getGuestStore().getUuid();
            if(!TextUtils.isEmpty(udid)) {
                Logger2.d("LoginTask: saveGuestUdid: " + udid + " already exist, ignore " + uuid);
            } else {
                BitmapEntry bitmap = null;
                // A bitmap is rendered only when a snapshot was provided, meaning initLoadingView
                // was called. Otherwise the udid is saved without a bitmap.
                if(null != userSnapshot) {
                    bitmap = new BitmapEntry(userSnapshot.renderText(result.tokenId), result.tokenId);
                }
                storage.getGuestStore().saveUuid(uuid, bitmap, false);
            }
        }
    }

}
