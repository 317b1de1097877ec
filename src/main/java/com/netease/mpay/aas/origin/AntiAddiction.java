/*
 * Controls play time for minors on the game side. A process-wide singleton takes game calls such
 * as init, role enter and quit, and real-name updates, and passes them to AasManager. It handles
 * AasManager's callbacks by scheduling keyed tasks on a TaskScheduler and by posting dialogs and
 * floats to the game activity's UI thread. init must run first: it stores the activity, fills
 * AasConfig and wraps the game's AasCallback. Errors, time-outs and quits cancel all scheduled
 * tasks through clearState. While the activity is paused, MethodCache holds back one dialog
 * request and replays it on resume, and AntiBlockQueue can hold back role enters and dialogs
 * behind a real-name dialog.
 */
package com.netease.mpay.aas.origin;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.netease.mpay.Logger2;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.aas.origin.net.AasQueryResult;
import com.netease.mpay.aas.origin.net.AasResponse;
import com.netease.mpay.aas.origin.net.AasResponse2;
import com.netease.ntunisdk.aas.wigdet.FloatingCountdownView;
import com.netease.ntunisdk.aas.wigdet.CountdownToastManager;
import com.netease.mpay.aas.origin.wigdet.NtSdkTagParser;
import com.netease.mpay.aas.origin.wigdet.TipDialogBuilder;

import java.util.HashMap;

import org.json.JSONObject;

public class AntiAddiction implements ForegroundMonitor.ForegroundListener, AasManager.AasEventListener {

    public static final int AAS_UNKNOWN = 4;
    public static final int AAS_KEEP = 0;
    public static final int AAS_CLOSE = 1;
    public static final int AAS_RESTART = 2;
    public static final int AAS_LOGOUT = 3;
    /**
     * onGameQuit sets this back to null, so the next getInstance builds a fresh object with fresh
     * state.
     */
    private static AntiAddiction instance;
    /**
     * Timer tasks, AasManager callbacks and UI-thread runnables write these flags, and other code
     * reads them without a lock, so they are volatile.
     */
    private volatile boolean initialized;
    /**
     * Once this is true, error handling, lifecycle handling and the no-time-left dialog stop.
     * onGameQuit and guide type 1 in onQuerySuccess set it. roleEnter clears it.
     */
    private volatile boolean gameQuit;
    /**
     * onAASError sets this. onForeground and onBackground then ignore lifecycle changes until
     * roleEnter, or a query result of type 0 or 2, clears it.
     */
    private volatile boolean errorOccurred;
    /**
     * This is true only once the background task has actually quit the session. onForeground then
     * enters again instead of cancelling that task.
     */
    private volatile boolean inBackground;
    /**
     * This is true from notifyGameTimeout until the game calls showNoTimeLeftDialog. clearState
     * also clears it.
     */
    private volatile boolean noTimeLeftPending;
    /**
     * This is true while the UnadultDialog is on screen. The dialog's dismissal, init and roleQuit
     * reset it.
     */
    private volatile boolean countdownShowing;
    /**
     * This allows the UnadultDialog once per session. clearState, roleQuit and the wrapped
     * onLogout reset it.
     */
    private volatile boolean floatShowing;
    /**
     * checkRealnameWithSn sets this, and the wrapped onCheckResult clears it. Each
     * checkRealnameWithSn therefore supports one checkRealnameStatus.
     */
    private volatile RealNameInfo realNameInfo;
    /**
     * This holds the server or error text for the logout, quit and no-time-left dialogs. The
     * no-time-left paths fall back to resource strings when it is empty. The logout and quit
     * dialogs show it as it is.
     */
    private String lastMessage;

    /**
     * CountdownTask.showFloat sets this and clearState clears it, so the countdown tip is
     * scheduled at most once between clears.
     */
    volatile boolean timingFloatShown;
    //Game Activity
    Activity activity;
    private RealNameCallback realNameDialog;
    /**
     * VerifyDialogTask assigns the verify dialog here under this object's lock.
     * checkRealnameStatus dismisses it under the same lock.
     */
    volatile Dialog dialog;
    CountdownToastManager floatView;
    FloatingCountdownView guideView;
    AasCallback callback;
    /**
     * Tasks use these keys: "1" background quit, "2" timing report, "3" guide float refresh, "4"
     * time-out, "5" countdown tip. clearState cancels all of them at once.
     */
    final TaskScheduler timerQueue = new TaskScheduler();

    final AasConfig config = new AasConfig();

    private AasManager aasController = new AasManager();
    private OnAASHandleExtraDataListener extraDataListener;

    /**
     * This can hold back role enters and dialogs while a real-name dialog is recorded.
     * updateRealnameStatus later looks up a held role enter here.
     */
    private final AntiBlockQueue realNameRecord = new AntiBlockQueue();
    private final MethodCache methodCache = new MethodCache();

    private AntiAddiction() {
    }

    /**
     * This creates the singleton on the first call, and again after onGameQuit has dropped it.
     */
    public static AntiAddiction getInstance() {
        synchronized (AntiAddiction.class) {
            if (null == instance) {
                instance = new AntiAddiction();
            }
        }
        return instance;
    }


    /**
     * This registers ForegroundMonitor and GameEventStore with the application. init later adds
     * this object as a ForegroundMonitor listener.
     */
    public static void onApplicationCreate(Application application) {
        ForegroundMonitor.register(application);
        GameEventStore.init(application);
    }

