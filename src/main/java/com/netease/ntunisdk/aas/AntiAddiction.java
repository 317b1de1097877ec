/*
 * Runs an anti-addiction process for a game: it tracks the current role's realname status and
 * remaining play time, keeps timers, and shows dialogs, toasts and a floating countdown on the
 * game activity. A singleton takes calls from the game, such as init, roleEnter, roleQuit and
 * realname updates, and passes them to an AasController. Results come back through the AasListener
 * callbacks, mainly onEnterSuccess, onTimingSuccess, onQuerySuccess and onAASError. Each
 * successful enter or timing answer arms tagged one-shot tasks on the TaskScheduler (timeout, next
 * timing report, countdown toast) and a repeating float refresh. Volatile flags shared with
 * UI-thread runnables decide which dialog appears, and init must run first because it creates
 * aasCallback.
 */
package com.netease.ntunisdk.aas;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.netease.ntunisdk.aas.net.AasResponse;
import com.netease.ntunisdk.aas.net.BaseResponse;
import com.netease.ntunisdk.aas.net.ClientQueryResponse;
import com.netease.ntunisdk.aas.wigdet.ActivityTracker;
import com.netease.ntunisdk.aas.wigdet.AasLog;
import com.netease.ntunisdk.aas.wigdet.Alerter;
import com.netease.ntunisdk.aas.wigdet.ConfirmDialog;
import com.netease.ntunisdk.aas.wigdet.CountdownAlertDialog;
import com.netease.ntunisdk.aas.wigdet.CountdownToastManager;
import com.netease.ntunisdk.aas.wigdet.FloatingCountdownView;
import com.netease.ntunisdk.aas.wigdet.NtSdkTagParser;
import com.netease.ntunisdk.core.httpdns.HttpDnsAgent;
import com.netease.ntunisdk.core.logs.Logger;
import com.netease.ntunisdk.ngplugin.common.PluginCallback;
import com.netease.ntunisdk.ngplugin.common.dynamic.DynamicTextLanguage;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class AntiAddiction implements ForegroundMonitor.ForegroundListener, AasController.AasListener {
    /**
     * Created lazily by getInstance; onGameQuit sets it back to null, so the next getInstance
     * builds a fresh object that accepts init again.
     */
    private static AntiAddiction instance;
    /**
     * The activity given to init; only its pause and resume events reach the dialog queues.
     */
    private Activity launchActivity;
    /**
     * Starts as the init activity and is replaced by the plugin proxy activity when updatePlugin
     * finishes; every dialog and float update is posted to its UI thread.
     */
    Activity gameActivity;
    /**
     * Last server message, used as dialog text; onEnterSuccess always overwrites it, even with an
     * empty value, while onTimingSuccess and the error paths only overwrite it with non-empty
     * text.
     */
    String pendingMessage;
    private JFGasSignHandler jfGasSignHandler;
    private OnAASHandleExtraDataListener extraDataListener;
    private RealNameDialog realNameDialog;
    /**
     * Wrapper built by init around the game's callback; it is null before init, and several paths
     * call it without a check.
     */
    AASCallback aasCallback;
    private volatile boolean initialized = false;
    /**
     * Starts true and is set from the role's isNeedAAS on each direct role enter; while it is
     * true, errors, foreground and background events, countdown toasts and the no-time-left dialog
     * are ignored.
     */
    private volatile boolean forbidAas = true;
    /**
     * Set by every onAASError, even one that is otherwise ignored; it stops foreground and
     * background handling until roleEnter or a status query that leads to a re-enter clears it.
     */
    private volatile boolean errorOccurred;
    /**
     * Set on the UI thread when the countdown toast is shown, and cleared only by resetState;
     * while set, scheduleCountdownToast posts no new toast.
     */
    volatile boolean countDownShowing = false;
    private volatile boolean detailShowing = false;
    /**
     * Set when the game is told of a timeout, so that a later showNoTimeLeftDialog shows the
     * dialog once and then clears it.
     */
    private volatile boolean timeoutNotified;
    /**
     * Records that going to the background paused the scheduler or quit the role, so onForeground
     * knows whether to resume or re-enter.
     */
    private volatile boolean quitOnBackground;
    CountdownToastManager countDownToast;
    FloatingCountdownView countDownFloat;
    final AASConfig config = new AASConfig();
    private final AasController aasManager = new AasController();
    /**
     * Holds role enters, no-time-left dialogs and realname requests back while a realname dialog
     * blocks, and releases them when updateRealnameStatus reports a result.
     */
    private final AntiBlockQueue dialogGuard = new AntiBlockQueue();
    /**
     * Each dialog kind passes its own id (1000 no-time-left, 1001 force quit, 1002 realname, 1003
     * friendly tip); when blockDialog or blockRealname returns true, that dialog is skipped.
     */
    private final PendingActionCache dialogThrottle = new PendingActionCache();
    /**
     * The guide or limit dialog currently built; while it is non-null, showRealnameGuideDialog
     * does nothing, so the close listeners and dismissGuideDialog must reset it.
     */
    volatile Dialog guideDialog;
    /**
     * Current rules dialog; its confirm listener clears it, and stopAasProcess confirms and clears
     * it. A non-null value blocks showAasDetail.
     */
    private volatile CountdownAlertDialog aasDetailDialog;
    /**
     * Set by checkRealnameWithSn and used by checkRealnameStatus; the wrapper callback clears it
     * every time a check result is reported.
     */
    private volatile RealnameSession realnameSession;
    /**
     * Tasks are tagged: "1" background quit, "2" next timing report, "3" float refresh, "4"
     * timeout, "5" countdown toast.
     */
    final TaskScheduler scheduler = new TaskScheduler();

    /**
     * The class lock keeps two threads from both seeing null and creating two instances.
     */
    public static AntiAddiction getInstance() {
        synchronized (AntiAddiction.class) {
            if (instance == null) {
                instance = new AntiAddiction();
            }
        }
        return instance;
    }

    private AntiAddiction() {
    }

    /**
     * Sets up the foreground monitor and the event store from the Application, before the
     * activity-level init.
     */
    public static void onApplicationCreate(Application application) {
        ForegroundMonitor.init(application);
        GameEventStore.init(application);
    }

    /**
     * Answers only for the session opened by checkRealnameWithSn, so roleName must equal the
     * platform passed there. Empty ids or a missing or different session report (false, false,
     * null). A server answer maps to status "2" for adult, "1" for minor, "3" for unknown age and
     * "0" otherwise. A failed request reports the HTTP status code turned into a string.
     */
    public void checkRealnameStatus(String sdkUid, String roleName, String username) {
        if (TextUtils.isEmpty(sdkUid) || TextUtils.isEmpty(roleName)) {
            aasCallback.onCheckResult(false, false, null);
            return;
        }
        // Any open guide dialog is closed before the session check, even when the check then
        // fails.
        dismissGuideDialog();
        if (TextUtils.isEmpty(sdkUid) || TextUtils.isEmpty(roleName) || realnameSession == null ||
                !realnameSession.matchesSession(sdkUid, roleName)) {
            aasCallback.onCheckResult(false, false, null);
            return;
        }
        // A non-empty username replaces the one stored at session start; an empty one keeps it.
        if (!TextUtils.isEmpty(username)) {
            realnameSession.userName = username;
        }
        aasManager.checkRealnameStatus(config.getUdid(), sdkUid, config.getLoginChannel(), roleName, realnameSession.userName, new AntiExecutor.ExecutorCallback() {
            @Override
            public void onSuccess(GameEvent event, BaseResponse success) {
                ClientQueryResponse response = (ClientQueryResponse) success;
                if (response.isAdultAgeRange()) {
                    aasCallback.onCheckResult(true, false, AasUtils.realnameStatusParams("2"));
                } else if (response.isMinorAgeRange()) {
                    aasCallback.onCheckResult(false, true, AasUtils.realnameStatusParams("1"));
                } else if (response.isAgeUnknown()) {
                    // For an unknown age the second flag is true unless the resolved guide is 3.
                    aasCallback.onCheckResult(false, response.resolveGuide() != 3, AasUtils.realnameStatusParams("3"));
                } else {
                    aasCallback.onCheckResult(false, false, AasUtils.realnameStatusParams("0"));
                }
            }

            @Override
            public boolean onError(GameEvent event, int code, String msg, int httpStatusCode) {
                aasCallback.onCheckResult(false, false, AasUtils.realnameStatusParams(AasUtils.statusCodeToString(httpStatusCode)));
                return false;
            }
        });
    }

    /**
     * Opens a realname session and asks the server. checkRealnameStatus must later pass this
     * platform as its roleName, because the session stores it in that slot. On success the result
     * code picks the dialog in showRealnameCheckResultDialog. Otherwise ursResultCode goes straight
     * to the game.
     */
    public void checkRealnameWithSn(String clientLoginSn, final int aid, String sdkUid, String roleId, final int hostId, String platform, String username) {
        AasLog.debug("checkRealnameWithSn: " + clientLoginSn + ", aid:" + aid + ", sdkUid:" + sdkUid + ", roleId:" + roleId + ", hostId:" + hostId);
        // The login sn is handed to the controller before the request is built.
        updateAasClientLoginSn(clientLoginSn);
        realnameSession = new RealnameSession(sdkUid, username, platform);
        GameRole role = GameRole.createAASGameRole(clientLoginSn, aid, sdkUid, roleId, hostId, platform, username);
        aasManager.checkRealName(role, new OnRealCheckCallback() {
            @Override
            public void onFinish(boolean isSuccess, int httpCode, int ursResultCode, String msg) {
                if (isSuccess) {
                    // A 400 with no message gets the local network error text; the lookup needs a
                    // live activity, so it is skipped otherwise and msg stays empty.
                    if (httpCode == 400 && TextUtils.isEmpty(msg) && !AasUtils.isActivityDestroyed(gameActivity)) {
                        msg = AntiAddictionPlugin.getPluginManager().getString(gameActivity, R.string.noah_game__aas_network_error);
                    }
                    showRealnameCheckResultDialog(ursResultCode, msg);
                } else if(aasCallback != null){
                    aasCallback.onCheckResult(true, false, AasUtils.realnameStatusParams(AasUtils.statusCodeToString(ursResultCode)));
                }
            }
        });
    }

    public String getApiKey() {
        return config.getApiKey();
    }

    public AASConfig getConfig() {
        return config;
    }

    public Activity getGameActivity() {
        return gameActivity;
    }

    public String getGameId() {
        return config.getGameId();
    }

    public JFGasSignHandler getJFGasSignHandler() {
        return jfGasSignHandler;
    }

    public OnAASHandleExtraDataListener getOnAASHandleExtraDataListener() {
        return extraDataListener;
    }

    public String getSkinPath() {
        return config.getSkinPath();
    }

    /**
     * Synchronized and guarded by initialized, so any call after the first returns at once until
     * onGameQuit clears the flag. updatePlugin runs last and finishes asynchronously; until then
     * gameActivity is the raw activity and the toast and float views do not exist yet.
     */
    public synchronized void init(Activity activity, String gameId, String channelId, String udid, String apiKey, String gameKey, String mainHost, String host, final AASCallback callback) {
        if (initialized) {
            return;
        }
        initialized = true;
        Logger.init(activity);
        gameActivity = activity;
        launchActivity = activity;
        // HTTP DNS is started only when isSdkMissing returns false.
        if (!AasUtils.isSdkMissing()) {
            HttpDnsAgent.initHttpDns(activity, mainHost);
        }
        ActivityTracker.getInstance().register(activity);
        errorOccurred = false;
        timeoutNotified = false;
        config.init(gameId, channelId, udid, gameKey, mainHost);
        config.updateUnRealNameText(activity.getString(R.string.noah_game__aas_realname_verify_optional_msg), activity.getString(R.string.noah_game__aas_realname_verify_force_msg));
        // Wraps the game's callback so that every check result also ends the realname session, and
        // every logout also clears detailShowing and resets the dot timer.
        aasCallback = new AASCallback() {
            @Override
            public void onAASLeftTime(boolean left, long remaining) {
                callback.onAASLeftTime(left, remaining);
            }

            @Override
            public void onCheckResult(boolean real, boolean realAndMinor, HashMap<String, String> status) {
                realnameSession = null;
                callback.onCheckResult(real, realAndMinor, status);
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }

            @Override
            public void onLogout() {
                callback.onLogout();
                detailShowing = false;
                DotTimer.getInstance().reset();
            }

            @Override
            public void onRefillRealname(boolean logout, boolean interruptFlow) {
                callback.onRefillRealname(logout, interruptFlow);
            }

            @Override
            public void onRefreshRealname() {
                callback.onRefreshRealname();
            }

            @Override
            public void onTimeOut() {
                callback.onTimeOut();
            }
        };
        NtSdkTagParser.OnSpanClickListener.registerAASCallback(aasCallback);
        aasManager.init(this);
        aasManager.reportInit(udid, apiKey, host);
        DotTimer.getInstance().init(scheduler, 10, aasManager, "6");
        // From here foreground and background changes reach onForeground and onBackground.
        ForegroundMonitor.addListener(this);
        updatePlugin(activity);
    }

    /**
     * Does nothing before init. Otherwise the game is told of the timeout and may call
     * showNoTimeLeftDialog later, which shows the dialog once.
     */
    public void notifyGameTimeout() {
        if (aasCallback != null) {
            timeoutNotified = true;
            aasCallback.onTimeOut();
        }
    }

    @Override
    public void onAASError(final GameEvent event, AasController.AasErrorType type, String msg) {
        AasLog.debug("onAASError", event, type, msg);
        errorOccurred = true;
        if (forbidAas || AasUtils.isActivityDestroyed(gameActivity)) {
            return;
        }
        resetState();
        final AasController.AasErrorType errorType = type;
        switch (errorType) {
            // Lifts the limit: the game gets left=false with Integer.MAX_VALUE as remaining time.
            case STOP_AAS:
                aasCallback.onAASLeftTime(false, Integer.MAX_VALUE);
                return;
            // Drops the role, falls back to the internal-error text, reports zero time left and
            // offers only a quit button.
            case NORMAL:
                aasManager.clearRole();
                pendingMessage = TextUtils.isEmpty(msg) ? AntiAddictionPlugin.getPluginManager().getString(gameActivity, R.string.noah_game__aas_internal_error) : msg;
                if (aasCallback != null) {
                    aasCallback.onAASLeftTime(true, 0);
                }
                showForceQuitDialog();
                return;
            // Keeps the previous pendingMessage when msg is empty, reports zero time left and
            // shows a one-button tip that logs out.
            case USER_LOGOUT:
                if (!TextUtils.isEmpty(msg)) {
                    pendingMessage = msg;
                }
                if (aasCallback != null) {
                    aasCallback.onAASLeftTime(true, 0);
                }
                showFriendlyTipDialog();
                return;
            // Both types keep the previous message when msg is empty and follow the normal timeout
            // path.
            case FORCE_REAL_NAME:
            case TIME_OUT_FOR_AAS:
                if (!TextUtils.isEmpty(msg)) {
                    pendingMessage = msg;
                }
                handleTimeout();
                return;
            default:
                return;
        }
    }

    /**
     * Only events of the launch activity pause or resume the throttle and the queue.
     */
    public void onActivityPaused(Activity activity) {
        if (activity == launchActivity) {
            dialogThrottle.onPause();
            dialogGuard.onPause();
        }
    }

    public void onActivityResume(Activity activity) {
        if (activity == launchActivity) {
            dialogThrottle.onResume();
            dialogGuard.onResume();
        }
    }

    @Override
    public void onBackground(Activity activity) {
        if (forbidAas || errorOccurred) {
            return;
        }
        AasLog.debug("onBackground, no quit");
        if (config.channelStub.isBackgroundQuitEnabled()) {
            long delayS = 60;
            scheduler.scheduleOnce(new Runnable() {
                @Override
                public void run() {
                    AasLog.debug("onBackground, quit!");
                    quitOnBackground = true;
                    stopAasProcess(7, false);
                }
            }, delayS, "1", true);
            return;
        }
        scheduler.pause();
        quitOnBackground = true;
    }

    @Override
    public void onEnterSuccess(final GameEvent event, final AasResponse response) {
        AasLog.debug(String.format(Locale.CHINA, "aas enter success, onlineTimeLeft: %d seconds", response.onlineTimeLeft));
        switch (response.detailMode) {
            case 0:
            case 1:
                showAasDetail(response.onlineTimeLeft, false);
                break;
            case 4:
                showAasDetail(response.onlineTimeLeft, true);
                break;
        }
        pendingMessage = response.message;
        // With no time left the role is quit with flag 2; the float is shown after that, so its
        // dismiss, which was posted earlier to the UI thread, runs first and the float comes back
        // showing zero.
        if (response.onlineTimeLeft <= 0) {
            stopAasProcess(2, false);
            showLeftTimingFloat(response);
            return;
        }
        if (aasCallback != null) {
            aasCallback.onAASLeftTime(true, response.onlineTimeLeft);
        }
        // Each later tick of the dot timer counts down from the time left in this answer.
        DotTimer.getInstance().start(response.onlineTimeLeft);
        scheduleNextTiming(event, response);
    }

    @Override
    public void onForeground(Activity activity) {
        if (forbidAas || errorOccurred) {
            return;
        }
        AasLog.debug("onForeground");
        if (config.channelStub.isBackgroundQuitEnabled()) {
            if (!quitOnBackground) {
                scheduler.cancelByTag("1");
                return;
            } else {
                aasManager.reenterCurrentRole();
                quitOnBackground = false;
                return;
            }
        }
        if (quitOnBackground) {
            scheduler.resume();
            quitOnBackground = false;
        }
    }

    /**
     * Stops all timers and the role, clears the queues and drops the singleton; forbidAas goes
     * back to true, as before init.
     */
    public void onGameQuit() {
        resetState();
        aasManager.release();
        initialized = false;
        forbidAas = true;
        dialogGuard.reset();
        dialogThrottle.clearPending();
        instance = null;
    }

    @Override
    public void onQuerySuccess(GameEvent event, BaseResponse response) {
        ClientQueryResponse queryResponse = (ClientQueryResponse) response;
        int action = queryResponse.resolveGuide();
        switch (action) {
            case 0:
            case 2:
                errorOccurred = false;
                aasManager.reenterCurrentRole();
                return;
            case 1:
                forbidAas = true;
                resetState();
                aasCallback.onAASLeftTime(false, Integer.MAX_VALUE);
                return;
            case 3:
                aasCallback.onLogout();
                return;
            default:
        }
    }

    /**
     * Same as the four-argument form with forceShow false, so the request goes through the queue
     * and the throttle.
     */
    public void onRealName(boolean logout, String message, boolean isGuide) {
        onRealName(logout, message, isGuide, false);
    }

    @Override
    public void onResetData(String errorMsg) {
        if (aasCallback != null) {
            aasCallback.onError(1, errorMsg);
        }
    }

    @Override
    public void onTimingSuccess(final GameEvent event, final AasResponse response) {
        AasLog.debug(String.format(Locale.CHINA, "aas timing success, onlineTimeLeft: %d seconds", response.onlineTimeLeft));
        if (!TextUtils.isEmpty(response.message)) {
            pendingMessage = response.message;
        }
        if (response.onlineTimeLeft <= 0) {
            stopAasProcess(2, false);
            showLeftTimingFloat(response);
            return;
        }
        if (aasCallback != null) {
            aasCallback.onAASLeftTime(true, response.onlineTimeLeft);
        }
        scheduleNextTiming(event, response);
    }

    /**
     * Returns null when AAS is closed, not ready or the controller has no status map; otherwise
     * the map as a JSON string.
     */
    public String queryAASLeftTime() {
        if (config.isAASClose() || !config.isAASReady()) {
            return null;
        }
        HashMap statusMap = aasManager.buildStatusMap();
        if (statusMap == null) {
            return null;
        }
        return new JSONObject(statusMap).toString();
    }

    /**
     * An empty sn or uid is dropped without any callback. When AAS is closed or not ready, the
     * game gets "no limit" (false, Integer.MAX_VALUE).
     */
    public void roleEnter(String clientLoginSn, int aid, String sdkUid, String roleId, int hostId, String platform, String username) {
        AasLog.debug(String.format(Locale.CHINA, "Enter roleEnter: clientLoginSn:%s, aid:%d, sdkUid:%s, roleId:%s, hostId:%d, username:%s", clientLoginSn, aid, sdkUid, roleId, hostId, username));
        if (TextUtils.isEmpty(clientLoginSn) || TextUtils.isEmpty(sdkUid)) {
            AasLog.debug("invalid param, roleEnter ignore");
            return;
        }
        // Cleared before the AAS checks, so even an ignored enter re-enables foreground and
        // background handling.
        errorOccurred = false;
        GameRole gameRole = GameRole.createAASGameRole(clientLoginSn, aid, sdkUid, roleId, hostId, platform, username);
        updateAasClientLoginSn(clientLoginSn);
        if (config.isAASClose() || !config.isAASReady()) {
            AasLog.debug(String.format("roleEnter ignore: %b, %b", config.isAASClose(), config.isAASReady()));
            aasCallback.onAASLeftTime(false, Integer.MAX_VALUE);
            return;
        }
        // While a realname dialog blocks, the enter is queued with its role, and forbidAas is not
        // updated until it is released.
        if (dialogGuard.tryQueueWithRole(AntiBlockQueue.Operation.ROLE_ENTER, gameRole)) {
            return;
        }
        forbidAas = !gameRole.isNeedAAS;
        aasManager.enterRoleSafe(gameRole);
    }

    /**
     * Does nothing while AAS is closed or not ready. Otherwise the queued actions are dropped and
     * the role quits with the given reason, also removing pending controller work.
     */
    public void roleQuit(int reason) {
        AasLog.debug("Enter roleQuit: reason=" + reason);
        if (config.isAASClose()) {
            AasLog.debug("aas is closed");
            return;
        }
        if (!config.isAASReady()) {
            AasLog.debug("aas is not ready");
            return;
        }
        dialogGuard.reset();
        dialogThrottle.clearPending();
        stopAasProcess(reason, true);
        detailShowing = false;
    }

    public void setAASStatus(int status) {
        config.setStatus(status);
    }

    public void setAutoTimeoutAlert(boolean alert) {
        config.needAas = alert;
    }

    public void setJFGasSignHandler(JFGasSignHandler handler) {
        jfGasSignHandler = handler;
    }

    public void setLoginChannel(String channel) {
        AasLog.debug(String.format("setLoginChannel: %s", channel));
        config.setLoginChannel(channel);
    }

    public void setLoginChannelApi(ChannelApi api) {
        config.setLoginChannelApi(api);
    }

    public void setOnAASHandleExtraDataListener(OnAASHandleExtraDataListener listener) {
        extraDataListener = listener;
    }

    public void setRealNameDialog(RealNameDialog dialog) {
        realNameDialog = dialog;
    }

    /**
     * The three arguments go, in order, to countDownEnabled, showGuideDirectly and
     * forcedRealnameDialog. These pick the realname dialog form in GuideDialogTask and
     * LimitDialogTask, and the no-time-left path.
     */
    public void setRealNameDialogStatus(boolean countdown, boolean forceLogout, boolean dynamicText) {
        config.countDownEnabled = countdown;
        config.showGuideDirectly = forceLogout;
        config.forcedRealnameDialog = dynamicText;
    }

    public void setSkinPath(String skinPath) {
        config.skinPath = skinPath;
    }

    /**
     * Returns false only when the activity is gone. true means the dialog was posted to the UI
     * thread, not that it is already showing.
     */
    public boolean showAASDialog(final String title, final String content, final NtSdkTagParser.OnSpanClickListener onSpansClickListener, final String btn1Text, final DialogInterface.OnClickListener btn1Listener, final String btn2Text, final DialogInterface.OnClickListener btn2Listener) {
        if (AasUtils.isActivityDestroyed(gameActivity)) {
            return false;
        }
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Alerter.showDialog(gameActivity, title, content, onSpansClickListener, btn1Text, btn1Listener, btn2Text, btn2Listener);
            }
        });
        return true;
    }

    /**
     * Title and message fall back to the built-in rules texts when the config gives none. Nothing
     * is shown if the mode flag is off, a rules dialog was already shown or is open, or the
     * message is empty. On a timed-out confirm the game is asked to refresh realname; the realname
     * link opens the guide realname dialog, and the other button asks the game to refill realname
     * without logout.
     */
    public void showAasDetail(final long leftTime, final boolean flag) {
        if (AasUtils.isActivityDestroyed(gameActivity)) {
            return;
        }
        String settingMsg = config.aasModeParam;
        String tip = config.aasModeUrl;
        final String message = TextUtils.isEmpty(settingMsg) ? AntiAddictionPlugin.getPluginManager().getString(gameActivity, R.string.noah_game__aas_rules) : settingMsg;
        final String title = TextUtils.isEmpty(tip) ? AntiAddictionPlugin.getPluginManager().getString(gameActivity, R.string.noah_game__aas_rules_header) : tip;
        if (!config.aasModeFlag || detailShowing || aasDetailDialog != null || TextUtils.isEmpty(message)) {
            return;
        }
        final CountdownAlertDialog.OnConfirmListener confirmListener = new CountdownAlertDialog.OnConfirmListener() {
            @Override
            public void onConfirm(boolean isTimeout) {
                if (isTimeout) {
                    aasCallback.onRefreshRealname();
                }
                aasDetailDialog = null;
            }
        };
        final View.OnClickListener realnameClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRealName(false, config.unRealNameTitle, true);
            }
        };
        final View.OnClickListener gotYouClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aasCallback.onRefillRealname(false, false);
            }
        };
        final boolean forceShow = flag;
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Set under the same lock that stopAasProcess uses to confirm and clear the
                // dialog.
                synchronized (AntiAddiction.this) {
                    detailShowing = true;
                    aasDetailDialog = CountdownAlertDialog.show(gameActivity, message, leftTime, confirmListener, forceShow, title, realnameClick, gotYouClick);
                }
            }
        });
    }

    /**
     * Shows the stored guide dialog again when it exists but is hidden, for example the limit
     * dialog that LimitDialogTask hides at once.
     */
    public synchronized void showCurrentRealnameGuideDialog() {
        if (guideDialog != null && !guideDialog.isShowing()) {
            guideDialog.show();
        }
    }

    /**
     * Shows the dialog only after notifyGameTimeout and clears the flag, so a second call does
     * nothing; when AAS is forbidden, the flag is just cleared.
     */
    public synchronized void showNoTimeLeftDialog() {
        if (forbidAas) {
            timeoutNotified = false;
        } else if (timeoutNotified) {
            timeoutNotified = false;
            showNoTimeLeftDialogInner();
        } else {
            AasLog.debug("showNoTimeLeftDialog is not available");
        }
    }

    /**
     * Zero time left is reported before the activity check, so the game learns it even when no
     * dialog can appear. On the UI thread, a queued or throttled request stops here. A user whose
     * realname is not clear, or is verified, gets the guide dialog, either directly or after a
     * status query. A user with clear, unverified realname and AAS required gets a forced logout
     * dialog; any other case shows nothing.
     */
    public synchronized void showNoTimeLeftDialogInner() {
        if (forbidAas) {
            return;
        }
        if (aasCallback != null) {
            aasCallback.onAASLeftTime(true, 0);
        }
        if (AasUtils.isActivityDestroyed(gameActivity)) {
            return;
        }
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialogGuard.tryQueue(AntiBlockQueue.Operation.SHOW_NO_TIME_LEFT)) {
                    return;
                }
                if (dialogThrottle.blockDialog(1000)) {
                    return;
                }
                if (!aasManager.isRealnameClear() || aasManager.isRealnameVerified()) {
                    if (config.showGuideDirectly) {
                        showRealnameGuideDialog(pendingMessage);
                    } else {
                        queryStatusThenGuide();
                    }
                } else if (aasManager.isAasRequired()) {
                    // The game is told to log out before the dialog appears, and again, after a
                    // full reset, when its button is pressed.
                    String msg = TextUtils.isEmpty(pendingMessage) ? AntiAddictionPlugin.getPluginManager().getString(gameActivity, R.string.noah_game__aas_force_quit_msg) : pendingMessage;
                    aasCallback.onLogout();
                    // Links in the message do nothing here, since both span handlers are empty.
                    ConfirmDialog.create(gameActivity, msg, new NtSdkTagParser.OnSpanClickListener() {
                                @Override
                                protected void onRealnameClicked() {
                                }

                                @Override
                                protected void onUrsRealnameClicked(String className) {
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    resetState();
                                    aasCallback.onLogout();
                                }
                            })
                            .setTrackingNames("aas_timeout", "confirm", null);
                }
            }
        });
    }

    /**
     * Nothing happens before init; with no live activity the status is reported at once. Codes 0
     * and 4 lead to the limit dialog, forced for 4. Any other code shows a one-button dialog, with
     * the check-quit text when message is empty, and reports that code when the button is pressed.
     */
    public synchronized void showRealnameCheckResultDialog(final int code, final String message) {
        if (aasCallback == null) {
            return;
        }
        if (AasUtils.isActivityDestroyed(gameActivity)) {
            aasCallback.onCheckResult(false, false, AasUtils.realnameStatusParams(AasUtils.statusCodeToString(code)));
            return;
        }
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean ignore = true;
                if (code == 0 || code == 4) {
                    ignore = false;
                }
                if (ignore) {
                    String msg = TextUtils.isEmpty(message) ? AntiAddictionPlugin.getPluginManager().getString(gameActivity, R.string.noah_game__aas_check_quit_msg) : message;
                    ConfirmDialog.create(gameActivity, msg, null, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    aasCallback.onCheckResult(false, false, AasUtils.realnameStatusParams(AasUtils.statusCodeToString(code)));
                                }
                            })
                            .setTrackingNames("aas_timeout", "confirm", null);
                    return;
                }
                showRealnameLimitDialog(message, code == 4);
            }
        });
    }

    /**
     * Ignored while AAS is closed, not ready or forbidden; otherwise timers, queues and pending
     * dialogs are cleared before the controller syncs the bound role.
     */
    public void syncGameRoleStatusOnBind(String clientLoginSn, boolean useAAS, int heavyUser, String sdkUid, String pendingAction) {
        AasLog.debug("Enter syncGameRoleStatusOnBind");
        if (config.isAASClose() || !config.isAASReady()) {
            AasLog.debug("syncGameRoleStatusOnBind ignore");
            return;
        }
        if (forbidAas) {
            AasLog.debug("syncGameRoleStatusOnBind isForbidAAS=" + forbidAas);
            return;
        }
        resetState();
        dialogGuard.reset();
        dialogThrottle.clearPending();
        aasManager.syncGameRoleStatusOnBind(clientLoginSn, useAAS, heavyUser, sdkUid, pendingAction);
    }

    /**
     * Does nothing unless all three values are non-empty.
     */
    public void updateAASConfig(String clientLoginSn, String apiKey, String host) {
        if (!TextUtils.isEmpty(clientLoginSn) && !TextUtils.isEmpty(apiKey) && !TextUtils.isEmpty(host)) {
            aasManager.reportInit(clientLoginSn, apiKey, host);
        }
    }

    public void updateAasClientLoginSn(String clientLoginSn) {
        aasManager.setClientLoginSn(clientLoginSn);
    }

    /**
     * Ignored when the floating countdown is off. The new gravity and offsets are stored in the
     * config and the float, if built, lays itself out again.
     */
    public void updateAasCountdownPosition(int xGravity, int yGravity, int x, int y) {
        if (!config.showCountDown()) {
            return;
        }
        config.floatXGravity = xGravity;
        config.floatYGravity = yGravity;
        config.floatXOffset = x;
        config.floatYOffset = y;
        if (countDownFloat != null) {
            countDownFloat.refreshLayout();
        }
    }

    public void updateMainHost(String host) {
        config.updateMainHost(host);
    }

    /**
     * Runs asynchronously. When it finishes, gameActivity becomes the plugin's proxy activity and
     * the toast and float views are built on it, with the float's realname click opening the guide
     * realname dialog. Dynamic text is registered last, because it needs the proxy activity.
     */
    public void updatePlugin(final Activity activity) {
        AntiAddictionPlugin.getPluginManager().initPlugin(activity, activity.getResources(), "aas.pkg", getSkinPath(),
                AntiAddictionPlugin.skinCheckInfo, new PluginCallback() {
                    @Override
                    public void onFinish() {
                        gameActivity = AntiAddictionPlugin.getPluginManager().getProxyActivity(activity);
                        countDownToast = new CountdownToastManager(gameActivity);
                        countDownFloat = new FloatingCountdownView(gameActivity);
                        countDownFloat.setListener(new FloatingCountdownView.OnRealnameClickListener() {
                            @Override
                            public void onRealnameClicked() {
                                AntiAddiction.this.onRealName(false, config.unRealNameTitle, true);
                            }
                        });
                        registerDynamicText();
                    }
                });
    }

    /**
     * When AAS is closed, only the queues are cleared. A result with update false and not adult is
     * dropped. Results with a uid that are not a guide, or are adult, go to the queue logic below.
     * The rest reset state for the current user and log out.
     */
    public void updateRealnameStatus(final String sdkUid, String userName, String roleName, boolean update, boolean isGuide, final boolean logout, boolean isAdult, int resultCode) {
        AasLog.debug(String.format(Locale.CHINA, "updateRealnameStatus : %b, %b, %d", logout, isAdult, resultCode));
        if (config.isAASClose()) {
            AasLog.debug("aas is closed");
            dialogGuard.reset();
            dialogThrottle.clearPending();
            return;
        }
        if (!update && !isAdult) {
            AasLog.debug("force realname present, ignore the guide realname result");
            return;
        }
        // Both are computed once from the controller's state before any branch changes it.
        boolean isCurrentUser = aasManager.isCurrentSdkUid(sdkUid);
        boolean clearRole = aasManager.needsRoleUpdate(sdkUid, logout, resultCode, isAdult);
        if (!TextUtils.isEmpty(sdkUid) && (!isGuide || isAdult)) {
            if (isAdult) {
                // An adult result for a uid whose enter was queued syncs that role's own stored
                // data; the throttle and the queue are released whether the sync succeeds or
                // fails.
                GameRole existingRole = dialogGuard.findRole(sdkUid);
                if (existingRole != null) {
                    aasManager.syncRealnameStatus(existingRole.udid, existingRole.sdkUid, existingRole.loginChannel,
                            existingRole.platform, existingRole.username, new AntiExecutor.ExecutorCallback() {
                                @Override
                                public void onSuccess(GameEvent event, BaseResponse success) {
                                    AasLog.detail("sync realname status done: ", event, success);
                                    dialogThrottle.clearRealname();
                                    // The last argument is true on the adult path and false on the
                                    // non-adult path further down.
                                    dialogGuard.releaseAll(sdkUid, logout, true);
                                }

                                @Override
                                public boolean onError(GameEvent event, int code, String msg, int httpStatusCode) {
                                    AasLog.detail("sync realname status error: " + code + ", " + msg, event);
                                    dialogThrottle.clearRealname();
                                    dialogGuard.releaseAll(sdkUid, logout, true);
                                    return false;
                                }
                            });
                } else {
                    // No queued role: the queues are dropped. If the current user's role needs an
                    // update, the role quits with flag 8 and the status is queried again;
                    // otherwise the status is synced and the answer is not used.
                    dialogGuard.reset();
                    dialogThrottle.clearRealname();
                    if (isCurrentUser && clearRole) {
                        AasLog.debug("quit the aas process, and query the new status");
                        stopAasProcess(8, false);
                        aasManager.queryStatus();
                        dismissGuideDialog();
                    } else {
                        aasManager.syncRealnameStatus(config.getUdid(), sdkUid, config.getLoginChannel(), roleName, userName, new AntiExecutor.ExecutorCallback() {
                            @Override
                            public void onSuccess(GameEvent event, BaseResponse success) {
                            }

                            @Override
                            public boolean onError(GameEvent event, int code, String msg, int httpStatusCode) {
                                return false;
                            }
                        });
                    }
                }
            } else {
                // A non-adult, non-guide result releases only the actions queued for this uid.
                dialogGuard.releaseAll(sdkUid, logout, false);
            }
            return;
        }
        // Only the current user's timers and queues are reset, but the game is told to log out in
        // either case.
        if (isCurrentUser) {
            resetState();
            dialogGuard.reset();
            dialogThrottle.clearPending();
        }
        if (aasCallback != null) {
            aasCallback.onLogout();
        }
    }

    /**
     * Registers dynamic text in Chinese only when isSdkMissing returns true, and stores the
     * handler on the plugin; otherwise it only logs.
     */
    private void registerDynamicText() {
        if (AasUtils.isSdkMissing()) {
            AasLog.detail("noah environment");
            AntiAddictionPlugin.setPluginHandler(AntiAddictionPlugin.getPluginManager().registerDynamic(gameActivity, "noahgameaas", "1.11.1", config.gameId, DynamicTextLanguage.ZH_CN, null));
            return;
        }
        AasLog.detail("not noah environment, skip text dynamic");
    }

    /**
     * Throttled under id 1001. pendingMessage is read when the UI runnable runs, so a later
     * message that arrives before then is the one shown.
     */
    void showForceQuitDialog() {
        if (AasUtils.isActivityDestroyed(gameActivity)) {
            return;
        }
        if (dialogThrottle.blockDialog(1001)) {
            return;
        }
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Alerter.showSimpleDialog(gameActivity, AntiAddictionPlugin.getPluginManager().getString(gameActivity, R.string.noah_game__aas_friendly_tip), pendingMessage,
                        AntiAddictionPlugin.getPluginManager().getString(gameActivity, R.string.noah_game__aas_quit), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                aasCallback.onLogout();
                            }
                        });
            }
        });
    }

    void showFriendlyTipDialog() {
        if (AasUtils.isActivityDestroyed(gameActivity)) {
            return;
        }
        if (dialogThrottle.blockDialog(1003)) {
            return;
        }
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Alerter.showSimpleDialog(gameActivity, AntiAddictionPlugin.getPluginManager().getString(gameActivity, R.string.noah_game__aas_friendly_tip), pendingMessage,
                        AntiAddictionPlugin.getPluginManager().getString(gameActivity, R.string.noah_game__aas_i_know), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                aasCallback.onLogout();
                            }
                        });
            }
        });
    }

    /**
     * flag marks a forced realname request, which logs out when countdown dialogs are off; in that
     * mode nothing else is shown. useAAS lets the request be queued behind a blocking dialog, and
     * forceShow skips queue, throttle and blocking.
     */
    public void onRealName(final boolean flag, final String msg, final boolean useAAS, final boolean forceShow) {
        if (realNameDialog == null || AasUtils.isActivityDestroyed(gameActivity)) {
            return;
        }
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!config.countDownEnabled) {
                    if (flag) {
                        aasCallback.onLogout();
                    }
                } else if (forceShow) {
                    realNameDialog.showRealName(forceShow, flag, msg);
                } else if (!(useAAS && dialogGuard.tryQueueRealName(flag, msg)) && !dialogThrottle.blockRealname(1002, flag, msg)) {
                    // Only a dialog that really opened blocks the queue, as force or guide
                    // realname depending on flag, until updateRealnameStatus releases it.
                    if (realNameDialog.showRealName(forceShow, flag, msg)) {
                        dialogGuard.block(new AntiBlockQueue.BlockSource(flag ? AntiBlockQueue.BlockType.FORCE_REALNAME : AntiBlockQueue.BlockType.GUIDE_REALNAME, msg));
                    }
                }
            }
        });
    }

    /**
     * Pauses the dot timer and invalidates every scheduled task, whatever its tag. The float is
     * hidden on the UI thread. forbidAas and errorOccurred are left as they are.
     */
    private void resetState() {
        DotTimer.getInstance().pause();
        scheduler.invalidateAll();
        if (gameActivity != null && countDownFloat != null && config.showCountDown()) {
            gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    countDownFloat.dismiss();
                }
            });
        }
        countDownShowing = false;
        detailShowing = false;
        timeoutNotified = false;
    }

    /**
     * Synchronized with the tasks that assign guideDialog, so a dialog cannot be set while it is
     * being dismissed here.
     */
    private synchronized void dismissGuideDialog() {
        if (guideDialog != null) {
            guideDialog.dismiss();
            guideDialog = null;
        }
    }

    /**
     * Called from the guide dialog buttons. Guide 2 re-enters and 1 lifts the limit. Unlike
     * onQuerySuccess, guide 0 logs out together with 3, and so does any failed request.
     */
    final void queryStatusOnResume() {
        aasManager.queryClientStatus(new AntiExecutor.ExecutorCallback() {
            @Override
            public void onSuccess(GameEvent event, BaseResponse success) {
                ClientQueryResponse response = (ClientQueryResponse) success;
                switch (response.resolveGuide()) {
                    case 2:
                        errorOccurred = false;
                        aasManager.reenterCurrentRole();
                        return;
                    case 1:
                        forbidAas = true;
                        resetState();
                        aasCallback.onAASLeftTime(false, Integer.MAX_VALUE);
                        return;
                    case 0:
                    case 3:
                        aasCallback.onLogout();
                        return;
                    default:
                        return;
                }
            }

            @Override
            public boolean onError(GameEvent event, int code, String msg, int httpStatusCode) {
                aasCallback.onLogout();
                return false;
            }
        });
    }

    /**
     * Same mapping as queryStatusOnResume, except that guide 0 or 3 and any failed request show
     * the guide dialog with the pending message.
     */
    private void queryStatusThenGuide() {
        aasManager.queryClientStatus(new AntiExecutor.ExecutorCallback() {
            @Override
            public void onSuccess(GameEvent event, BaseResponse success) {
                ClientQueryResponse response = (ClientQueryResponse) success;
                switch (response.resolveGuide()) {
                    case 2:
                        errorOccurred = false;
                        aasManager.reenterCurrentRole();
                        return;
                    case 1:
                        forbidAas = true;
                        resetState();
                        aasCallback.onAASLeftTime(false, Integer.MAX_VALUE);
                        return;
                    case 0:
                    case 3:
                        showRealnameGuideDialog(pendingMessage);
                        return;
                    default:
                        return;
                }
            }

            @Override
            public boolean onError(GameEvent event, int code, String msg, int httpStatusCode) {
                showRealnameGuideDialog(pendingMessage);
                return false;
            }
        });
    }

    /**
     * Only one guide dialog can exist at a time. The forced variant is chosen by the controller's
     * verified state when the task is posted.
     */
    private void showRealnameGuideDialog(String message) {
        if (AasUtils.isActivityDestroyed(gameActivity)) {
            return;
        }
        if (guideDialog != null) {
            AasLog.debug("mCurrentRealnameGuideDialog is not null");
            return;
        }
        gameActivity.runOnUiThread(new GuideDialogTask(this, message, aasManager.isRealnameVerified()));
    }

    /**
     * Skipped when AAS is forbidden, a toast is already showing, the activity is gone or no time
     * is left.
     */
    private void scheduleCountdownToast(AasResponse response) {
        if (forbidAas) {
            return;
        }
        if (countDownShowing || AasUtils.isActivityDestroyed(gameActivity)) {
            return;
        }
        long timeLeft = response.onlineTimeLeft;
        long delaySeconds = 0;
        if (timeLeft <= 0) {
            return;
        }
        long remainingSeconds;
        // the toast counts down at most the last 899 seconds
        if (timeLeft < 900) {
            // Example: 600 s left waits 2 s and counts down 598; 2 s or less starts at once with
            // the full value.
            if (timeLeft > 2) {
                delaySeconds = 2;
            }
            remainingSeconds = timeLeft - delaySeconds;
        } else {
            // Example: 1200 s left waits 301 s, so the toast appears with 899 s to go.
            delaySeconds = timeLeft - 899;
            remainingSeconds = 899;
        }
        postCountdownToast(response.countdownTip, delaySeconds, remainingSeconds);
    }

    private void showRealnameLimitDialog(String message, boolean forceVerify) {
        if (AasUtils.isActivityDestroyed(gameActivity)) {
            return;
        }
        gameActivity.runOnUiThread(new LimitDialogTask(this, message, forceVerify));
    }

    /**
     * Shows the toast and the float first, then arms two one-shot tasks. onTimingSuccess calls
     * this again after each timing answer.
     */
    private void scheduleNextTiming(final GameEvent event, final AasResponse response) {
        AasLog.detail("scheduleNextTiming: " + response.nextTimingDelay(), event);
        scheduleCountdownToast(response);
        showLeftTimingFloat(response);
        // Fires when the whole time left has passed: the dot timer is frozen at the full elapsed
        // value with target 0, the role quits with flag 2 and the timeout path runs.
        final long quitDelaySec = response.onlineTimeLeft;
        scheduler.scheduleOnce(new Runnable() {
            @Override
            public void run() {
                DotTimer.getInstance().pause();
                DotTimer.getInstance().setElapsed(response.onlineTimeLeft);
                DotTimer.getInstance().setTarget(0);
                stopAasProcess(2, false);
                handleTimeout();
            }
        }, quitDelaySec, "4", true);
        // Fires after the server's next timing delay; the dot timer is set to that delay as
        // elapsed time before the online time is reported.
        long timingDelaySec = response.nextTimingDelay();
        scheduler.scheduleOnce(new Runnable() {
            @Override
            public void run() {
                AasLog.debug("scheduleNextTiming reach", event);
                DotTimer.getInstance().pause();
                DotTimer.getInstance().setElapsed(response.nextTimingDelay());
                aasManager.reportOnlineTime();
            }
        }, timingDelaySec, "2", true);
    }

    /**
     * No float is shown when the countdown is off, the login channel is third-party, realname is
     * clear or the activity is gone.
     */
    private void showLeftTimingFloat(final AasResponse response) {
        if (!config.showCountDown() || config.is3rdLoginChannel() || aasManager.isRealnameClear() || AasUtils.isActivityDestroyed(gameActivity)) {
            return;
        }
        AasLog.debug(String.format("showLeftTimingFloat: %b, %b, %b", aasManager.isRealnameClear(), aasManager.isAasRequired(), aasManager.isRealnameVerified()));
        gameActivity.runOnUiThread(new TimingTask(this, response));
    }

    /**
     * When no enter is pending and the auto alert set by setAutoTimeoutAlert is off, the game is
     * only told of the timeout and decides when to call showNoTimeLeftDialog; otherwise the dialog
     * path runs now.
     */
    private void handleTimeout() {
        if (!aasManager.isEnterPending() && !config.needAas) {
            notifyGameTimeout();
        } else {
            showNoTimeLeftDialogInner();
        }
    }

    /**
     * flag values passed in this class are 2 (time used up), 7 (background quit), 8 (realname
     * changed) and the game's own reason from roleQuit.
     */
    private void stopAasProcess(int flag, boolean removePending) {
        aasManager.quitRoleSafe(flag, removePending);
        resetState();
        // The open rules dialog is confirmed from code and the field cleared under the same lock
        // that showAasDetail uses to set it.
        synchronized (this) {
            if (aasDetailDialog != null) {
                aasDetailDialog.performConfirmClick();
                aasDetailDialog = null;
            }
        }
    }

    /**
     * Tagged "5", so resetState's invalidateAll also drops a toast that has not appeared yet.
     */
    private void postCountdownToast(String message, long delaySec, long remainingSeconds) {
        CountdownToastTask countdownToastTask = new CountdownToastTask(this, remainingSeconds, message);
        scheduler.scheduleOnce(countdownToastTask, delaySec, "5", true);
    }

    /**
     * Holds the uid, user name and, in the roleName slot, the platform from checkRealnameWithSn.
     */
    private static class RealnameSession {
        String sdkUid;
        String userName;
        String roleName;

        RealnameSession(String sdkUid, String userName, String roleName) {
            this.sdkUid = sdkUid;
            this.userName = userName;
            this.roleName = roleName;
        }

        /**
         * TextUtils.equals treats two nulls as equal, so a null platform matches a null roleName.
         */
        boolean matchesSession(String sdkUid, String roleName) {
            return TextUtils.equals(this.sdkUid, sdkUid) && TextUtils.equals(this.roleName, roleName);
        }
    }
}
