package com.netease.mpay;

import android.app.Activity;
import android.text.TextUtils;
import android.os.Handler;
import android.os.Looper;

import com.netease.mpay.aas.AASProxy;
import com.netease.mpay.bridge.MPayBridge;
import com.netease.mpay.bridge.a50.A50Proxy;
import com.netease.mpay.bridge.douyin.DouYinMiniProxy;
import com.netease.mpay.bridge.douyin.DouYinProxy;
import com.netease.mpay.callback.DeviceIdCallback;
import com.netease.mpay.callback.EpayBindCardCallback;
import com.netease.mpay.codescanner.QrScannerOptions;
import com.netease.mpay.deeplink.CbgLoginState;
import com.netease.mpay.deeplink.DeeplinkRouter;
import com.netease.mpay.deeplink.H5LoginState;
import com.netease.mpay.deeplink.RouteConfig;
import com.netease.mpay.deeplink.RouteListener;
import com.netease.mpay.deeplink.TicketLoginData;
import com.netease.mpay.deeplink.TicketLoginState;
import com.netease.mpay.intent.ActionIntent;
import com.netease.mpay.intent.AuthCallbackIntent;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.PayCallbackData;
import com.netease.mpay.intent.QrScanData;
import com.netease.mpay.intent.SignPayChannelData;
import com.netease.mpay.pay.signpay.SignPayChannelCallback;
import com.netease.mpay.intent.PaymentIntent;
import com.netease.mpay.login.LoginContext;
import com.netease.mpay.login.MobileLinkProxy;
import com.netease.mpay.login.OnePassLoginMgr;
import com.netease.mpay.login.RestoreProxy;
import com.netease.mpay.pay.EpayPayHandler;
import com.netease.mpay.pay.PayContext;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.server.response.ChannelListResponse;
import com.netease.mpay.server.response.EpayBindCardResp;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.LoginInfoCleanupTask;
import com.netease.mpay.task.SignedChannelsTask;
import com.netease.mpay.task.TicketLoginTask;
import com.netease.mpay.task.login.DeeplinkLoginTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.PayDetailTask;
import com.netease.mpay.widget.ClientLogTracker;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.net.NetworkManager;

import org.json.JSONObject;

/**
 * The SDK as the game calls it: init, login, logout, real-name and the feature flags. Every flow
 * first passes the permission and session check of ServiceLocator.requestPermissions, then opens
 * its page; results reach the game's AuthenticationCallback.
 */
public class MpayApi implements RouteListener {
    private static final MpayApi INSTANCE = new MpayApi();

    /** Login type of a DaShen login. */
    private static final int LOGIN_TYPE_DASHEN = 24;

    Activity activity;
    String gameId;
    /** The game's product id, sent with every request of the SDK. */
    String userName;
    MpayConfig mpayConfig;
    AuthenticationCallback authenticationCallback;
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** A prepay opens the checkstand for the account, with the game's extra as its order. */
    final PrepayExecutor prepayExecutor = new PrepayExecutor() {
        @Override
        public void prepay(String extra, AccountRecord account, Integer requestCode) {
            openCheckstand(account, extra, true, null, requestCode);
        }
    };

    /** Opens the payment of an order for an account. */
    public interface PrepayExecutor {
        void prepay(String extra, AccountRecord account, Integer requestCode);
    }

    private MpayApi() {
    }

    /** The game's login callback, which also hears the anti-addiction events. */
    public AuthenticationCallback getAuthenticationCallback() {
        return authenticationCallback;
    }

    public static MpayApi getInst() {
        return INSTANCE;
    }

    /** Starts mpay for the game; without a game id nothing can be stored or asked, so it stays off. */
    public void init(Activity activity, String gameId, String userName, MpayConfig config) {
        if (activity == null || TextUtils.isEmpty(gameId)) {
            Logger2.error("MpayApi: init without an activity or a game id, mpay stays off");
            return;
        }
        this.activity = activity;
        this.gameId = gameId;
        this.userName = userName;
        this.mpayConfig = config;
        // a game start: no login has been asked for yet
        this.authenticationCallback = null;
        ServiceLocator.getInstance().resetEntryGuards();
        SdkContext.getInstance().init(activity, gameId, userName, config);
        StatsTracker.getInstance().init(activity, userName, gameId);
        NetworkManager.getInstance().init(activity, null);
        LoginContext.getInstance().init(activity, gameId, userName, config);
        OnePassLoginMgr.getInstance().init(activity, gameId, userName, config);
        MobileLinkProxy.getInstance().init(activity, gameId, userName, config);
        RestoreProxy.getInstance().init(activity, gameId, userName, config);
        A50Proxy.getInstance().init(activity, userName, gameId, config);
        DouYinProxy.getInst().init(activity, userName, gameId, config);
        DouYinMiniProxy.getInst().init(activity, userName, gameId, config);
        AASProxy.getInstance().initMpayAAS(activity, gameId, userName, config);
        ServiceLocator.getInstance().setRealnameConfig(activity, gameId, userName, config);
        PluginFacade.initDynamicText(activity);
        DeeplinkRouter.getInstance().setMpayApi(this);
    }