    /**
     * This asks the server for the real-name state of the account given to the last
     * checkRealnameWithSn and maps the answer onto callback.onCheckResult.
     */
    public void checkRealnameStatus(String sdkUid, String platform) {
        Logger2.log("checkRealnameStatus: " + "sdkUid: " + sdkUid + ", platform: " + platform);
        // Any open verify dialog is dismissed first, under the same lock VerifyDialogTask uses to
        // store it.
        synchronized (this) {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }
        // An empty uid or platform, a missing checkRealnameWithSn or a different account reports
        // (false, false) at once. The wrapped onCheckResult clears realNameInfo, so a second call
        // without a new checkRealnameWithSn also ends here.
        if (TextUtils.isEmpty(sdkUid) || TextUtils.isEmpty(platform) || realNameInfo == null || !realNameInfo.matches(sdkUid, platform)) {
            callback.onCheckResult(false, false);
            return;
        }
        // realNameInfo.extraInfo holds the username that checkRealnameWithSn stored.
        aasController.checkRealname(config.getAccessKey(), sdkUid, config.getChannel(), platform, realNameInfo.extraInfo, new AntiExecutor.ExecuteListener() {
            @Override
            public void onSuccess(GameEvent event, AasResponse resp) {
                AasQueryResult ret = (AasQueryResult) resp;
                // Results map to (checkTimeExceed, updateRealnameStatus) as follows. Age range
                // four gives (true, false). An unknown age range gives (false, true). A nonzero
                // guide state gives (false, true), except state 3, which gives (false, false).
                // Anything else gives (false, false).
                if (ret.isAgeRangeFour()) {
                    callback.onCheckResult(true, false);
                } else if (ret.isAgeRangeUnknown()) {
                    callback.onCheckResult(false, true);
                } else if (ret.getGuideState() != 0) {
                    boolean result = true;
                    if (ret.getGuideState() == 3) {
                        result = false;
                    }
                    callback.onCheckResult(false, result);
                } else {
                    callback.onCheckResult(false, false);
                }
            }

            // A failed query is reported the same way as "nothing to update": (false, false).
            @Override
            public boolean onError(GameEvent event, int errorCode, String message, int type) {
                callback.onCheckResult(false, false);
                return false;
            }
        });
    }

    /**
     * This sets the session id, then keeps uid, username and platform for a later
     * checkRealnameStatus. Only then does it ask AasManager to check the account.
     */
    public void checkRealnameWithSn(String sn, int aid, String sdkUid, String roleId, int hostId, String platform, String username) {
        Logger2.log("checkRealnameWithSn: " + sn + ", aid:" + aid + ", sdkUid:" + sdkUid + ", roleId:" + roleId + ", hostId:" + hostId);
        updateAasClientLoginSn(sn);
        realNameInfo = new RealNameInfo(sdkUid, username, platform);
        AdInfo info = AdInfo.create(sn, aid, sdkUid, roleId, hostId, platform, username);
        aasController.checkAccount(info, new CheckCallback() {
            @Override
            public void onResult(boolean timeExceed, final int errorCode, final int verifyType, String errorMsg) {
                if (timeExceed) {
                    // An error 400 with no message gets the network error text, and only while the
                    // activity can still load strings.
                    if (errorCode == 400 && TextUtils.isEmpty(errorMsg) && !ActivityStateUtil.isActivityGone(activity)) {
                        errorMsg = PluginFacade.getText(activity, R.string.netease_mpay__anti_addiction_network_error);
                    }
                    // Only a time-exceeded result shows a dialog. Otherwise the game gets (true,
                    // false) directly.
                    showRealnameCheckResultDialog(verifyType, errorMsg);
                } else {
                    if (callback != null) {
                        callback.onCheckResult(true, false);
                    }
                }
            }
        });
    }

    /**
     * The dialog shows at once while AasManager is entering or the auto alert from
     * setAutoTimeoutAlert is on. Otherwise the time-out goes to the game, which must call
     * showNoTimeLeftDialog to show it.
     */
    public void checkShowNoTimeLeftDialog() {
        if (aasController.isEntering() || config.enabled) {
            showNoTimeLeftDialogImpl();
        } else {
            notifyGameTimeout();
        }
    }

    public String getApiKey() {
        return config.getApiKey();
    }

    public AasConfig getConfig() {
        return config;
    }

    public Activity getGameActivity() {
        return activity;
    }

    public String getGameId() {
        return config.getServerUrl();
    }

    public OnAASHandleExtraDataListener getOnAASHandleExtraDataListener() {
        return extraDataListener;
    }

    /**
     * This runs only once until onGameQuit resets initialized. Later calls return with nothing
     * changed, even if they pass another activity.
     */
    public synchronized void init(Activity activity, String mainHost, String gameId, String version, String deviceId, String accessKey, String clientVersion, final AasCallback appCallback) {
        if (initialized) {
            return;
        }
        if (null == aasController) {
            aasController = new AasManager();
        }
        initialized = true;
        noTimeLeftPending = false;
        errorOccurred = false;
        countdownShowing = false;
        this.activity = activity;
        // The unset real-name texts get the two resource strings. setUnRealNameText can replace
        // them later.
        this.config.fillDefaults(mainHost, gameId, version, deviceId, accessKey, clientVersion);
        this.config.fillUnRealNameTexts(
                PluginFacade.getText(activity, R.string.netease_mpay__anti_addiction_realname_verify_optional_msg),
                PluginFacade.getText(activity, R.string.netease_mpay__anti_addiction_realname_verify_force_msg));
        //代理一层callback
        this.callback = new AasCallback() {
            @Override
            public void onAASLeftTime(boolean got, long time) {
                appCallback.onAASLeftTime(got, time);
            }

            @Override
            public void onCheckResult(boolean checkTimeExceed, boolean updateRealnameStatus) {
                realNameInfo = null;
                appCallback.onCheckResult(checkTimeExceed, updateRealnameStatus);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                appCallback.onError(errorCode, errorMessage);
            }

            @Override
            public void onLogout() {
                appCallback.onLogout();
                AntiAddiction.this.floatShowing = false;
                DotTimer.getInstance().reset();
            }

            @Override
            public void onRefillRealname(boolean forceRealname, boolean refreshButton) {
                appCallback.onRefillRealname(forceRealname, refreshButton);
            }

            @Override
            public void onRefreshRealname() {
                appCallback.onRefreshRealname();
            }

            @Override
            public void onTimeOut() {
                appCallback.onTimeOut();

            }
        };
        // NtSdkTagParser span clicks reach the wrapped callback, not the game's own one.
        NtSdkTagParser.OnSpanClickListener.registerAASCallback(callback);
        // This passes this object to AasManager as its event listener. The enter, timing, query,
        // reset and error methods below are that listener.
        this.aasController.start(this);
        DotTimer.getInstance().init(timerQueue, 10L, aasController, "6");

        this.floatView = new CountdownToastManager(this.activity);
        this.guideView = new FloatingCountdownView(this.activity);
        // The guide view's real-name button opens the optional real-name dialog, subject to the
        // block checks in onRealName.
        this.guideView.setListener(new FloatingCountdownView.OnRealnameClickListener() {
            @Override
            public void onRealnameClicked() {
                onRealName(false, config.unRealNameOptionalText, true);
            }
        });
        // The listener is added last, after the callback and views exist.
        ForegroundMonitor.addListener(this);
    }

