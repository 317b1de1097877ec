/*
 * Process-wide singleton that sends login, bind, credential, permission and realname requests to
 * activities or background tasks, and passes their results back. Login entry points end in
 * doLogin. It checks the server's entrance for the login type and records the last login type. It
 * then launches an activity, runs a task, or opens a web login page. Results from tasks and
 * dialogs come back through dispatchResult to an ActivityResultCallback. Shared state includes a
 * per-game MpayConfig map, the realname API and per-page entry times. It also includes a static
 * availability flag that updateApiState clears and a delayed ApiResetTask, keyed by activity hash,
 * sets again.
 */
package com.netease.mpay;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.netease.mpay.bridge.douyin.DouYinMiniProxy;
import com.netease.mpay.bridge.douyin.DouYinProxy;
import com.netease.mpay.callback.DeviceIdCallback;
import com.netease.mpay.deeplink.RouteConfig;
import com.netease.mpay.intent.ActionIntent;
import com.netease.mpay.intent.ActivityResult2;
import com.netease.mpay.intent.AccessTokenIntent;
import com.netease.mpay.intent.AccountSelectIntent;
import com.netease.mpay.intent.AuthIntent;
import com.netease.mpay.intent.ClientUsernameIntent;
import com.netease.mpay.intent.ExtraOnePass;
import com.netease.mpay.intent.GetCredentialsIntent;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.IsLoginIntent;
import com.netease.mpay.intent.LoginIntent;
import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.intent.PreferAccountIntent;
import com.netease.mpay.intent.PreferAccountIntentData;
import com.netease.mpay.intent.ReasonActivityResult;
import com.netease.mpay.intent.TokenIntent;
import com.netease.mpay.intent.UserTicketIntent;
import com.netease.mpay.intent.UsernameIntent;
import com.netease.mpay.intent.WebLinkIntentData;
import com.netease.mpay.login.LoginContext;
import com.netease.mpay.login.OnePassLoginMgr;
import com.netease.mpay.login.activity.BattleNetAccountActivity;
import com.netease.mpay.realname.GLFaceDetectData;
import com.netease.mpay.realname.RealNameCallback;
import com.netease.mpay.realname.RealNameVerifier;
import com.netease.mpay.realname.RealnameApi;
import com.netease.mpay.realname.RealnameBuilder;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.server.response.CredentialResp;
import com.netease.mpay.server.response.LoginConfigResponse;
import com.netease.mpay.server.response.LoginEntrance;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.storage.consts.ChannelType;
import com.netease.mpay.storage.module.AccountInfo2;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.ActionType2;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.DeviceInfoTask;
import com.netease.mpay.task.PrefetchMobileTask;
import com.netease.mpay.task.SessionInfoTask;
import com.netease.mpay.task.UrsDeviceIdTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.login.A50LoginTask;
import com.netease.mpay.widget.ActivityTracker;
import com.netease.mpay.widget.Alerter2;
import com.netease.mpay.widget.PermissionUtils;
import com.netease.mpay.widget.Resettable;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.media.BitmapCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ServiceLocator {

    /**
     * Volatile, so the double-checked locking in getInstance never hands out a partly built
     * object.
     */
    private static volatile ServiceLocator instance;
    /**
     * Null until setExtCallback is called. Until then saveClientLog does nothing.
     */
    private CommonMpayExtCallback extCallback;
    public static Boolean FALSE_FLAG = false;
    /**
     * Static, so it is shared across the process. While it is false, checkEnterFrequency refuses
     * every named page. It is written by updateApiState, by ApiResetTask and by resetEntryGuards.
     */
    private static Boolean apiAvailable = Boolean.TRUE;
    /**
     * Bound to the main looper, so a delayed ApiResetTask runs on the UI thread whichever thread
     * called updateApiState.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Hash of the activity given to the latest updateApiState call. ApiResetTask compares against
     * it to decide whether its reset still applies.
     */
    private static int lastActivityHash = 0;
    /**
     * Of these slots, release resets only dialogSlotF and dialogSlotG; none of the others is reset
     * in this class.
     */
    public Resettable authCallbacks = new Resettable();
    public Resettable backgroundAuthCallbacks = new Resettable();
    public Resettable paymentCallbacks = new Resettable();
    public Resettable credentialsCallbacks = new Resettable();
    public Resettable ucEntryCallbacks = new Resettable();
    public Resettable dialogSlotF = new Resettable();
    public Resettable dialogSlotG = new Resettable();

    public Resettable webVerifyCallbacks = new Resettable();
    public Resettable qrScannerCallbacks = new Resettable();
    public Resettable qrScannerOptions = new Resettable();
    public Resettable orderPayCallbacks = new Resettable();
    public Resettable permissionCallbacks = new Resettable();
    public Resettable permissionResultCallbacks = new Resettable();
    public Resettable realnameCallbacks = new Resettable();
    public Resettable mobileBindCallbacks = new Resettable();
    public Resettable signPayChannelCallbacks = new Resettable();
    public Resettable dialogSlotQ = new Resettable();
    public Resettable userTicketCallbacks = new Resettable();
    public Resettable doulinkCallbacks = new Resettable();
    public Resettable qrLoginHandlers = new Resettable();
    public Resettable logoutCallbacks = new Resettable();
    /**
     * Maps a page name to the Long elapsedRealtime of its last permitted entry. Refused attempts
     * never overwrite it.
     */
    private final HashMap lastEnterTimes = new HashMap();
    /**
     * Maps a game id to the MpayConfig given to setRealnameConfig, which writes it while holding
     * this map's monitor.
     */
    private final HashMap configMap = new HashMap();
    /**
     * Null until setRealnameConfig runs. It stays null there when the realname activity class
     * cannot be loaded.
     */
    private RealnameApi realnameApi;

    private ServiceLocator() {
    }

    /**
     * Double-checked locking: the volatile field is read once without the lock and again inside
     * it. The final read after the block returns the instance whether this thread or another one
     * created it.
     */
    public static ServiceLocator getInstance() {
        ServiceLocator tmp = instance;
        if (tmp == null) {
            synchronized (ServiceLocator.class) {
                tmp = instance;
                if (tmp == null) {
                    instance = new ServiceLocator();
                }
            }
            tmp = instance;
        }

        return tmp;
    }

    public RealnameApi getRealnameApi() {
        return this.realnameApi;
    }

    public boolean isApiAvailable() {
        return this.apiAvailable.booleanValue();
    }

    /**
     * Tears down shared state in a fixed order: session manager, stats, server mode, bitmap cache,
     * the two dialog slots, then the activity tracker. A null activity is allowed and gives the
     * tracker a null application.
     */
    public void release(Activity currentActivity) {
        AccountSessionManager.getInstance().clearInstance();
        StatsTracker.getInstance().reset(currentActivity);
       ServerConfig.resetServerMode();
        BitmapCache.getInstance().clear();

        this.resetSlot(this.dialogSlotF);
        this.resetSlot(this.dialogSlotG);
        Application currentApplication = currentActivity != null ? currentActivity.getApplication() : null;
        ActivityTracker.getInstance().reset(currentApplication);
    }

    /**
     * An unknown game id gets a new default MpayConfig that is not stored. Changes to that
     * returned object are therefore lost on the next call.
     */
    public MpayConfig getConfig(String gameId) {
        MpayConfig config = (MpayConfig) configMap.get(gameId);
        if (null == config) {
            config = new MpayConfig();
        }
        return config;
    }


    /**
     * Inputs to doLogin; each login type reads only some of them. userId goes into the AuthIntent
     * in startLogin and into the type-1 target. token and extraParam are used by types 1, 7 and
     * 14, and deviceId by type 4. autoLogin and needRefresh are used by type 5, and extraData by
     * type 1 only when it is a LoginAction.
     */
    public static class LoginParams {
        public String userId;
        public String token;
        public String deviceId;
        public String extraParam;
        public int loginType;
        public boolean needRefresh;
        public boolean autoLogin;
        public Object extraData;

        /**
         * Defaults to needRefresh true and autoLogin false.
         */
        public LoginParams(int type) {
            this(type, true, false);
        }


        /**
         * A null account leaves every field as it was. The account's userName is copied into
         * deviceId, which type 4 later passes as the client user name.
         */
        public LoginParams applyAccount(AccountRecord account) {
            if (account != null) {
                userId = account.userId;
                token = account.getToken(false);
                deviceId = account.userName;
            }
            return this;
        }

        /**
         * The reason flag is stored as needRefresh. All string fields start null, and extraData
         * keeps its default of null.
         */
        public LoginParams(int type, boolean reason, boolean shouldAutoLogin) {
            this.loginType = type;
            this.needRefresh = reason;
            this.autoLogin = shouldAutoLogin;
            this.userId = null;
            this.token = null;
            this.deviceId = null;
            this.extraParam = null;
        }

        /**
         * Returns this so calls can be chained after the constructor.
         */
        public LoginParams setExtraData(Object extraData) {
            this.extraData = extraData;
            return this;
        }

        public LoginParams setExtraParam(String extraParam) {
            this.extraParam = extraParam;
            return this;
        }
    }

    /**
     * The role-bind page opens only from the prefetch callback, so the launch waits for the
     * masked-number lookup. The one-pass extra is attached only when both operator and masked
     * number are non-empty. Otherwise the page opens without it.
     */
    public void startRoleBind(Activity currentActivity, IntentData.CommonData authCmd, ActionIntent.Action2 action, String actionParam, ActivityLauncher.LaunchOptions orientation, AuthenticationCallback cb, Integer requestCode) {
        final ActionIntent startLoginCmd = new ActionIntent(new AuthIntent(authCmd, cb, null, false), action, actionParam);
        new PrefetchMobileTask(currentActivity, authCmd.gameId, OnePassLoginMgr.getInstance().getQuickPassTimeout(), new PrefetchMobileTask.PrefetchCallback() {
            @Override
            public void onPrefetchResult(boolean available, String maskNumber, String operator) {
                if (!TextUtils.isEmpty(operator) && !TextUtils.isEmpty(maskNumber)) {
                    startLoginCmd.setExtraOnePass(new ExtraOnePass(operator, maskNumber, available));
                }

                ActivityLauncher.launch(currentActivity, ActivityLauncher.ActivityType.RoleBindLoginActivity, startLoginCmd, orientation, requestCode);
            }
        }).tryPrefetch(true, true);
    }

    private void resetSlot(Resettable owner) {
        if (owner != null) {
            owner.reset();
        }
    }

    /**
     * Each call replaces realnameApi, so the most recent call's gameId and channel win for all
     * games. The config map, by contrast, keeps one entry per game id.
     */
    public void setRealnameConfig(Activity context, String gameId, String channel, MpayConfig config) {
        ActivityTracker.getInstance().register(context);

        boolean realnameInstalled = true;
        try {
            // Loading this class by name checks whether the realname module is present. Any
            // exception counts as absent, and realnameApi becomes null.
            Class.forName("com.netease.mpay.realname.activity.BaseActivity");
        } catch (Exception e) {
            Logger2.log("real name sdk NOT installed");
            realnameInstalled = false;
        }
        this.realnameApi = realnameInstalled ? new RealnameBuilder(gameId, channel, "netease").getApi() : null;
        synchronized (this.configMap) {
            this.configMap.put(gameId, config);
        }
    }

    /**
     * A null name is always permitted, even while the API is unavailable. Otherwise entry needs
     * the availability flag and at least 1000 ms since the last permitted entry. For example,
     * after an entry at 5000 ms, an attempt at 5600 is refused (600 < 1000). An attempt at 6000 is
     * allowed and becomes the new timestamp. elapsedRealtime is monotonic, so wall-clock changes
     * do not affect this check.
     */
    public boolean checkEnterFrequency(String activityName) {
        if (activityName == null) {
            return true;
        } else if (!this.apiAvailable.booleanValue()) {
            Logger2.log("Enter " + activityName + " failed, api is not available");
            return false;
        } else {
            Long enterTimeObj = (Long) this.lastEnterTimes.get(activityName);
            boolean permitted = enterTimeObj == null || SystemClock.elapsedRealtime() - enterTimeObj.longValue() >= 1000L;
            if (permitted) {
                this.lastEnterTimes.put(activityName, SystemClock.elapsedRealtime());
                return true;
            } else {
                Logger2.log("Enter " + activityName + " too frequent");
                return false;
            }
        }
    }

    /**
     * Rebuilds the AuthIntent with params.userId and a false final flag. startLoginByType instead
     * passes null and true. The caller's resultCallback is kept, so results from task-based types
     * reach it.
     */
    public boolean startLogin(Activity activity, AuthIntent authCmd, LoginParams params, Integer requestCode, ActivityResultCallback resultCallback) {
        return doLogin(activity,
                new AuthIntent(authCmd.getCommonData(), authCmd.callback, params.userId, false),
                params, requestCode, resultCallback);
    }

    /**
     * A null callback returns silently. A non-battle-net type reports code 4 with false. Only
     * channel 18 goes further, so any other battle-net type gets no callback from this method.
     */
    public void checkAuthValid(Activity activity, IntentData.CommonData authCmd,
                               int battleNetChannel,
                               CheckAuthValidCallback checkAuthValidCallback) {
        if (checkAuthValidCallback == null) {
            return;
        }

        if ( !ChannelType.isBattleNetType(battleNetChannel)){
            checkAuthValidCallback.isAuthValid(4, false);
            return;
        }

        // Channel 18 needs login support, or it reports code 8. It also needs a stored account for
        // authCmd.userType with a non-empty extAccessToken, or it reports code 1. Only then does
        // BattleNetAccountActivity.checkAuthValid report the real result.
        if (battleNetChannel == 18) {
            if (!ChannelSupport.isLoginSupported(activity, battleNetChannel)){
                checkAuthValidCallback.isAuthValid(8, false);
                return;
            }

            AccountRecord account = LoginContext.getInstance().getUserByName(authCmd.userType);
            if (account == null || TextUtils.isEmpty(account.extAccessToken)) {
                checkAuthValidCallback.isAuthValid(1, false);
                return;
            }

            BattleNetAccountActivity.checkAuthValid(account.extAccessToken, checkAuthValidCallback);
        }
    }

    /**
     * A null callback returns silently, and a non-special type fails with TYPE_NOT_SUPPORT. Only
     * types 9, 18 and 21 launch a credentials page. Each of them must pass the login-support
     * check, and type 9 must first have its app installed. Any other special type gets no
     * callback. Pages launch with null options and request code, so the outcome arrives only
     * through the callback carried in GetCredentialsIntent.
     */
    public void getCredentials(Activity activity, IntentData.CommonData authCmd, int channelType,
                               GetCredentialsCallback getCredentialsCallback) {
        if (getCredentialsCallback == null) {
            return;
        }
        if (!ChannelType.isSpecialChannel(channelType)){
            getCredentialsCallback.onFail(GetCredentialsErrCode.TYPE_NOT_SUPPORT);
            return;
        }
        if ( channelType == 9) {
            if (!PackageUtils.isWeChatInstalled(activity)) {
                getCredentialsCallback.onFail(GetCredentialsErrCode.NOT_INSTALLED);
                return;
            }

            if (!ChannelSupport.isLoginSupported(activity, channelType)){
                getCredentialsCallback.onFail(GetCredentialsErrCode.NOT_INITIALIZED);
                return;
            }
            ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.WeixinGetCredentialsActivity,
                    new GetCredentialsIntent(authCmd, getCredentialsCallback), null, null);

        }else if ( channelType == 18) {
            if (!ChannelSupport.isLoginSupported(activity, channelType)){
                getCredentialsCallback.onFail(GetCredentialsErrCode.NOT_INITIALIZED);
                return;
            }
            ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.BattleNetGetCredentialsActivity,
                    new GetCredentialsIntent(authCmd, getCredentialsCallback), null, null);
        }else if ( channelType == 21) {
            if (!ChannelSupport.isLoginSupported(activity, channelType)){
                getCredentialsCallback.onFail(GetCredentialsErrCode.NOT_INITIALIZED);
                return;
            }
            ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.DouYinGetCredentialsActivity,
                    new GetCredentialsIntent(authCmd, getCredentialsCallback), null, null);
        }
    }

    /**
     * Passes the literal "webLogin" where NetTestClickListener passes an app key. The ticket
     * callback and route config travel inside the UserTicketIntent.
     */
    public void startCbgLogin(Activity currentActivity, String gameId, MpayConfig config, RouteConfig routeConfig, UserTicketCallback ticketCallback) {
        IntentData.CommonData data = new IntentData.CommonData(gameId, "webLogin", config);
        ActivityLauncher.launch(currentActivity, ActivityLauncher.ActivityType.CBGLoginActivity,
                new UserTicketIntent(data, ticketCallback, routeConfig), null, null);
    }

    /**
     * Only hostApn and the callback are used; the activity, game id and config are ignored.
     */
    public void startDouYinAuth(Activity activity, String gameId, MpayConfig config, String hostApn, DeviceIdCallback cb) {
        DouYinProxy.getInst().startDoulinkAuth(hostApn, cb);
    }

    /**
     * Checks run in order, and the first failure reports its message and returns false. There must
     * be a login uid and a named account that is bindable and logged in. The account's loginType
     * must be 2, entrance 2 must be enabled, and the account list must be non-empty. A null
     * callback just skips the messages, and the boolean result still holds.
     */
    public boolean checkBindAvailable(Activity currentActivity, String gameId, String actionParam, ErrorCallback callback) {
        LoginConfigResponse response = LoginContext.getInstance().getServerResponse();
        AccountRecord targetAccount = LoginContext.getInstance().getUserByName(actionParam);
        AccountInfo2 loginInfo = LoginContext.getInstance().getLoginInfo();
        if (loginInfo.uid == null || targetAccount == null || !targetAccount.bindable || !targetAccount.loggedIn) {
            if (callback != null) {
                callback.onError(PluginFacade.getText(currentActivity, R.string.netease_mpay__err_no_login));
            }
            return false;
        } else if (targetAccount.loginType != 2) {
            if (callback != null) {
                callback.onError(PluginFacade.getText(currentActivity, R.string.netease_mpay__login_err_no_support_bind));
            }
            return false;
        } else {
            if (!LoginContext.getInstance().getServerResponse().getEntrance(2).enabled) {
                if (callback != null) {
                    callback.onError(PluginFacade.getText(currentActivity, R.string.netease_mpay__login_bind_disabled));
                }
                return false;
            } else {
                ArrayList resultList = response.getAccountList(currentActivity);
                if (resultList != null && !resultList.isEmpty()) {
                    return true;
                } else {
                    if (callback != null) {
                        callback.onError(PluginFacade.getText(currentActivity, R.string.netease_mpay__login_bind_disabled));
                    }
                    return false;
                }
            }
        }
    }

    /**
     * The AuthIntent gets a true final flag. isSilent is carried in the IsLoginIntent that
     * BindActivity receives.
     */
    public void startBind(Activity currentActivity, IntentData.CommonData authCmd, boolean isSilent, AuthenticationCallback cb, ActivityLauncher.LaunchOptions options, Integer requestCode) {
        ActivityLauncher.ActivityType activityType = ActivityLauncher.ActivityType.BindActivity;
        ActivityLauncher.launch(currentActivity, activityType, new IsLoginIntent(new AuthIntent(authCmd, cb, null, true), isSilent), options, requestCode);
    }


    /**
     * In cloud mode, set by the server response or by either proxy, the login page opens at once.
     * Otherwise it waits for the mobile-number prefetch, as in startRoleBind, and attaches the
     * one-pass extra only when operator and masked number are both present.
     */
    public void startLoginWithAction(Activity currentActivity,
                                     IntentData.CommonData authCmd,
                                     ActionIntent.Action2 action, String actionParam,
                                     ActivityLauncher.LaunchOptions orientation,
                                     AuthenticationCallback cb,
                                     Integer requestCode) {
        ActionIntent startLoginCmd = new ActionIntent(new AuthIntent(authCmd, cb, null, false),
                action, actionParam);
        ActivityLauncher.ActivityType activityType = ActivityLauncher.ActivityType.LoginActivity;
        if (LoginConfigResponse.Mode.isCloudMode(LoginContext.getInstance().getServerResponse().mode)
                || DouYinProxy.getInst().isCloud() || DouYinMiniProxy.getInst().isCloud()) {
            ActivityLauncher.launch(currentActivity, activityType, startLoginCmd, orientation, requestCode);
        } else {
            new PrefetchMobileTask(currentActivity, authCmd.gameId,
                    OnePassLoginMgr.getInstance().getQuickPassTimeout(),
                    new PrefetchMobileTask.PrefetchCallback() {
                        @Override
                        public void onPrefetchResult(boolean available, String maskNumber, String operator) {
                            if (!TextUtils.isEmpty(operator) && !TextUtils.isEmpty(maskNumber)) {
                                startLoginCmd.setExtraOnePass(new ExtraOnePass(operator, maskNumber, available));
                            }
                            ActivityLauncher.launch(currentActivity, activityType, startLoginCmd, orientation, requestCode);
                        }
                    }
            ).tryPrefetch(true, true);
        }

    }

    public void startSetPass(Activity currentActivity, TokenIntent startSetPassCmd, ActivityLauncher.LaunchOptions orientation, Integer requestCode) {
        ActivityLauncher.launch(currentActivity, ActivityLauncher.ActivityType.MobileSetPassActivity, startSetPassCmd, orientation, requestCode);
    }

    public void startVerify(Activity currentActivity, UsernameIntent startVerifyCmd, ActivityLauncher.LaunchOptions orientation, Integer requestCode) {
        ActivityLauncher.launch(currentActivity, ActivityLauncher.ActivityType.MobileVerifyActivity, startVerifyCmd, orientation, requestCode);
    }

    /**
     * Branches are checked in priority order: SMS verification, then set-password, then the
     * security dialog, then direct dispatch. The first two only open a page and never call
     * resultCallback here. The dialog's skip button dispatches the original login result at once.
     * Its set button opens the security web page, and the same result is dispatched when that page
     * finishes.
     */
    public void handleLoginResponse(Activity currentActivity, AuthIntent unwrapped, LoginResp loginResp, ActivityLauncher.LaunchOptions orientation, Integer requestCode, ActivityResultCallback resultCallback) {
        if (loginResp.needSmsVerify()) {
            getInstance().startVerify(currentActivity, new UsernameIntent(unwrapped, loginResp.uid, loginResp.getDisplayToken(), false), orientation, requestCode);
        } else if (loginResp.isVerified()) {
            getInstance().startSetPass(currentActivity, new TokenIntent(unwrapped, loginResp.uid, loginResp.tokenId, loginResp.token, loginResp.verified.booleanValue(), LoginIntent.LoginFrom.LOGIN), orientation, requestCode);
        } else if (loginResp.needOtherVerify()) {
            // The security message template is filled in with the response's tokenId.
            String msg = String.format(PluginFacade.getText(currentActivity, R.string.netease_mpay__login_mobile_guide_set_security_template), loginResp.tokenId);
            String actionText = PluginFacade.getText(currentActivity, R.string.netease_mpay__try_next_time);
            DialogInterface.OnClickListener actionListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ServiceLocator.this.dispatchResult(currentActivity, unwrapped, new LoginResult2(loginResp), requestCode, resultCallback);
                }
            };
            String confirmText = PluginFacade.getText(currentActivity, R.string.netease_mpay__login_do_set);
            DialogInterface.OnClickListener confirmListener = new SetSecurityClickListener(this, currentActivity, unwrapped, loginResp, requestCode, resultCallback);
            new Alerter2(currentActivity).createDialog(msg, confirmText, confirmListener, actionText, actionListener, false);
        } else {
            dispatchResult(currentActivity, unwrapped, new LoginResult2(loginResp), requestCode, resultCallback);
        }
    }

    /**
     * An SMS-verify or set-password error opens the matching page and returns, but only when the
     * account has a non-empty userId; doneCallback is not called then. Every other error, or a
     * missing account or userId, falls through to doneCallback when one is given.
     */
    public void handleTaskError(Activity currentActivity, AuthIntent unwrapped, TaskCallback.TaskError errType, AccountRecord account, ActivityLauncher.LaunchOptions orientation, Integer requestCode, DoneCallback doneCallback) {
        switch (errType) {
            case ERR_SMS_VERIFY:
                if (account != null && !TextUtils.isEmpty(account.userId)) {
                    getInstance().startVerify(currentActivity, new UsernameIntent(unwrapped, account.userId, account.getDisplayName(), true), orientation, requestCode);
                    return;
                }
                break;
            case ERR_SET_PASS:
                if (account != null && !TextUtils.isEmpty(account.userId)) {
                    getInstance().startSetPass(currentActivity, new TokenIntent(unwrapped, account.userId, account.userName, account.token, true, LoginIntent.LoginFrom.LOGIN), orientation, requestCode);
                    return;
                }
                break;
        }
        if (doneCallback != null) {
            doneCallback.onDone();
        }
    }

    // lets the package's top-level listeners reach the private dispatchResult
    static void dispatchResultFrom(ServiceLocator serviceLocator, Activity currentActivity, AuthIntent unwrapped, ActivityResult2 result, Integer requestCode, ActivityResultCallback resultCallback) {
        serviceLocator.dispatchResult(currentActivity, unwrapped, result, requestCode, resultCallback);
    }

    /**
     * The AuthIntent may replace the result before delivery. resolveResult is called even when
     * nothing will be delivered. Delivery needs both a request code and a callback, and the
     * request code is unboxed for onResult.
     */
    private void dispatchResult(Activity currentActivity, AuthIntent unwrapped, ActivityResult2 result, Integer requestCode, ActivityResultCallback resultCallback) {
        result = unwrapped.resolveResult(currentActivity, result);
        if (requestCode != null && resultCallback != null) {
            resultCallback.onResult(requestCode.intValue(), result.getResultCode(), result.toIntent(), result);
        }
    }

    /**
     * Passes a null resultCallback. The task-based types (-999 and 2) therefore deliver nothing
     * through dispatchResult from this entry point. Activity types still launch with the request
     * code.
     */
    public boolean startLoginByType(Activity currentActivity, AuthIntent unwrapped, int channelType, Integer requestCode) {
        return doLogin(currentActivity,
                new AuthIntent(unwrapped.getCommonData(), unwrapped.callback, null, true),
                new LoginParams(channelType, false, false), requestCode, (ActivityResultCallback) null);
    }

    /**
     * There are three outcomes. A disabled entrance shows a toast and returns false. A non-empty
     * badge sends the user to the web login page. Otherwise the switch picks a task or activity
     * for the type. The last login type is recorded, or silent-type once data cleared, before the
     * switch, so this happens even if the switch then fails.
     */
    private boolean doLogin(final Activity activity, AuthIntent authIntent, LoginParams params, Integer requestCode, final ActivityResultCallback resultCallback) {
        LoginEntrance entrance = LoginContext.getInstance().getServerResponse().getEntrance(params.loginType);
        if (!entrance.enabled) {
            new Alerter2(activity).showToast(PluginFacade.getText(activity, R.string.netease_mpay__login_err_login_channel_not_available));
            return false;
        } else if (TextUtils.isEmpty(entrance.badge)) {
            if (SdkContext.isSilentLoginType(params.loginType)) {
                SdkContext.getInstance().clearOnceLoginData();
            } else {
                SdkContext.getInstance().setLastLoginType(params.loginType, false);
            }
            String errorMessage = null;
            ActivityLauncher.ActivityType activityType = null;
            AuthIntent target = authIntent;
            // Task cases start work and return true before any result exists. Activity cases set
            // activityType and maybe a new target, and failing checks set errorMessage. An
            // unlisted type leaves both null, which leads to the generic toast and false.
            switch (params.loginType) {
                // Both the task's success and its error go through dispatchResult. The error
                // message becomes a ReasonActivityResult, and the error type is not passed on.
                case -999:
                    (new A50LoginTask(activity, authIntent.getGameId(), authIntent.getUserType(), true, new BaseLoginTask.LoginResultCallback() {
                        public void onComplete(LoginResp loginResp) {
                            ServiceLocator.this.dispatchResult(activity, authIntent, new LoginResult2(loginResp), requestCode, resultCallback);
                        }

                        public void onError(TaskCallback.TaskError errType, String message) {
                            ServiceLocator.this.dispatchResult(activity, authIntent, new ReasonActivityResult(message), requestCode, resultCallback);
                        }
                    })).execute();
                    return true;
                case 1:
                    activityType = ActivityLauncher.ActivityType.UrsLoginActivity;
                    // extraData is passed only when it is a PreferAccountIntentData.LoginAction;
                    // anything else becomes null.
                    target = new PreferAccountIntentData(authIntent, params.token, params.extraParam, params.userId, params.extraData instanceof PreferAccountIntentData.LoginAction ? (PreferAccountIntentData.LoginAction) params.extraData : null);
                    break;
                case 2:
                    (new GuestLoginFlow(activity, authIntent.getGameId(), authIntent.getUserType(), authIntent.getMpayConfig(), new BaseLoginTask.LoginResultCallback() {
                        public void onComplete(LoginResp loginResp) {
                            ServiceLocator.this.dispatchResult(activity, authIntent, new LoginResult2(loginResp), requestCode, resultCallback);
                        }

                        public void onError(TaskCallback.TaskError errType, String message) {
                            // A deleted guest account only shows a message dialog. No result is
                            // dispatched, so the caller's callback hears nothing in that case.
                            if (errType == TaskCallback.TaskError.ERR_ACCOUNT_HAS_BEEN_DELETED) {
                                (new Alerter2(activity)).showMessage(PluginFacade.getText(activity, R.string.netease_mpay__login_guest_account_has_been_deleted_tips), PluginFacade.getText(activity, R.string.netease_mpay__ok));
                            } else {
                                ServiceLocator.this.dispatchResult(activity, authIntent, new ReasonActivityResult(message), requestCode, resultCallback);
                            }
                        }
                    })).start();
                    return true;
                case 3:
                    // The same pattern recurs below: if ChannelSupport refuses the type, the
                    // generic channel-unavailable message is set and no activity is chosen.
                    if (ChannelSupport.isLoginSupported(activity, params.loginType)) {
                        activityType = ActivityLauncher.ActivityType.WeiboSSOLoginActivity;
                    } else {
                        errorMessage = PluginFacade.getText(activity, R.string.netease_mpay__login_err_login_channel_not_available);
                    }
                    break;
                case 4:
                    if (ChannelSupport.isLoginSupported(activity, params.loginType)) {
                        activityType = ActivityLauncher.ActivityType.FacebookLoginActivity;
                        target = new ClientUsernameIntent(authIntent, params.deviceId);
                    } else {
                        errorMessage = PluginFacade.getText(activity, R.string.netease_mpay__login_err_login_channel_not_available);
                    }
                    break;
                case 5:
                    if (ChannelSupport.isLoginSupported(activity, params.loginType)) {
                        activityType = ActivityLauncher.ActivityType.GoogleLoginActivity;
                        // Google login reads autoLogin and needRefresh from the params. Here
                        // autoLogin is false unless the three-argument constructor set it.
                        target = new AccountSelectIntent(authIntent, params.autoLogin, params.needRefresh);
                    } else {
                        errorMessage = PluginFacade.getText(activity, R.string.netease_mpay__login_err_login_channel_not_available);
                    }
                    break;
                case 7:
                    activityType = ActivityLauncher.ActivityType.EnterMobileActivity;
                    target = new PreferAccountIntent(authIntent, params.token, params.extraParam);
                    break;
                case 9:
                    if (ChannelSupport.isLoginSupported(activity, params.loginType)) {
                        // The Weixin activity type is chosen by LoginContext at call time rather
                        // than fixed here.
                        activityType = LoginContext.getWeixinLoginActivity();
                    } else {
                        errorMessage = PluginFacade.getText(activity, R.string.netease_mpay__login_err_login_channel_not_available);
                    }
                    break;
                case 10:
                    if (ChannelSupport.isLoginSupported(activity, params.loginType)) {
                        activityType = ActivityLauncher.ActivityType.QQLoginActivity;
                    } else {
                        errorMessage = PluginFacade.getText(activity, R.string.netease_mpay__login_err_login_channel_not_available);
                    }
                    break;
                case 14:
                    activityType = ActivityLauncher.ActivityType.EnterMobile2Activity;
                    target = new PreferAccountIntent(authIntent, params.token, params.extraParam);
                    break;
                case 17:
                    activityType = ActivityLauncher.ActivityType.QrCodeLoginActivity;
                    break;
                case 18:
                    if (ChannelSupport.isLoginSupported(activity, params.loginType)) {
                        activityType = ActivityLauncher.ActivityType.BattleNetLoginActivity;
                    } else {
                        errorMessage = PluginFacade.getText(activity, R.string.netease_mpay__login_err_login_channel_not_available);
                    }
                    break;
                case 19:
                    // For types 19, 23 and 24 the install check comes first and gives a more
                    // specific message than the support check.
                    if (!PackageUtils.isYixinInstalled(activity)) {
                        errorMessage = PluginFacade.getText(activity, R.string.netease_mpay__login_err_yixin_not_installed);
                    } else if (ChannelSupport.isLoginSupported(activity, params.loginType)) {
                        activityType = ActivityLauncher.ActivityType.YiXinLoginActivity;
                    } else {
                        errorMessage = PluginFacade.getText(activity, R.string.netease_mpay__login_err_login_channel_not_available);
                    }
                    break;
                case 20:
                    // Type 20 always fails with the generic message.
                    errorMessage = PluginFacade.getText(activity, R.string.netease_mpay__login_err_login_channel_not_available);
                    break;
                case 21:
                    if (ChannelSupport.isLoginSupported(activity, params.loginType)) {
                        Logger2.d("DouYinApiCheck getSdkVersion: " + ChannelSupport.DouyinSupport.getDouyinSource(activity));
                        activityType = LoginContext.getDouYinLoginActivity();
                    } else {
                        errorMessage = PluginFacade.getText(activity, R.string.netease_mpay__login_err_login_channel_not_available);
                    }
                    break;
                case 22:
                    activityType = ActivityLauncher.ActivityType.AppleLoginActivity;
                    break;
                case 23:
                    if (!PackageUtils.isMoAppInstalled()) {
                        errorMessage = PluginFacade.getText(activity, R.string.netease_mpay__login_err_mowang_not_installed);
                    } else if (ChannelSupport.isLoginSupported(activity, params.loginType)) {
                        activityType = ActivityLauncher.ActivityType.MoWangLoginActivity;
                    } else {
                        errorMessage = PluginFacade.getText(activity, R.string.netease_mpay__login_err_login_channel_not_available);
                    }
                    break;
                case 24:
                    if (!PackageUtils.isNeteaseGlInstalled(activity)) {
                        errorMessage = PluginFacade.getText(activity, R.string.netease_mpay__login_err_dashen_not_installed);
                    } else if (ChannelSupport.isLoginSupported(activity, params.loginType)) {
                        (new DeviceInfoTask(activity, authIntent.getGameId(), new TaskCallback() {
                            public void onComplete(TokenResp tokenResp) {
                                String token = tokenResp.token;
                                if (!TextUtils.isEmpty(token)) {
                                    AccessTokenIntent startLoginCmd = new AccessTokenIntent(authIntent, token);
                                    ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.DaShenLoginActivity, startLoginCmd, null, requestCode);
                                } else {
                                    new Alerter2(activity).showToast(PluginFacade.getText(activity, R.string.netease_mpay__login_err_login_channel_not_available));
                                }

                            }

                            @Override
                            public void onSuccess(Object result) {
                                // The task's result is cast to TokenResp, so any other result type
                                // throws ClassCastException.
                                onComplete((TokenResp) result);
                            }

                            public void onError(TaskCallback.TaskError errType, String message) {
                                new Alerter2(activity).showToast(PluginFacade.getText(activity, R.string.netease_mpay__login_err_login_channel_not_available));
                            }
                        })).execute();
                        return true;
                    } else {
                        errorMessage = PluginFacade.getText(activity, R.string.netease_mpay__login_err_login_channel_not_available);
                    }
                    break;
                case 25:
                    activityType = ActivityLauncher.ActivityType.UrsOAuthLoginActivity;
                    break;
                case 29:
                    activityType = ActivityLauncher.ActivityType.KKLoginActivity;
                    break;
                case 33:
                    if (ChannelSupport.isLoginSupported(activity, params.loginType)) {
                        activityType = ActivityLauncher.ActivityType.TapTapLoginActivity;
                    } else {
                        errorMessage = PluginFacade.getText(activity, R.string.netease_mpay__login_err_login_channel_not_available);
                    }
                    break;
            }
            if (activityType != null) {
                // Activities chosen by the switch are launched with null options and the caller's
                // request code.
                ActivityLauncher.launch(activity, activityType, target, null, requestCode);
                return true;
            } else {
                (new Alerter2(activity)).showToast(errorMessage == null ? PluginFacade.getText(activity, R.string.netease_mpay__login_err_login_channel_not_available) : errorMessage);
                return false;
            }
        } else {
            // The badge path opens the web login page with the entrance badge, the user id and the
            // guestBind flag. It records the last login type after launching, without the
            // silent-type distinction used above.
            ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.WebLinksActivity, new WebLinkIntentData(authIntent.getCommonData(), ActionType2.ActionKind.WEB_LOGIN).setLoginInfo(entrance.badge, params.userId, authIntent.guestBind), null, requestCode);
            SdkContext.getInstance().setLastLoginType(params.loginType, false);
            return true;
        }
    }

    /**
     * A game start (MpayApi.init): no mpay page is open, so the pages may be entered again at
     * once, also when an earlier run left the API marked busy (its reset task went with it).
     */
    public void resetEntryGuards() {
        apiAvailable = Boolean.TRUE;
        lastEnterTimes.clear();
    }

    /**
     * Each call records the activity's hash and stores the flag. A false flag schedules
     * ApiResetTask to run after 3000 ms. The reset applies only if no later call recorded a
     * different hash. Example: A sets false at 0 s and B sets false at 1 s; A's task at 3 s is
     * skipped, and B's task at 4 s sets true. A true call cancels nothing, so A false at 0 s, A
     * true at 1 s and A false at 2 s end with true at 3 s.
     */
    public void updateApiState(Activity currentActivity, boolean state) {
        Logger2.d(String.format("updateApiState : %b, ", state) + currentActivity);
        lastActivityHash = currentActivity.hashCode();
        apiAvailable = state;
        if (!state) {
            mainHandler.postDelayed(new ApiResetTask(lastActivityHash), 3000L);
        }

    }

    /**
     * Success passes only the token. Errors are mapped to public codes by
     * MpayApi.ErrorCode.convertErrCode, and the callback must be non-null. enableOffline is called
     * only when useCache is false.
     */
    public void loginWithUserTicket(Activity activity, String gameId, String actionParam, boolean useCache, UserTicketCallback callback) {
        SessionInfoTask task = new SessionInfoTask(activity, gameId, actionParam, new TaskCallback() {
            public void onComplete(TokenResp tokenResp) {
                callback.onSuccess(tokenResp.token);
            }

            @Override
            public void onSuccess(Object result) {
                onComplete((TokenResp) result);
            }

            public void onError(TaskCallback.TaskError errType, String message) {
                int errorCode = MpayApi.ErrorCode.convertErrCode(errType);
                callback.onFailure(errorCode, message);
            }
        });
        if (!useCache) {
            task.enableOffline();
        }

        task.execute();
    }

    /**
     * Success passes the credential's username and password. ERR_LOGOUT maps to 1, ERR_RETRY to 2
     * and every other error to 3.
     */
    public void fetchUrsDeviceId(Activity activity, String gameId, String actionParam, UrsDeviceIdCallback callback) {
        UrsDeviceIdTask ursDeviceIdTask = new UrsDeviceIdTask(activity, gameId, actionParam, new TaskCallback() {
            public void onComplete(CredentialResp credentialResp) {
                callback.onSuccess(credentialResp.username, credentialResp.password);
            }

            @Override
            public void onSuccess(Object result) {
                onComplete((CredentialResp) result);
            }

            public void onError(TaskCallback.TaskError errType, String message) {
                int errorCode = 3;
                switch (errType) {
                    case ERR_LOGOUT:
                        errorCode = 1;
                        break;
                    case ERR_RETRY:
                        errorCode = 2;
                }

                callback.onFailure(errorCode, message);
            }
        });
        ursDeviceIdTask.execute();
    }

    /**
     * Returns a user only when the named account exists and is logged in, and the built User has a
     * non-null uid, token and device id. The device id comes from the login info, not from the
     * account.
     */
    public User getValidUser(Activity activity, String gameId, String actionParam) {
        AccountRecord targetAccount = LoginContext.getInstance().getUserByName(actionParam);
        if (targetAccount == null) {
            return null;
        } else if (!targetAccount.loggedIn) {
            return null;
        } else {
            AccountInfo2 ai = LoginContext.getInstance().getLoginInfo();
            User user = new User(ai.deviceId, targetAccount);
            if (user.uid != null && user.token != null && user.devId != null) {
                return user;
            } else {

                return null;
            }
        }
    }

    /**
     * A null or empty array returns the shared sPendingList itself, not a copy. Otherwise it
     * builds a new list, pending items first and then the given ones in order, with no duplicates
     * removed. For example, pending [A] plus [B, A] gives [A, B, A].
     */
    public ArrayList buildPermissionList(PermissionUtils.PermissionItem[] permissions) {
        if (permissions != null && permissions.length != 0) {
            ArrayList<PermissionUtils.PermissionItem> permissionList = new ArrayList(ServerConfig.sPendingList);
            permissionList.addAll(Arrays.asList(permissions));
            return permissionList;
        } else {
            return ServerConfig.sPendingList;
        }
    }

    /**
     * Same as the full overload with showRationale set to true.
     */
    public void requestPermissions(Activity activity, String gameId, String actionParam, MpayConfig config, Runnable0 callback, PermissionUtils.PermissionItem[] permissions, Integer requestCode, LoginStateHandler errorCallback) {
        requestPermissions(activity, gameId, actionParam, config, callback, permissions, requestCode, errorCallback, true);
    }

    public void requestPermissions(Activity activity, String gameId, String actionParam, MpayConfig config, Runnable0 doneCallback, PermissionUtils.PermissionItem[] permissions, Integer requestCode, LoginStateHandler errorCallback, boolean showRationale) {
        // The flag given to PermissionUtils is true when there is no error handler or when login
        // is required. The adapter then carries showRationale as its forceRefresh value into the
        // session fetch.
        PermissionUtils.requestPermissions(activity, gameId, actionParam, config, this.buildPermissionList(permissions), errorCallback == null || errorCallback.isLoginRequired(),
                new RealnameCallbackAdapter(this, activity, gameId, showRationale, errorCallback, actionParam, config, requestCode, doneCallback));
    }

    public void setExtCallback(CommonMpayExtCallback callback) {
        this.extCallback = callback;
    }

    /**
     * Dropped when no ext callback has been set.
     */
    public void saveClientLog(String logFlag, String gameId, Map zipBytes) {
        if (this.extCallback != null) {
            this.extCallback.onSaveClientLog(logFlag, gameId, zipBytes);
        }
    }

    public void startFaceDetect(Activity activity, String deviceId, String email, GLFaceDetectData customData, RealNameCallback callback) {
        RealNameVerifier verifier = new RealNameVerifier(activity, deviceId, email);
        // Custom verify data is optional; when it is null the verifier keeps its own defaults.
        if (customData != null) {
            verifier.withCustomVerifyData(customData);
        }

        verifier.startVerify(callback);
    }

    /**
     * Holds the activity hash from when it was scheduled. run sets the flag true only if that hash
     * is still the latest one recorded.
     */
    private static class ApiResetTask implements Runnable {
        int taskApiVersion;

        ApiResetTask(int taskApiVersion) {
            this.taskApiVersion = taskApiVersion;
        }

        public void run() {
            if (this.taskApiVersion == ServiceLocator.lastActivityHash) {
                Logger2.d("reset ApiAvailable to true");
                ServiceLocator.apiAvailable = Boolean.TRUE;
            }
        }
    }

    /**
     * Used as the doneCallback that runs after a successful session fetch in
     * RealnameResultHandler.
     */
    public interface Runnable0 {
        void run();
    }

    public interface DoneCallback {
        void onDone();
    }

    /**
     * dispatchResult fills this with the unboxed request code, plus the result code, intent and
     * object of the resolved result.
     */
    public interface ActivityResultCallback {
        void onResult(int requestCode, int resultCode, Intent data, ActivityResult2 result);
    }

    public interface ErrorCallback {
        void onError(String errorMsg);
    }
}