    /**
     * Logs in: in a cloud game through the host's login, else on the login screen. A call made
     * while a login route (CBG, H5, Douyin link) is showing waits for it.
     */
    public void authenticateUser(AuthenticationCallback callback, Integer requestCode) {
        authenticationCallback = callback;
        if (DeeplinkRouter.getInstance().handleBlockedMethodCall("authenticateUser", requestCode)) {
            return;
        }
        runLoggedOut(new ServiceLocator.Runnable0() {
            @Override
            public void run() {
                ClientLogTracker.traceLoginStart();
                if (loginWithPendingTicket(requestCode, () -> startLoginScreen(requestCode))) {
                    return;
                }
                if (MPayBridge.getInstance().isLoginExecutorSupported()) {
                    new CloudLoginFlow(MpayApi.this).start(requestCode);
                } else {
                    startLoginScreen(requestCode);
                }
            }
        }, requestCode, callback);
    }

    /** Logs in with the last account without a screen where it can, else as authenticateUser. */
    public void quickAuthenticateUser(AuthenticationCallback callback, Integer requestCode) {
        authenticationCallback = callback;
        if (DeeplinkRouter.getInstance().handleBlockedMethodCall("quickAuthenticateUser", requestCode)) {
            return;
        }
        runLoggedOut(new ServiceLocator.Runnable0() {
            @Override
            public void run() {
                ClientLogTracker.traceLoginStart();
                new CloudLoginFlow(MpayApi.this).start(requestCode);
            }
        }, requestCode, callback);
    }

    /** Logs in on the role-bind screen (the account a game role is bound to), as authenticateUser does on the login screen. */
    public void startRoleBind(AuthenticationCallback callback, Integer requestCode) {
        authenticationCallback = callback;
        runLoggedOut(new ServiceLocator.Runnable0() {
            @Override
            public void run() {
                ClientLogTracker.traceLoginStart();
                ServiceLocator.getInstance().startRoleBind(activity, new IntentData.CommonData(gameId, userName, mpayConfig),
                        ActionIntent.Action2.DEFAULT, null, new ActivityLauncher.LaunchOptions(true), callback, requestCode);
            }
        }, requestCode, callback);
    }