    /**
     * Before init there is no callback and nothing happens. After init, the dialog is marked
     * pending for a later showNoTimeLeftDialog, then the game is told.
     */
    public void notifyGameTimeout() {
        if (callback != null) {
            noTimeLeftPending = true;
            callback.onTimeOut();
        }
    }

    /**
     * errorOccurred is set even after a quit, so lifecycle handling stays off. All timers are
     * cancelled before the reason is handled.
     */
    @Override
    public void onAASError(GameEvent event, AasManager.ExitReason reason, String errorMessage) {
        Logger2.trace("onAASError", event, reason, errorMessage);
        errorOccurred = true;
        if (gameQuit || activity == null) {
            return;
        }
        clearState();// 清除所有的定时任务
        // USER_LOGOUT reports zero time and shows the logout dialog. The time-out and forced
        // real-name reasons go through checkShowNoTimeLeftDialog. STOP_AAS reports got=false with
        // Integer.MAX_VALUE. NORMAL clears the account and shows the quit dialog with the message
        // or an internal error text. For the first three, an empty message keeps the previous
        // lastMessage.
        switch (reason) {
            case USER_LOGOUT:
                if (!TextUtils.isEmpty(errorMessage)) {
                    lastMessage = errorMessage;
                }
                if (null != callback) {
                    callback.onAASLeftTime(true, 0L);
                }
                showLogoutDialog();
                break;
            case TIME_OUT_FOR_AAS:
            case FORCE_REAL_NAME:
                if (!TextUtils.isEmpty(errorMessage)) {
                    lastMessage = errorMessage;
                }
                checkShowNoTimeLeftDialog();
                break;
            case STOP_AAS:
                callback.onAASLeftTime(false, Integer.MAX_VALUE);
                break;
            case NORMAL:
                aasController.clearAccount();
                lastMessage = TextUtils.isEmpty(errorMessage) ? PluginFacade.getText(activity, R.string.netease_mpay__anti_addiction_internal_error) : errorMessage;
                if (null != callback) {
                    callback.onAASLeftTime(true, 0L);
                }
                showQuitDialog();
                break;
        }
    }

    /**
     * Only the game activity counts. Pausing it makes MethodCache hold back dialog requests.
     */
    public void onActivityPaused(Activity activity) {
        if (activity == this.activity) {
            methodCache.onPause();
        }
    }

    /**
     * Resuming first reopens the method cache, which replays a dialog held while paused. It then
     * restores realNameRecord.
     */
    public void onActivityResume(Activity activity) {
        if (activity == this.activity) {
            methodCache.onResume();
            realNameRecord.restore();
        }
    }

    /**
     * Nothing happens after a quit or an error. Otherwise the session quits with exit reason 7
     * only if the app stays in the background for 60 seconds. onForeground cancels task "1" if it
     * comes back sooner.
     */
    @Override
    public void onBackground(Activity activity) {
        if (gameQuit || errorOccurred) {
            // 已经结束了
            return;
        }
        Logger2.d("onBackground，no quit ");
        timerQueue.schedule(new Runnable() {
            @Override
            public void run() {
                Logger2.d("onBackground， quit !");
                inBackground = true;
                stopAasWithReason(7, false);
            }
        }, 60L, "1", true);
    }

    /**
     * This handles a successful enter by offering the UnadultDialog, storing the server message
     * and then either ending the session or starting the timing cycle.
     */
    @Override
    public void onEnterSuccess(GameEvent event, AasResponse2 resp) {

        Logger2.log(String.format("aas enter success, onlineTimeLeft: %d seconds", resp.onlineTimeLeft));
        // rmType 0 or 1 shows the UnadultDialog without the real-name header, and 4 shows it with
        // the header. Any other value shows none. showRefillFloat can still refuse to show it.
        switch (resp.rmType) {
            case 0:
            case 1:
                showRefillFloat(resp.onlineTimeLeft, false);
                break;
            case 4:
                showRefillFloat(resp.onlineTimeLeft, true);
            default:
        }

        // lastMessage is overwritten even when the message is empty, unlike in onTimingSuccess.
        lastMessage = resp.message;
        long onlineTimeLeft = resp.onlineTimeLeft;
        // With no time left, the session quits with exit reason 2, which also clears all timers,
        // and the debug float shows. Otherwise the game gets the time, the DotTimer starts, and
        // the next report and the time-out are scheduled.
        if (onlineTimeLeft <= 0) {
            stopAasWithReason(2, false);
            showLeftTimingFloat(resp);
        } else {
            if (callback != null) {
                callback.onAASLeftTime(true, onlineTimeLeft);
            }
            DotTimer.getInstance().start(resp.onlineTimeLeft);
            scheduleNextTiming(event, resp);
        }
    }

    /**
     * Coming back to the foreground either enters the session again or drops the pending
     * background quit.
     */
    @Override
    public void onForeground(Activity activity) {
        if (gameQuit || errorOccurred) {
            // 已经结束了
            return;
        }
        Logger2.d("onForeground");

        // If the background task already ran, the session was quit, so it enters again. Otherwise
        // only the pending quit task is dropped.
        if (inBackground) {
            aasController.reenter();
            inBackground = false;
        } else {
            timerQueue.cancel("1");
        }
    }

    /**
     * This stops timers, releases AasManager and drops the singleton. This object keeps
     * gameQuit=true, so its own later callbacks return early.
     */
    public void onGameQuit() {
        clearState();
        aasController.release();
        initialized = false;
        gameQuit = true;
        methodCache.clear();
        instance = null;
    }

    /**
     * Subcode 4 is handled like guide type 1. Type 1 marks the game as quit, clears timers and
     * reports got=false with Integer.MAX_VALUE. Types 0 and 2 clear the error flag and enter
     * again. Type 3 logs out. Other values do nothing.
     */
    @Override
    public void onQuerySuccess(GameEvent event, AasResponse resp) {
        AasQueryResult ar = (AasQueryResult) resp;
        int guide_type = ar.aasGuide;
        if (ar.subcode == 4) {
            guide_type = 1;
        }

        switch (guide_type) {
            case 1:
                gameQuit = true;
                clearState();
                callback.onAASLeftTime(false, Integer.MAX_VALUE);
                break;
            case 2:
            case 0:
                errorOccurred = false;
                aasController.reenter();
                break;
            case 3:
                callback.onLogout();
                break;
        }
    }

    /**
     * The three-argument form never shows directly, so the block checks always apply.
     */
    public void onRealName(boolean forceRealname, String message, boolean showBlock) {
        onRealName(forceRealname, message, showBlock, false);
    }

    /**
     * A server reset is passed to the game as error code 1 with its message.
     */
    @Override
    public void onResetData(String message) {
        if (callback != null) {
            callback.onError(1, message);
        }
    }

    /**
     * This returns the AasManager status map as JSON. It returns null outside the default
     * environment, without an available main host, or when there is no map.
     */
    public String queryAASLeftTime() {
        if (!!config.isDefaultEnvironment() && config.isMainHostAvailable()) {
            HashMap statusMap = aasController.buildStatusMap();
            if (statusMap == null) {
                return null;
            } else {
                return new JSONObject(statusMap).toString();
            }
        } else {
            return null;
        }
    }

    /**
     * This clears errorOccurred before any check, so lifecycle handling resumes even when the
     * enter is ignored. It enters only when info needs the control, the environment is the default
     * one and the main host is available. realNameRecord may hold the enter back instead. An
     * ignored enter reports got=false with Integer.MAX_VALUE.
     */
    public void roleEnter(AdInfo info) {
        errorOccurred = false;
        if (info != null && info.isNeedAAS && !!config.isDefaultEnvironment() && config.isMainHostAvailable()) {
            if (realNameRecord.blockOperationWithRole(AntiBlockQueue.OperationType.ROLE_ENTER, info)) {
                return;
            }
            // info.isNeedAAS is true on this path, so this always clears gameQuit.
            gameQuit = !info.isNeedAAS;
            aasController.enter(info);
        } else {
            Logger2.log(String.format("roleEnter ignore: %s %s", !config.isDefaultEnvironment(), config.isMainHostAvailable()));
            callback.onAASLeftTime(false, Integer.MAX_VALUE);
        }
    }

    /**
     * This resets countdownShowing and realNameRecord. Then, if the host is available and the game
     * hasn't quit, it quits with the caller's exit type using the cache, drops any held dialog and
     * allows the UnadultDialog again.
     */
    public void roleQuit(int exitType) {
        Logger2.d("Enter roleQuit: reason=" + exitType);
        countdownShowing = false;
        if (!config.isDefaultEnvironment()) {
            Logger2.d("aas is closed");
            return;
        }
        realNameRecord.reset();
        if (config.isMainHostAvailable() && !gameQuit) {
            stopAasWithReason(exitType, true);
            methodCache.clear();
            floatShowing = false;
        }
    }

    public void setAASMode(int guideType, int floatStatus, boolean infoReport, String deviceId, String host, boolean enabled) {
        config.configure(guideType, floatStatus, infoReport, deviceId, host, enabled);
    }

    /**
     * checkShowNoTimeLeftDialog reads this to decide whether the dialog shows at once or waits for
     * the game.
     */
    public void setAutoTimeoutAlert(boolean enable) {
        config.enabled = enable;
    }

    public void setLoginChannel(String loginChannel) {
        Logger2.log(String.format("setLoginChannel: %s", loginChannel));
        config.setChannel(loginChannel);
    }

    public void setOnAASHandleExtraDataListener(OnAASHandleExtraDataListener extraDataListener) {
        this.extraDataListener = extraDataListener;
    }

    public void setRealNameDialog(RealNameCallback realNameDialog) {
        this.realNameDialog = realNameDialog;
    }

    public void setUnRealNameText(String unRealNameOptionalText, String unRealNameForcedText) {
        config.updateUnRealNameTexts(unRealNameOptionalText, unRealNameForcedText);
    }