    /** Opens the user centre of the logged-in user; a switch of account or a logout comes back through the callback. */
    public void openUserCenter(AuthenticationCallback callback, Integer requestCode) {
        authenticationCallback = callback;
        ServiceLocator.getInstance().requestPermissions(activity, gameId, userName, mpayConfig, new ServiceLocator.Runnable0() {
            @Override
            public void run() {
                ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.UserCenterActivity,
                        new AuthCallbackIntent(new IntentData.CommonData(gameId, userName, mpayConfig), callback),
                        new ActivityLauncher.LaunchOptions(true), requestCode);
            }
        }, null, requestCode, new LoginStateHandler.RuntimeLoginHandler(callback));
    }

    /** Checks the user's real name, opening the real-name page when it is not set; the anti-addiction checks it again after. */
    public void checkRealname(SetRealnameCallback callback, boolean force, String message, Integer requestCode) {
        startRealname(true, callback, force, message, requestCode);
    }

    /**
     * The game's real-name dialog: the real-name page unless the user's real name is set; the anti-addiction is told
     * the new status, then the callback hears how it ended (RealnameStatus).
     */
    public void showRealnameDialog(SetRealnameCallback callback, boolean force, String message, Integer requestCode) {
        startRealname(false, callback, force, message, requestCode);
    }

    private void startRealname(boolean check, SetRealnameCallback callback, boolean force, String message, Integer requestCode) {
        ServiceLocator.getInstance().requestPermissions(activity, gameId, userName, mpayConfig,
                new RealnameCheckRunnable(this, new RealnameCallbackWrapper(this, check, false, callback,
                        LoginContext.getInstance().getUserByName(userName)), force, message, requestCode),
                null, requestCode, new LoginStateHandler.SetRealnameHandler(callback));
    }

    /** Pays the game's order at the checkstand that the account's pay style selects. */
    public void pay(String orderId, PaymentCallback callback, Integer requestCode) {
        ServiceLocator.getInstance().requestPermissions(activity, gameId, userName, mpayConfig, new ServiceLocator.Runnable0() {
            @Override
            public void run() {
                AccountRecord account = LoginContext.getInstance().getUserByName(userName);
                if (account == null) {
                    if (callback != null) {
                        callback.onFinish(3, PaymentResult.USER_LOGOUT, null);
                    }
                    return;
                }
                openCheckstand(account, orderId, false, callback, requestCode);
            }
        }, null, requestCode, new LoginStateHandler.PaymentHandler(callback));
    }

    /** Pays the game's order by the account's signed pay contract, or signs one first. */
    public void signPay(String orderId, PaymentCallback callback, Integer requestCode) {
        ServiceLocator.getInstance().requestPermissions(activity, gameId, userName, mpayConfig, new ServiceLocator.Runnable0() {
            @Override
            public void run() {
                PayContext.getInstance().init(activity, gameId, userName, mpayConfig);
                ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.SignPayActivity,
                        new PayCallbackData(new IntentData.CommonData(gameId, userName, mpayConfig), orderId, callback), null, requestCode);
            }
        }, null, requestCode, new LoginStateHandler.PaymentHandler(callback));
    }

    /** Opens the account's signed pay contracts: sign one, end one or choose the one paid first. */
    public void signChannel(SignPayChannelCallback callback) {
        ServiceLocator.getInstance().requestPermissions(activity, gameId, userName, mpayConfig, new ServiceLocator.Runnable0() {
            @Override
            public void run() {
                ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.SignPayChannelActivity,
                        new SignPayChannelData(new IntentData.CommonData(gameId, userName, mpayConfig), callback), null, null);
            }
        }, null, null, null);
    }

    // the game's getSignStatus and epayBindCard

    /** Whether the account has a signed pay contract: code 0 one signed, 1 none, 2 unknown. */
    public void getSignStatus(final SignPayChannelCallback callback) {
        ServiceLocator.getInstance().requestPermissions(activity, gameId, userName, mpayConfig, new ServiceLocator.Runnable0() {
            @Override
            public void run() {
                new SignedChannelsTask(activity, gameId, userName, false, new TaskCallback() {
                    @Override
                    public void onSuccess(Object contracts) {
                        callback.onFinish(((ChannelListResponse) contracts).items.isEmpty() ? 1 : 0);
                    }

                    @Override
                    public void onError(TaskError error, String message) {
                        callback.onFinish(2);
                    }
                }).execute();
            }
        }, null, null, new LoginStateHandler.SignPayHandler(callback));
    }

    /**
     * The epay pages bind a bank card to the account, with the account's epay login from the server: the callback
     * hears success (code 0), a card not bound (1), or a call that did not get through (2).
     */
    public void epayBindCard(final EpayBindCardCallback callback) {
        final LoginStateHandler.EpayBindCardHandler failure = new LoginStateHandler.EpayBindCardHandler(callback);
        ServiceLocator.getInstance().requestPermissions(activity, gameId, userName, mpayConfig, new ServiceLocator.Runnable0() {
            @Override
            public void run() {
                AccountRecord account = LoginContext.getInstance().getUserByName(userName);
                if (account == null) {
                    failure.onFailure("");
                    return;
                }
                new PayDetailTask(activity, gameId, userName, account.token, null, new TaskCallback() {
                    @Override
                    public void onSuccess(Object params) {
                        new EpayPayHandler(activity, new EpayPayHandler.Listener() {
                            @Override
                            public void onSuccess() {
                                callback.onFinish(true, 0, null);
                            }

                            @Override
                            public void onFailure() {
                                callback.onFinish(false, 1, null);
                            }
                        }).addCard((EpayBindCardResp) params);
                    }

                    @Override
                    public void onError(TaskError error, String message) {
                        failure.onFailure(message);
                    }
                });
            }
        }, null, null, failure);
    }

    void openCheckstand(AccountRecord account, String orderId, boolean prepay, PaymentCallback callback, Integer requestCode) {
        PayContext.getInstance().init(activity, gameId, userName, mpayConfig);
        PayContext.getInstance().setOrderId(orderId);
        ActivityLauncher.launch(activity, PayContext.getSelectPayChannelPage(),
                new PaymentIntent(new IntentData.CommonData(gameId, userName, mpayConfig), account.userId, orderId, null, prepay, callback),
                new ActivityLauncher.LaunchOptions(true), requestCode);
    }

    public void prepay(String extra, Integer requestCode) {
        ServiceLocator.getInstance().requestPermissions(activity, gameId, userName, mpayConfig,
                new PrepayRunnable(this, extra, requestCode), null, requestCode, null);
    }

    public boolean isLoggedOut() {
        return !SdkContext.getInstance().isApiLoggedIn();
    }

    /**
     * Logs the current account out: its token is dropped from the account store and the server is
     * told (in the background); the game hears it through the login callback's onLogout.
     */
    public void logout() {
        AccountRecord account = LoginContext.getInstance().getUserByName(userName);
        if (activity != null && account != null) {
            new LoginInfoCleanupTask(activity, gameId, userName, account, false).execute();
        }
        SdkContext.getInstance().logout();
        if (authenticationCallback != null) {
            authenticationCallback.onLogout(userName, false);
        }
    }

    /**
     * A ticket of the logged-in account for another product (a URS product id; empty for the
     * game's own), from the account server; the callback hears the ticket or the error code.
     */
    public void getUserTicket(String targetProduct, UserTicketCallback callback) {
        if (activity == null) {
            callback.onFailure(ErrorCode.convertErrCode(TaskCallback.TaskError.ERR_DEFAULT), "mpay not started");
            return;
        }
        ServiceLocator.getInstance().loginWithUserTicket(activity, gameId, targetProduct, true, callback);
    }

    public String getMpayExtConfig(String key) {
        return SdkContext.getInstance().queryFeatureFlag(key);
    }

    /** The game has finished its own login: a Douyin link that waited for it goes on, or is dropped. */
    public void notifyGameLoginDone(int code) {
        DeeplinkRouter.getInstance().handleDoulinkPending(code == 0);
    }

    private void runLoggedOut(ServiceLocator.Runnable0 flow, Integer requestCode, AuthenticationCallback callback) {
        ServiceLocator.getInstance().requestPermissions(activity, gameId, userName, mpayConfig, flow, null,
                requestCode, new LoginStateHandler.RuntimeLoginHandler(callback));
    }

    void startLoginScreen(Integer requestCode) {
        ServiceLocator.getInstance().startLoginWithAction(activity,
                new IntentData.CommonData(gameId, userName, mpayConfig), ActionIntent.Action2.DEFAULT, null,
                new ActivityLauncher.LaunchOptions(true), authenticationCallback, requestCode);
    }

    /** The DaShen app starts a login (its link): a DaShen login, as the login screen starts one (not a guest's bind). */
    @Override
    public void onRouteReset() {
        ServiceLocator.getInstance().startLogin(activity,
                new com.netease.mpay.intent.AuthIntent(new IntentData.CommonData(gameId, userName, mpayConfig),
                        authenticationCallback, null, false), new ServiceLocator.LoginParams(LOGIN_TYPE_DASHEN), null, null);
    }

    /**
     * The CBG app asks for a login: the user picks a saved account, whose ticket (or the failure)
     * goes back to the app or page the link names. The game's login calls wait meanwhile.
     */
    @Override
    public void onRouteConfig(RouteConfig config) {
        CbgLoginState.getInstance().setEnabled(true);
        ServiceLocator.getInstance().startCbgLogin(activity, gameId, mpayConfig, config, new UserTicketCallback() {
            @Override
            public void onSuccess(String ticket) {
                config.sendLoginSuccess(activity, ticket);
                CbgLoginState.getInstance().setEnabled(false);
            }

            @Override
            public void onFailure(int code, String message) {
                Logger2.log("MpayApi: CBG login failed: " + code + " " + message);
                config.sendLoginCallback(activity, code, null);
                CbgLoginState.getInstance().setEnabled(false);
            }
        });
    }

    /** A ticket link (another app's or the web's login handed on): the account of the ticket logs in. */
    @Override
    public void onResult(TicketLoginData loginData) {
        Logger2.log("MpayApi: ticket login from " + loginData.source);
        TicketLoginState.getInstance().setPendingTicket(loginData);
        if (authenticationCallback != null) {
            loginWithPendingTicket(null, null);
        }
    }

    /**
     * Logs in with the ticket a link left (TicketLoginState), once; false when none is pending. A
     * failed ticket login shows its error, then runs the fallback.
     */
    private boolean loginWithPendingTicket(Integer requestCode, Runnable fallback) {
        if (!TicketLoginState.getInstance().hasPendingTicketLogin()) {
            return false;
        }
        TicketLoginData ticket = TicketLoginState.getInstance().getTicketData();
        TicketLoginState.getInstance().clearTicketLogin();
        new DeeplinkLoginTask(activity, gameId, userName, ticket, new TicketLoginTask(activity, gameId, userName,
                mpayConfig, authenticationCallback, false, requestCode, fallback)).execute();
        return true;
    }

    /**
     * The H5 link (game_auth): a web page's login code. The user picks a saved account for the page, which logs the
     * game in too; the game's login calls wait meanwhile.
     */
    @Override
    public void onTicket(String ticket) {
        Logger2.log("MpayApi: H5 login");
        H5LoginState.getInstance().setEnabled(true);
        StatsTracker.trackH5AuthStart(activity);
        // the page closed without a login
        QrCodeScannerCallback ended = code -> H5LoginState.getInstance().setEnabled(false);
        QrScannerOptions options = new QrScannerOptions(true, false, new QrScannerOptions.Callback() {
            @Override
            public void onFetchOrder(String uid, String dataId, String gameLoginId) {
                Logger2.log("MpayApi: the H5 link pays no order");
            }

            @Override
            public void onLoginSuccess(User user) {
                SdkContext.getInstance().callbackLoginSuccess(authenticationCallback, user);
                // the game has the pick's login: a login call it made meanwhile is made again now
                H5LoginState.getInstance().setEnabled(false);
            }
        });
        ServiceLocator.getInstance().requestPermissions(activity, gameId, userName, mpayConfig, new ServiceLocator.Runnable0() {
            @Override
            public void run() {
                ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.ScanCodeActivity,
                        new QrScanData(new IntentData.CommonData(gameId, userName, mpayConfig), ticket, null, "game_auth",
                                authenticationCallback, ended, options), new ActivityLauncher.LaunchOptions(true), null);
            }
        }, null, null, new LoginStateHandler.QrCodeScannerHandler(ended));
    }

    /** A login call that a link's page held: made again once the page's state has let it go (it ends after this call). */
    @Override
    public void onBlockedCall(String methodName, Integer requestCode) {
        mainHandler.post(() -> {
            if ("quickAuthenticateUser".equals(methodName)) {
                quickAuthenticateUser(authenticationCallback, requestCode);
            } else {
                authenticateUser(authenticationCallback, requestCode);
            }
        });
    }

    /** A Douyin link to authorise for the logged-in user. */
    @Override
    public void onError(String link) {
        ServiceLocator.getInstance().startDouYinAuth(activity, gameId, mpayConfig, link, new DeviceIdCallback() {
            @Override
            public void onSuccess(String devId) {
                Logger2.log("MpayApi: Douyin link authorised");
            }

            @Override
            public void onFailure(int code, String msg) {
                Logger2.log("MpayApi: Douyin link failed: " + code + " " + msg);
            }
        });
    }

    /** The game's error codes for a failed task: 1 login expired, 2 network, 3 any other. */
    public static final class ErrorCode {
        public static final int ERR_LOGIN_EXPIRED = 1;
        public static final int ERR_NETWORK = 2;
        public static final int ERR_OTHER = 3;

        private ErrorCode() {
        }

        public static int convertErrCode(TaskCallback.TaskError error) {
            if (error == null) {
                return ERR_OTHER;
            }
            if (error.isLogout()) {
                return ERR_LOGIN_EXPIRED;
            }
            return error.isNetworkError() ? ERR_NETWORK : ERR_OTHER;
        }
    }

    /** Results of the real-name page: 0 set, 1 not set, 2 set for a minor, 999 not shown. */
    public static final class RealnameStatus {
        private RealnameStatus() {
        }

        public static boolean isSet(int status) {
            return status == 0 || status == 2;
        }
    }

    /**
     * Login inside a cloud game: an A50 ticket first, then the cloud host's login, and the login
     * screen when neither gives an account.
     */
    public static final class CloudLoginFlow {
        final MpayApi api;

        CloudLoginFlow(MpayApi api) {
            this.api = api;
        }

        void start(Integer requestCode) {
            new RealnameLoginRunnable(this, LoginContext.getInstance().getUserByName(api.userName), requestCode).run();
        }

        void retryLogin(Integer requestCode) {
            if (!MPayBridge.getInstance().isLoginExecutorSupported()) {
                proceedNormalLogin(requestCode);
                return;
            }
            JSONObject params = new JSONObject();
            try {
                params.put("gameid", api.gameId);
            } catch (Exception e) {
                Logger2.logException(e);
            }
            MPayBridge.getInstance().getLoginExecutor().execute(params.toString(), new CloudLoginResultCallback(this, requestCode));
        }

        void proceedNormalLogin(Integer requestCode) {
            api.startLoginScreen(requestCode);
        }

        /** The login's result reaches the game through its AuthIntent's callback: nothing more is handed on. */
        ServiceLocator.ActivityResultCallback getResultCallback() {
            return null;
        }
    }
}