    /**
     * This returns false only when the activity is gone. True means the dialog was posted to the
     * UI thread, not that it is already visible.
     */
    public boolean showAASDialog(final String title, final String message, final NtSdkTagParser.OnSpanClickListener spanClickListener, final String leftButtonText, final DialogInterface.OnClickListener leftButtonListener, final String rightButtonText, final DialogInterface.OnClickListener rightButtonListener) {
        if (ActivityStateUtil.isActivityGone(activity)) {
            return false;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TipDialogBuilder.createWithListener(activity, title, message, spanClickListener, leftButtonText, leftButtonListener, rightButtonText, rightButtonListener);
            }
        });
        return true;
    }

    /**
     * Called by the game after onTimeOut, this shows the dialog once per pending notice. The
     * notice is dropped if the game has quit, and a call without a pending notice only logs.
     */
    public synchronized void showNoTimeLeftDialog() {
        if (gameQuit) {
            noTimeLeftPending = false;
        } else if (noTimeLeftPending) {
            noTimeLeftPending = false;
            showNoTimeLeftDialogImpl();
        } else {
            Logger2.log("showNoTimeLeftDialog is not available");
        }
    }

    /**
     * Zero time is reported before the activity check, so the game learns of the time-out even
     * when no dialog can be shown.
     */
    public synchronized void showNoTimeLeftDialogImpl() {
        if (gameQuit) {
            return;
        } else {
            if (this.callback != null) {
                this.callback.onAASLeftTime(true, 0L);
            }
        }
        if (ActivityStateUtil.isActivityGone(activity)) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A real-name block in realNameRecord can absorb this dialog.
                if (AntiAddiction.this.realNameRecord.blockOperation(AntiBlockQueue.OperationType.SHOW_NO_TIME_LEFT)) {
                    return;
                }
                // When needRealname is false, a forced real-name dialog replaces the quit dialog.
                // Its text is lastMessage, or config.unRealNameForcedText when that is empty.
                if (!aasController.needRealname()) {
                    onRealName(true, TextUtils.isEmpty(lastMessage) ? config.unRealNameForcedText : lastMessage, true);
                } else if (aasController.isRealnameVerified()) {
                    // While the activity is paused, the request is held and shown again on resume.
                    if (methodCache.blockDialog(MethodCache.SHOW_NO_TIME_LEFT_DIALOG)) {
                        return;
                    }
                    String notice;
                    if (TextUtils.isEmpty(lastMessage)) {
                        notice = PluginFacade.getText(activity, R.string.netease_mpay__anti_addiction_force_quit_msg);
                    } else {
                        notice = lastMessage;
                    }
                    if (aasController.isLimited()) {
                        InvalidRealnameDialog.show(activity, notice, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                callback.onRefillRealname(false, false);
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                clearState();
                                callback.onLogout();
                            }
                        });
                    } else {
                        callback.onLogout();
                        TipDialogBuilder.showSimple(activity, PluginFacade.getText(activity, R.string.netease_mpay__anti_addiction_friendly_tip), notice,
                                PluginFacade.getText(activity, R.string.netease_mpay__anti_addiction_iknow), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        clearState();
                                        callback.onLogout();
                                    }
                                });
                    }
                }
            }
        });
    }

    /**
     * Before init nothing happens, and without a usable activity the game gets (false, false) at
     * once. verifyType 0 shows the verify dialog, and 4 shows it in refill mode. Any other type
     * shows a tip whose button reports (false, false).
     */
    public synchronized void showRealnameCheckResultDialog(final int verifyType, final String message) {
        //直接显示对应的提示
        if (callback == null) {
            return;
        }
        if (ActivityStateUtil.isActivityGone(activity)) {
            callback.onCheckResult(false, false);
            return;
        }
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Example: verifyType 4 makes forceShowVerify true, so the verify dialog's button
                // asks the game for a forced refill.
                boolean forceShowVerify = verifyType == 4;
                boolean valid = verifyType == 0 || forceShowVerify;
                if (valid) {
                    //显示实名提示
                    showVerifyDialog(message, forceShowVerify);

                } else {
                    String notice = TextUtils.isEmpty(message)
                            ? PluginFacade.getText(activity, R.string.netease_mpay__anti_addiction_check_quit_msg) : message;
                    TipDialogBuilder.showSimple(activity, PluginFacade.getText(activity, R.string.netease_mpay__anti_addiction_friendly_tip), notice,
                            PluginFacade.getText(activity, R.string.netease_mpay__anti_addiction_iknow), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    callback.onCheckResult(false, false);
                                }
                            });
                }

            }
        });
    }

    /**
     * Outside the default environment only the log line runs.
     */
    public synchronized void syncRoleStatusOnBind(String roleId, boolean forceQuit, int isUnderAge, boolean guideRealname, String errorMessage) {
        Logger2.d("Enter syncRoleStatusOnBind ");
        if (!config.isDefaultEnvironment()) {
            Logger2.d("aas is closed");
            return;
        }
        clearState();
        realNameRecord.reset();
        methodCache.clear();
        // Timers, the real-name record and held dialogs are cleared even if the sync is skipped
        // here.
        if (!config.isMainHostAvailable() || gameQuit) {
            return;
        }
        aasController.syncGameRoleStatusOnBind(roleId, forceQuit, isUnderAge, guideRealname, errorMessage);
    }

    public void timing(long time) {
        aasController.updateOnlineTime(time);
    }

    public void updateAasClientLoginSn(String clientLoginSn) {
        aasController.setSessionId(clientLoginSn);
    }

    /**
     * This only has an effect in debug mode. It stores the four values in config and relays out
     * the guide view so they apply.
     */
    public void updateAasCountdownPosition(int type, int animationType, int leftButtonCount, int floatOffset) {
        if (!config.debugMode) {
            return;
        }
        config.authType = type;
        config.verifyStatus = animationType;
        config.retryCount = leftButtonCount;
        config.timeoutSeconds = floatOffset;
        if (guideView != null) {
            guideView.refreshLayout();
        }
    }

    public void updateMainHost(String mainHost) {
        config.updateMainHost(mainHost);
    }

    /**
     * This applies a real-name result from the game. A valid result syncs it to the server,
     * possibly via a held role enter. An invalid one stops the real-name record. Without a usable
     * role id, it logs the game out.
     */
    public void updateRealnameStatus(String roleId, String name, String certNo, boolean checkRoleStatus, boolean forceUpdate, boolean valid, boolean isLimit, int age) {
        Logger2.d(String.format("updateRealnameStatus : %b, %b, %d", valid, isLimit, age));
        //当前是否有强制的实名渠道, 如果有则不处理登出界面的实名提示
        boolean handleGuideResult = checkRoleStatus || valid;
        if (!handleGuideResult) {
            Logger2.d("force realname present, ignore the guide realname result");
            return;
        }
        // Outside the default environment only the held state is dropped.
        if (!config.isDefaultEnvironment()) {
            Logger2.d("aas is closed");
            realNameRecord.reset();
            methodCache.clear();
            return;
        }
        // changed is read before updateAccount runs. Both values pick the branch below.
        boolean changed = aasController.isStatusChanged(roleId, valid, isLimit, age);
        boolean accountChanged = aasController.updateAccount(roleId, valid, isLimit, age);
        // The main branch needs a role id and either a valid result or no forced update. An empty
        // role id, or a forced update with an invalid result, goes to the logout branch.
        if (!TextUtils.isEmpty(roleId) && (!forceUpdate || valid)) {
            if (valid) {
                final String fRoleId = roleId;
                final boolean fValid = valid;
                final boolean fLimit = isLimit;
                // If realNameRecord holds a role enter for this role, the sync uses that enter's
                // own identity fields. On success or error, a held real-name dialog is dropped and
                // the record stops with the new status.
                final AdInfo cachedInfo = realNameRecord.findRoleEnter(roleId);
                if (cachedInfo != null) {
                    aasController.syncRealname(cachedInfo.udid, cachedInfo.sdkUid, cachedInfo.loginChannel, cachedInfo.platform, cachedInfo.username, new AntiExecutor.ExecuteListener() {
                        @Override
                        public void onSuccess(GameEvent event, AasResponse resp) {
                            Logger2.trace("sync realname status done:", event, resp);
                            methodCache.clearRealname();
                            realNameRecord.stop(fRoleId, fValid, fLimit);
                        }

                        @Override
                        public boolean onError(GameEvent event, int type, String message, int value) {
                            Logger2.trace("sync realname status error: " + type + ", " + message, event);
                            methodCache.clearRealname();
                            realNameRecord.stop(fRoleId, fValid, fLimit);
                            return false;
                        }
                    });
                } else {
                    methodCache.clearRealname();
                    realNameRecord.reset();
                    // If the account or the status is unchanged, the real name syncs with the
                    // config values and the result is ignored. If both changed, the session quits
                    // with exit reason 8 and is queried again, and onQuerySuccess decides whether
                    // to enter again, stop or log out.
                    if (!accountChanged || !changed) {
                        aasController.syncRealname(config.getAccessKey(), roleId, config.getChannel(), name, certNo, new AntiExecutor.ExecuteListener() {
                            @Override
                            public void onSuccess(GameEvent event, AasResponse resp) {

                            }

                            @Override
                            public boolean onError(GameEvent event, int type, String message, int value) {
                                return false;
                            }
                        });
                    } else {
                        //向服务器查询下状态
                        Logger2.d("quit the aas process, and query the new status");
                        stopAasWithReason(8, false);
                        aasController.query();
                    }
                }
            } else {
                // For an invalid result, the record stops with that status.
                realNameRecord.stop(roleId, valid, isLimit);
            }
        } else {
            // Timers and held state are cleared only when the account changed. The game is told to
            // log out either way.
            if (accountChanged) {
                clearState();
                realNameRecord.reset();
                methodCache.clear();
            }
            if (callback != null) {
                callback.onLogout();
            }
        }
    }

    /**
     * Nothing happens without a real-name callback or a usable activity. directShow skips both
     * block checks and records no block. A dialog the game reports as shown is recorded as a
     * forced or guide block.
     */
    public void onRealName(final boolean forceRealname, final String message, final boolean showBlock, final boolean directShow) {
        if (realNameDialog != null && !ActivityStateUtil.isActivityGone(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (directShow) {
                        realNameDialog.showRealName(true, forceRealname, message);
                        return;
                    }
                    // && binds tighter than ||. With showBlock=false only the realNameRecord check
                    // is skipped, and the method cache still holds the request while the activity
                    // is paused.
                    if (showBlock && realNameRecord.blockRealName(forceRealname, message)
                            || methodCache.blockRealname(MethodCache.SHOW_REAL_NAME_DIALOG, forceRealname, message)) {
                        return;
                    }
                    if (realNameDialog.showRealName(false, forceRealname, message)) {
                        realNameRecord.block(new AntiBlockQueue.BlockSource(forceRealname
                                ? AntiBlockQueue.BlockType.FORCE_REALNAME : AntiBlockQueue.BlockType.GUIDE_REALNAME, message));
                    }
                }
            });
        }
    }

    /**
     * An empty server message keeps the previous lastMessage. Unlike onEnterSuccess, this neither
     * restarts the DotTimer nor offers the UnadultDialog.
     */
    @Override
    public void onTimingSuccess(final GameEvent event, final AasResponse2 resp) {
        Logger2.log(String.format("aas timing success, onlineTimeLeft: %d seconds", resp != null ? resp.onlineTimeLeft : 0L));
        if (!TextUtils.isEmpty(resp.message)) {
            lastMessage = resp.message;
        }
        long onlineTimeLeft = resp.onlineTimeLeft;
        if (onlineTimeLeft <= 0) {
            stopAasWithReason(2, false);
            showLeftTimingFloat(resp);
        } else {
            if (callback != null) {
                callback.onAASLeftTime(true, onlineTimeLeft);
            }
            scheduleNextTiming(event, resp);
        }

    }

    /**
     * The countdown tip is scheduled on the UI thread at most once until clearState, and not at
     * all after a quit.
     */
    private void showTimingCountdown(final AasResponse2 resp) {
        if (gameQuit) {
            return;
        }
        if (!timingFloatShown && activity != null) {
            activity.runOnUiThread(new CountdownTask(this, resp));
        }
    }

    /**
     * While the activity is paused the request is held and replayed on resume. The button only
     * calls the game's onLogout.
     */
    private void showLogoutDialog() {
        if (methodCache.blockDialog(MethodCache.SHOW_LOGOUT_DIALOG)) {
            return;
        }
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TipDialogBuilder.showSimple(activity, PluginFacade.getText(activity, R.string.netease_mpay__anti_addiction_friendly_tip), lastMessage,
                            PluginFacade.getText(activity, R.string.netease_mpay__anti_addiction_iknow), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface di, int which) {
                                    callback.onLogout();
                                }
                            });
                }
            });
        }
    }

    /**
     * While the activity is paused the request is held and replayed on resume. It is dropped if
     * the activity is gone.
     */
    private void showQuitDialog() {
        if (methodCache.blockDialog(MethodCache.SHOW_QUIT_DIALOG)) {
            return;
        }
        if (ActivityStateUtil.isActivityGone(activity)) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TipDialogBuilder.showSimple(activity, PluginFacade.getText(activity, R.string.netease_mpay__anti_addiction_friendly_tip), lastMessage,
                        PluginFacade.getText(activity, R.string.netease_mpay__anti_addiction_quit), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int which) {
                                callback.onLogout();
                            }
                        });
            }
        });
    }

    /**
     * Two one-shot tasks come from the same response, after the countdown tip and the debug float.
     * Example: with 1800 seconds left and a 300-second interval, the report runs at 300, long
     * before the time-out at 1800.
     */
    private void scheduleNextTiming(final GameEvent event, final AasResponse2 resp) {
        Logger2.trace("scheduleNextTiming: " + resp.getTimingInterval(), event);
        showTimingCountdown(resp);
        showLeftTimingFloat(resp);

        // Task "4" runs once onlineTimeLeft has passed without a new response. It pauses the
        // DotTimer, sets it to the full time, quits with exit reason 2 and then shows the
        // no-time-left dialog.
        timerQueue.schedule(new Runnable() {
            @Override
            public void run() {
                DotTimer.getInstance().pause();
                DotTimer.getInstance().setElapsed(resp.onlineTimeLeft);
                DotTimer.getInstance().extend(0L);
                stopAasWithReason(2, false);
                checkShowNoTimeLeftDialog();
            }
        }, resp.onlineTimeLeft, "4", true);

        // Task "2" runs after the timing interval. It pauses the DotTimer at the interval and
        // sends the timing report.
        timerQueue.schedule(new Runnable() {
            @Override
            public void run() {
                Logger2.trace("scheduleNextTiming reach", event);
                DotTimer.getInstance().pause();
                DotTimer.getInstance().setElapsed(resp.getTimingInterval());
                aasController.reportTiming();
            }
        }, resp.getTimingInterval(), "2", true);
    }

    /**
     * The guards run in order: a dialog already on screen or real name not required, already shown
     * this session, no client version, no usable activity. Closing the dialog clears only
     * countdownShowing, so floatShowing keeps it from returning until clearState, roleQuit or
     * logout.
     */
    private void showRefillFloat(final long leftTime, final boolean showRealnameHeader) {
        if (countdownShowing || !getConfig().realnameRequired) {
            return;
        }
        if (floatShowing) {
            return;
        }
        if (TextUtils.isEmpty(getConfig().clientVersion)) {
            return;
        }
        if (ActivityStateUtil.isActivityGone(activity)) {
            return;
        }
        countdownShowing = true;
        floatShowing = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismissing with refresh asks the game to refresh real name. The refill button
                // asks for a non-forced refill.
                UnadultDialog.show(activity, getConfig().clientVersion, leftTime, new UnadultDialog.DismissListener() {
                    @Override
                    public void onDismissed(boolean refreshRealname) {
                        if (refreshRealname) {
                            callback.onRefreshRealname();
                        }
                        countdownShowing = false;
                    }
                }, showRealnameHeader, getConfig().deviceId, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callback.onRefillRealname(false, false);
                    }
                });
            }
        });
    }

    /**
     * The debug float appears only in debug mode, not for external channels, and not while real
     * name is needed.
     */
    private void showLeftTimingFloat(AasResponse2 resp) {
        if (!config.debugMode) {
            return;
        }
        if (config.isExternalChannel()) {
            return;
        }
        if (aasController.needRealname()) {
            return;
        }
        if (ActivityStateUtil.isActivityGone(activity)) {
            return;
        }
        Logger2.d(String.format("showLeftTimingFloat: %b, %b, %b", aasController.needRealname(), aasController.isRealnameVerified(), aasController.isLimited()));
        activity.runOnUiThread(new FloatTimingTask(this, resp));
    }

    /**
     * This cancels every keyed task, including a pending background quit, and resets the float and
     * pending flags. countdownShowing and gameQuit are left unchanged.
     */
    private void clearState() {
        DotTimer.getInstance().pause();
        if (timerQueue != null) {
            timerQueue.cancelAll();
        }
        if (guideView != null && activity != null && config.debugMode) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    guideView.dismiss();
                }
            });
        }
        timingFloatShown = false;
        floatShowing = false;
        noTimeLeftPending = false;
    }

    /**
     * The AasManager session quits first, then all local timers and floats are cleared.
     */
    private void stopAasWithReason(int exitReason, boolean useCache) {
        aasController.quit(exitReason, useCache);
        clearState();
    }

    /**
     * isLimited carries forceShowVerify here. When it is true, VerifyDialogTask's verify button
     * requests a forced refill.
     */
    private void showVerifyDialog(String message, boolean isLimited) {
        if (ActivityStateUtil.isActivityGone(activity)) {
            return;
        }
        activity.runOnUiThread(new VerifyDialogTask(this, message, isLimited));
    }

    abstract static class ActivityStateUtil {
        /**
         * A null, finishing or destroyed activity counts as gone. The dialog paths check this
         * before posting to the UI thread.
         */
        public static boolean isActivityGone(Activity activity) {
            return activity == null || activity.isFinishing() || activity.isDestroyed();
        }
    }

    /**
     * checkRealnameWithSn fills this with the identity it was given. extraInfo holds the username.
     */
    static class RealNameInfo {
        String sdkUid;
        String extraInfo;
        String platform;

        RealNameInfo(String sdkUid, String extraInfo, String platform) {
            this.sdkUid = sdkUid;
            this.extraInfo = extraInfo;
            this.platform = platform;
        }

        /**
         * TextUtils.equals is null-safe, but checkRealnameStatus rejects empty values before
         * calling this.
         */
        boolean matches(String sdkUid, String platform) {
            return TextUtils.equals(this.sdkUid, sdkUid) && TextUtils.equals(this.platform, platform);
        }
    }

    /**
     * While the game activity is paused, this holds back at most one dialog request and replays it
     * on resume. Its state is guarded by the class lock.
     */
    private static class MethodCache {
        static final int SHOW_NO_TIME_LEFT_DIALOG = 1000;
        static final int SHOW_QUIT_DIALOG = 1001;
        static final int SHOW_REAL_NAME_DIALOG = 1002;
        static final int SHOW_LOGOUT_DIALOG = 1003;

        /**
         * This starts true, so nothing is held until the first onPause.
         */
        private boolean active = true;
        /**
         * -1 means no request is held. Otherwise it holds one of the four constants above.
         */
        private int cachedMethod = -1;
        private boolean forceRealname;
        private String realnameContent;

        /**
         * Takes the cached request under the class lock and replays it after releasing the lock.
         * The replay targets whatever getInstance returns.
         */
        private final void execCachedMethod() {
            Logger2.d("enter exec in MethodCache");
            final int method;
            final boolean force;
            final String content;
            synchronized (MethodCache.class) {
                // The held request is cleared before the replay, so it runs once even if the
                // replay takes a while.
                if (cachedMethod == -1 || !active) {
                    return;
                }
                method = cachedMethod;
                force = forceRealname;
                content = realnameContent;
                cachedMethod = -1;
            }
            switch (method) {
                case SHOW_NO_TIME_LEFT_DIALOG:
                    AntiAddiction.getInstance().showNoTimeLeftDialogImpl();
                    break;
                case SHOW_QUIT_DIALOG:
                    AntiAddiction.getInstance().showQuitDialog();
                    break;
                case SHOW_REAL_NAME_DIALOG:
                    AntiAddiction.getInstance().onRealName(force, content, true);
                    break;
                case SHOW_LOGOUT_DIALOG:
                    AntiAddiction.getInstance().showLogoutDialog();
                    break;
            }
        }

        /**
         * This returns false while active. While paused it always blocks, but it keeps the request
         * only if the slot is empty or holds a real-name request. Example: quit then logout
         * requested while paused gives a replay of the quit dialog only.
         */
        boolean blockDialog(int method) {
            Logger2.d("enter blockDialog in MethodCache " + method);
            synchronized (MethodCache.class) {
                if (active) {
                    return false;
                }
                if (-1 == cachedMethod || SHOW_REAL_NAME_DIALOG == cachedMethod) {
                    Logger2.d("enter blockDialog and cache the dialog");
                    cachedMethod = method;
                }
            }
            Logger2.d("enter blockDialog, do block");
            return true;
        }

        /**
         * A real-name request replaces only an empty slot or a non-forced real-name request.
         * Example: guide then forced while paused gives a replay of the forced one. A held quit
         * dialog is never replaced by either.
         */
        boolean blockRealname(int method, boolean forceRealname, String realnameContent) {
            Logger2.d("enter blockRealname in MethodCache");
            synchronized (MethodCache.class) {
                if (active) {
                    return false;
                }
                if (-1 == cachedMethod || (SHOW_REAL_NAME_DIALOG == cachedMethod && !this.forceRealname)) {
                    Logger2.d("enter blockRealname and cache the realname");
                    cachedMethod = method;
                    this.forceRealname = forceRealname;
                    this.realnameContent = realnameContent;
                }
            }
            Logger2.d("enter blockRealname, do block");
            return true;
        }

        public void clear() {
            Logger2.d("enter clear in MethodCache");
            synchronized (MethodCache.class) {
                cachedMethod = -1;
                forceRealname = false;
                realnameContent = null;
            }
        }

        /**
         * This drops a held real-name request but keeps a held dialog. It is used once the
         * real-name status has been synced.
         */
        public void clearRealname() {
            Logger2.d("enter clearRealname in MethodCache");
            synchronized (MethodCache.class) {
                if (cachedMethod == SHOW_REAL_NAME_DIALOG) {
                    cachedMethod = -1;
                    forceRealname = false;
                    realnameContent = null;
                }
            }
        }

        final void onPause() {
            Logger2.d("enter onPause in MethodCache");
            synchronized (MethodCache.class) {
                active = false;
            }
        }

        /**
         * active is set before the replay, so the replayed call passes the block checks instead of
         * being held again.
         */
        final void onResume() {
            Logger2.d("enter onResume in MethodCache");
            synchronized (MethodCache.class) {
                active = true;
            }
            execCachedMethod();
        }
    }
}
