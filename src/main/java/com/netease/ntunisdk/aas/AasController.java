/*
 * Tracks one game role's anti-addiction session and reports it to the server as GameEvents sent
 * through an EventQueue. enterRole uploads ENTER, and a matching success replaces setClientLoginSn
 * with a TIMING event stamped with the server's roleEnterSN. reportOnlineTime and onDot then feed
 * online time into that TIMING event, and quitRole or a later enter turns it into QUIT.
 * setClientLoginSn is the state every path reads and replaces, while clientRole holds the status
 * the query helpers read. Most upload failures go to handleError, which updates the role and maps
 * the code to an AasErrorType for the listener; init sets that listener and release clears it.
 */
package com.netease.ntunisdk.aas;

import android.text.TextUtils;

import com.netease.ntunisdk.aas.net.AasResponse;
import com.netease.ntunisdk.aas.net.BaseResponse;
import com.netease.ntunisdk.aas.wigdet.AasLog;

import java.util.HashMap;

/**
 * DotTimer ticks arrive through onDot, which queues the running TIMING event with the tick's left
 * value.
 */
public class AasController implements DotTimer.TickListener {
    /**
     * Set only by init and set to null by release.
     */
    AasListener listener;
    /**
     * Every upload and enqueue in this class goes through this queue; release swaps in a new one.
     */
    EventQueue eventQueue = new EventQueue();
    /**
     * Holds the last non-empty login serial, from setClientLoginSn or from the entered role, and
     * is attached to QUERY and CHECK_QUERY events.
     */
    String clientLoginSn;
    /**
     * Null before any enter, after clearRole, and after quitRole with clearRole when the live
     * event belongs to this role.
     */
    GameRole clientRole;
    /**
     * Live session event: null when no session runs, ENTER while the enter reply is pending,
     * TIMING after a matching enter success, and QUIT briefly during a quit; handleError uses it
     * to decide whether an error belongs to the live session.
     */
    GameEvent setClientLoginSn;
    private boolean initialized;

    /**
     * Repeats the enter flow for the held role, which first queues a QUIT for any running TIMING
     * event; with no role it only pauses the timer.
     */
    void reenterCurrentRole() {
        enterRoleSafe(clientRole);
    }

    /**
     * Uploads a QUERY for the current role and passes a non-null response to the listener; errors
     * are ignored unless setClientLoginSn judges the event relevant or the code is 400.
     */
    public void queryStatus() {
        AasLog.debug("onQuery >>> call");
        runTask(new Runnable() {
            @Override
            public void run() {
                AasLog.debug("onQuery >>> init done, ready to execute");
                final GameEvent event = new GameEvent(EventType.QUERY, clientRole);
                eventQueue.upload(event, new AntiExecutor.ExecutorCallback() {
                    @Override
                    public void onSuccess(GameEvent eventParam, BaseResponse baseResponse) {
                        AasLog.debug("onQuery >>> onFinish", baseResponse);
                        if (baseResponse == null) {
                            return;
                        }
                        listener.onQuerySuccess(eventParam, baseResponse);
                    }

                    @Override
                    public boolean onError(GameEvent event, int code, String message, int aasstatus) {
                        return handleError(event, code, message, aasstatus);
                    }
                });
            }
        });

    }

    /**
     * Returns null when no role is held or the chosen time is negative. When the role reports no
     * time left, its stored left time is used (handleError sets it to 0 on any non-200 code);
     * otherwise the DotTimer remaining seconds are used, so a timer at 1800 yields leftTime=1800.
     */
    synchronized HashMap buildStatusMap() {
        if (clientRole == null) {
            return null;
        }
        long leftTime;
        if (clientRole.isNoTimeLeft()) {
            leftTime = clientRole.getLeftTime();
        } else {
            leftTime = DotTimer.getInstance().getRemainingSeconds();
        }
        if (leftTime < 0) {
            return null;
        }
        HashMap hashMap = new HashMap();
        hashMap.put("leftTime", leftTime);
        hashMap.put("isRealname", clientRole.needsRealName());
        return hashMap;
    }

    /**
     * The queue is reset and replaced with a fresh one. Clearing the initialized flag lets init
     * run again.
     */
    void release() {
        eventQueue.reset();
        eventQueue = new EventQueue();
        // Dropping both role and session makes later onDot ticks and reportOnlineTime calls return
        // early.
        clearRole();
        listener = null;
        initialized = false;
    }

    /**
     * Flushes the time counted so far: it pauses the timer, uploads a copy of the session event
     * with that time, and then replaces the live event with a fresh zero-time TIMING event before
     * resuming.
     */
    public void reportOnlineTime() {
        AasLog.debug("timing >>> call");
        // 只有是进入事件后才能够上传时长事件。
        if (setClientLoginSn == null || TextUtils.isEmpty(setClientLoginSn.roleEnterSN)) {
            return;
        }
        runTask(new Runnable() {
            @Override
            public void run() {
                // The value pause returns becomes this report's online time; the timer stays
                // paused until resume at the end of the task.
                long time = DotTimer.getInstance().pause();
                setClientLoginSn.setOnlineTime(time);
                // A copy is uploaded because the live event is replaced just below, and the
                // success handler writes the server's roleEnterSN into whichever event is live
                // when the reply arrives.
                eventQueue.upload(setClientLoginSn.copy(), new AntiExecutor.ExecutorCallback() {
                    @Override
                    public void onSuccess(GameEvent eventParam, BaseResponse baseResponse) {
                        AasLog.debug("timing >>> onFinish", baseResponse);
                        // Applied only to a TIMING reply for the held role, so a late reply after
                        // a quit or role switch does not overwrite the new session's serial or
                        // timer target.
                        if (baseResponse != null && isEventForCurrentRole(eventParam) && eventParam.type == EventType.TIMING) {
                            setClientLoginSn.setRoleEnterSN(((AasResponse) baseResponse).roleEnterSN);
                            DotTimer.getInstance().setTarget(((AasResponse) baseResponse).timerTarget);
                            listener.onTimingSuccess(eventParam, (AasResponse) baseResponse);
                        }
                    }

                    @Override
                    public boolean onError(GameEvent event, int code, String message, int aasstatus) {
                        return handleError(event, code, message, aasstatus);
                    }
                });

                // Starts the next interval at 0 online time; a copy goes into the queue and the
                // original becomes the live session event.
                GameEvent newGameEvent = new GameEvent(EventType.TIMING, setClientLoginSn);
                newGameEvent.setOnlineTime(0);
                eventQueue.enqueue(newGameEvent.copy());
                setClientLoginSn = newGameEvent;
                DotTimer.getInstance().resume();
            }
        });

    }

    public boolean isRealnameVerified() {
        return clientRole != null && clientRole.isRealNameRejected();
    }

    /**
     * True from the start of an enter until its matching success replaces the ENTER event with a
     * TIMING one.
     */
    boolean isEnterPending() {
        return setClientLoginSn != null && setClientLoginSn.type == EventType.ENTER;
    }

    public boolean isAasRequired() {
        if (clientRole == null) {
            return false;
        }
        return clientRole.isNeedAAS && clientRole.needsRealName();
    }

    /**
     * Runs once until release, so a second call keeps the first listener. Events the queue
     * restores are flushed, successes are ignored, and errors go through handleError.
     */
    public void init(AasListener callback) {
        AasLog.debug("channel aas: init");
        if (initialized) {
            return;
        }
        initialized = true;
        listener = callback;
        eventQueue.restoreAndFlush(new AntiExecutor.ExecutorCallback() {
            @Override
            public void onSuccess(GameEvent eventParam, BaseResponse baseResponse) {

            }

            @Override
            public boolean onError(GameEvent event, int code, String message, int aasstatus) {
                return handleError(event, code, message, aasstatus);
            }
        });
    }

    /**
     * Null or empty values are ignored, so the earlier serial is kept.
     */
    public void setClientLoginSn(String clientLoginSn) {
        if (!TextUtils.isEmpty(clientLoginSn)) {
            this.clientLoginSn = clientLoginSn;
        }
    }

    /**
     * Switches the active role: it pauses the timer, stores the role, closes a running TIMING
     * session by queuing it as QUIT with the paused time, and then uploads ENTER. A null role
     * clears clientRole and returns early, leaving setClientLoginSn as it was.
     */
    private void enterRole(final GameRole role) {

        AasLog.detail("enter >>> call", role);
        final long leftTime = DotTimer.getInstance().pause();
        clientRole = role;
        if (role != null && !TextUtils.isEmpty(role.clientLoginSN)) {
            this.clientLoginSn = role.clientLoginSN;
        }
        if (clientRole == null) {
            return;
        }
        if (setClientLoginSn != null && setClientLoginSn.type == EventType.TIMING) {
            // The live event is changed in place before copying; it is dropped on the next step,
            // so the change is not seen again.
            setClientLoginSn.type = EventType.QUIT;
            setClientLoginSn.setOnlineTime(leftTime);
            eventQueue.enqueue(setClientLoginSn.copy());
        }
        // A pending ENTER is dropped without a QUIT, because only a TIMING session gets closed
        // above.
        setClientLoginSn = null;

        runTask(new Runnable() {
            @Override
            public void run() {
                // The live event stays ENTER until a matching success arrives, which is what
                // isEnterPending reports.
                setClientLoginSn = new GameEvent(EventType.ENTER, role);
                eventQueue.upload(setClientLoginSn.copy(), new AntiExecutor.ExecutorCallback() {
                    @Override
                    public void onSuccess(GameEvent eventParam, BaseResponse baseResponse) {
                        AasLog.detail("enter >>> onFinish", baseResponse);
                        // Applied only to an ENTER reply for the held role, so a reply that
                        // arrives after a role switch is ignored.
                        if (baseResponse != null && isEventForCurrentRole(eventParam) && eventParam.type == EventType.ENTER) {
                            AasResponse aasResponse = (AasResponse) baseResponse;
                            clientRole.setRealNameStatus(aasResponse.realNameStatus);
                            // The TIMING event is built from the uploaded ENTER event and stamped
                            // with the server's roleEnterSN and timestamp; reportOnlineTime
                            // refuses to report until that roleEnterSN is non-empty.
                            setClientLoginSn = new GameEvent(EventType.TIMING, eventParam);
                            setClientLoginSn.setRoleEnterSN(aasResponse.roleEnterSN);
                            setClientLoginSn.setTimeStamp(aasResponse.timeStamp);
                            eventQueue.enqueue(setClientLoginSn.copy());
                            // The listener gets the new TIMING event, not the ENTER event that was
                            // uploaded.
                            listener.onEnterSuccess(setClientLoginSn, aasResponse);
                        }
                    }

                    @Override
                    public boolean onError(GameEvent event, int code, String message, int aasstatus) {
                        // Only ENTER failures are passed to handleError; any other event type
                        // returns false.
                        if (event.type != EventType.ENTER) {
                            return false;
                        }
                        return handleError(event, code, message, aasstatus);
                    }
                });
            }

        });
    }

    /**
     * Sends one INIT event until an upload succeeds: success sets the config flag, and an error
     * leaves it false so a later call tries again.
     */
    public void reportInit(String loginChannel, String channelCode, String sdkVersion) {
        if (AntiAddiction.getInstance().getConfig().isHasFetchConfig()) {
            return;
        }
        // INIT carries an empty GameRole, so it is not tied to the active role or session.
        GameEvent initEvent = new GameEvent(EventType.INIT, new GameRole());
        initEvent.loginChannel = loginChannel;
        initEvent.appChannel = channelCode;
        initEvent.sdkVersion = sdkVersion;
        eventQueue.upload(initEvent, new AntiExecutor.ExecutorCallback() {
            @Override
            public void onSuccess(GameEvent event, BaseResponse baseResponse) {
                AntiAddiction.getInstance().getConfig().setHasFetchConfig(true);
            }

            @Override
            public boolean onError(GameEvent event, int code, String message, int aasstatus) {
                AntiAddiction.getInstance().getConfig().setHasFetchConfig(false);
                return false;
            }
        });
    }

    /**
     * Uploads CHECK_ENTER and always answers the callback, with false plus the response's code,
     * status and message on success, or true plus the error values on failure. Errors are returned
     * as handled without handleError, so they neither change the role nor notify the listener.
     */
    public void checkRealName(GameRole role, final OnRealCheckCallback onRealCheckCallback) {

        AasLog.detail("check >>> call", role);
        GameEvent checkEnter = new GameEvent(EventType.CHECK_ENTER, role);
        eventQueue.upload(checkEnter, new AntiExecutor.ExecutorCallback() {
            @Override
            public void onSuccess(GameEvent eventParam, BaseResponse baseResponse) {
                AasLog.detail("check >>> onFinish", baseResponse);
                AasResponse aasResponse = (AasResponse) baseResponse;
                onRealCheckCallback.onFinish(false, aasResponse.code, aasResponse.realNameStatus, aasResponse.message);
            }

            @Override
            public boolean onError(GameEvent event, int code, String message, int aasstatus) {
                onRealCheckCallback.onFinish(true, code, aasstatus, message);
                return true;
            }
        });
    }

    /**
     * Any exception from the enter flow is logged and swallowed, so state changed before the throw
     * stays changed.
     */
    public void enterRoleSafe(GameRole role) {
        try {
            enterRole(role);
        } catch (Exception e) {
            AasLog.logException(e);
        }

    }

    /**
     * Only QUIT, TIMING and ENTER events can match, and only when a role is held with the same aid
     * and roleId; for example, a TIMING event for roleId "r1" never matches a held role "r2".
     */
    private boolean isEventForCurrentRole(GameEvent eventParam) {
        if (eventParam == null || clientRole == null) {
            return false;
        }
        if (eventParam.type != EventType.QUIT
                && eventParam.type != EventType.TIMING
                && eventParam.type != EventType.ENTER) {
            return false;
        }
        return eventParam.aid == clientRole.aid && TextUtils.equals(eventParam.roleId, clientRole.roleId);
    }

    /**
     * Ends the session: it pauses the timer and, if a TIMING or ENTER event is live, uploads a
     * QUIT with the given reason, then clears setClientLoginSn. With clearRole, the role is
     * dropped only when the live event belongs to it.
     */
    private void quitRole(final int reason, boolean clearRole) {
        AasLog.debug("quit >>> call " + reason, setClientLoginSn, clientRole);
        // The timer is paused even when nothing is quit, so the early returns still stop counting.
        final long leftTime = DotTimer.getInstance().pause();

        if (setClientLoginSn == null) {
            return;
        }
        if (setClientLoginSn.type != EventType.TIMING && setClientLoginSn.type != EventType.ENTER) {
            return;
        }
        // 确认是否是当前要清的角色。
        if (clearRole && isEventForCurrentRole(setClientLoginSn)) {
            AasLog.debug("clear current role in aas");
            clientRole = null;
        }
        setClientLoginSn.setOnlineTime(leftTime);
        runTask(new Runnable() {
            @Override
            public void run() {
                // A TIMING session keeps the paused time it was just given as the QUIT's online
                // time, while a pending ENTER gets a separate QUIT with 0 online time.
                if (setClientLoginSn.type == EventType.TIMING) {
                    setClientLoginSn.type = EventType.QUIT;
                } else {
                    GameEvent newGameEvent = new GameEvent(EventType.QUIT, setClientLoginSn);
                    newGameEvent.setOnlineTime(0);
                    setClientLoginSn = newGameEvent;
                }
                setClientLoginSn.setQuitReason(reason);
                eventQueue.upload(setClientLoginSn.copy(), new AntiExecutor.ExecutorCallback() {
                    @Override
                    public void onSuccess(GameEvent eventParam, BaseResponse baseResponse) {
                        AasLog.debug("quit >>> onFinish", eventParam, baseResponse);
                    }

                    @Override
                    public boolean onError(GameEvent event, int code, String message, int aasstatus) {
                        return handleError(event, code, message, aasstatus);
                    }
                });
                // Cleared after the upload call, which was given a copy, so later ticks and
                // reports see no session.
                setClientLoginSn = null;
            }
        });
    }

    /**
     * Exceptions from the quit flow are logged and swallowed.
     */
    public void quitRoleSafe(int reason, boolean clearRole) {
        try {
            quitRole(reason, clearRole);
        } catch (Exception e) {
            AasLog.logException(e);
        }
    }

    /**
     * Does nothing without a role; otherwise it sends a QUERY with the config's udid and login
     * channel plus the role's sdkUid, platform and username.
     */
    void queryClientStatus(AntiExecutor.ExecutorCallback executorCallback) {
        if (clientRole == null) {
            return;
        }
        syncRealnameStatus(
                AntiAddiction.getInstance().getConfig().udid,
                clientRole.sdkUid,
                AntiAddiction.getInstance().getConfig().loginChannel,
                clientRole.platform,
                clientRole.username,
                executorCallback
        );
    }

    /**
     * Uploads a QUERY with the given identity and the stored clientLoginSn, and the reply goes
     * straight to the caller's callback.
     */
    public void syncRealnameStatus(final String udid, final String sdkUid, final String loginChannel, final String platform, final String username, final AntiExecutor.ExecutorCallback callback) {
        AasLog.debug("syncRealnameStatus >>> call", udid, sdkUid, loginChannel);
        runTask(new Runnable() {
            @Override
            public void run() {
                eventQueue.upload(new GameEvent(EventType.QUERY, udid, sdkUid, loginChannel, clientLoginSn, platform, username), callback);
            }
        });
    }

    /**
     * Same flow as syncRealnameStatus but with a CHECK_QUERY event.
     */
    public void checkRealnameStatus(final String udid, final String sdkUid, final String loginChannel, final String platform, final String username, final AntiExecutor.ExecutorCallback callback) {
        AasLog.debug("checkRealnameStatus >>> call", udid, sdkUid, loginChannel);
        runTask(new Runnable() {
            @Override
            public void run() {
                eventQueue.upload(new GameEvent(EventType.CHECK_QUERY, udid, sdkUid, loginChannel, clientLoginSn, platform, username), callback);
            }
        });
    }

    /**
     * True when no role is held, otherwise the role's needsRealName result.
     */
    public boolean isRealnameClear() {
        return clientRole == null || clientRole.needsRealName();
    }

    /**
     * The paused time is handed to SyncRoleOnBindTask as the old session's online time; with no
     * live event or no role it returns and the timer stays paused.
     */
    public void syncGameRoleStatusOnBind(String sdkUid, boolean needsAAS, int realNameStatus, String platform, String username) {
        AasLog.debug("syncGameRoleStatusOnBind >>> call", sdkUid);
        long leftTime = DotTimer.getInstance().pause();
        if (setClientLoginSn == null) {
            return;
        }
        if (clientRole == null) {
            return;
        }
        runTask(new SyncRoleOnBindTask(this, sdkUid, leftTime, platform, username, needsAAS, realNameStatus));
    }

    /**
     * Runs the task at once on the calling thread, so each task body finishes before runTask
     * returns; a null task is ignored.
     */
    private void runTask(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }

    public boolean isCurrentSdkUid(String sdkUid) {
        return clientRole != null && TextUtils.equals(clientRole.sdkUid, sdkUid);
    }

    /**
     * True when any remote value differs from the held role, such as an empty remote sdkUid, no
     * role, another sdkUid, or a different AAS flag, realname status or needsRealName. With the
     * same sdkUid and flags but remote status 1 against local 0, it returns true.
     */
    public boolean needsRoleUpdate(String remoteSdkUid, boolean isRemoteNeedAAS, int remoteRealNameStatus, boolean needsRealName) {
        if (TextUtils.isEmpty(remoteSdkUid) || clientRole == null) {
            return true;
        }
        if (!TextUtils.equals(remoteSdkUid, clientRole.sdkUid)) {
            return true;
        }
        if (isRemoteNeedAAS != clientRole.isNeedAAS
                || remoteRealNameStatus != clientRole.getRealNameStatus()
                || clientRole.needsRealName() != needsRealName) {
            return true;
        }
        return false;
    }

    @Override
    public void onDot(int max, long left) {
        AasLog.detail("onDot >>> current queue is:" + (eventQueue != null ? eventQueue.toString() : "empty"));
        if (setClientLoginSn == null || setClientLoginSn.type != EventType.TIMING) {
            // 仅当前处于上报时长状态时才进行延时上报。
            return;
        }
        // The tick's left value replaces the stored online time rather than adding to it.
        setClientLoginSn.setOnlineTime(left);
        eventQueue.enqueue(setClientLoginSn.copy());
    }

    void clearRole() {
        clientRole = null;
        setClientLoginSn = null;
    }

    /**
     * Returns false for events it does not own (null, IS_NEED_REALNAME, or not relevant to the
     * live session unless the code is 400), and true for all others. For owned events it first
     * updates the held role: the status comes from aasstatus, 405 marks the role as having a real
     * name, 200 turns AAS off, and any other code sets left time to 0. The code then selects the
     * listener notice.
     */
    public boolean handleError(GameEvent event, int code, String message, int aasstatus) {
        /*
         * 确定是哪个事件报的错！！！
         * 由于上传时长过程是异步过程，很有可能game发起了quit，但是这边的时长事件还没返回，就要确定当前是否是同一个游戏角色。
         * 如果不是同一个，则不作为触发报错来处理。
         * 我们依赖在每次上报时长后就会刷新setClientLoginSn这个单次的结果比较有效。
         */
        if (event == null || event.type == EventType.IS_NEED_REALNAME) {
            return false;
        }
        // 400不校验是否与当前事件相关。
        if (400 != code && (setClientLoginSn == null || !setClientLoginSn.isRelevant(event))) {
            // 目前的event和上一个没有关系啊~
            return false;
        }
        // 通用处理
        if (clientRole != null) {
            // Role updates happen before the switch, so every listener notice below already sees
            // them.
            clientRole.setRealNameStatus(aasstatus);
            if (code == 405) {
                clientRole.setHasRealname(true);
            }
            if (code == 200) {
                clientRole.isNeedAAS = false;
            }
            // 非200时剩余时长统一置为0。
            if (code != 200) {
                clientRole.setLeftTime(0);
            }
        }
        // 判断类型。
        switch (code) {
            case 100:
                if (listener != null) {
                    listener.onAASError(event, AasErrorType.USER_LOGOUT, message); // 用户注销
                }
                return true;
            case 200:
                // The live session and queue are cleared before the listener hears STOP_AAS.
                setClientLoginSn = null;
                eventQueue.clearQueue();
                if (listener != null) {
                    listener.onAASError(event, AasErrorType.STOP_AAS, message); // 远程停服务
                }
                return true;
            case 400:
                setClientLoginSn = null;
                eventQueue.clearQueue();
                // The failing event's JSON, not the queue's contents, is what onResetData
                // receives.
                String curQueueString = event.toJson();
                AasLog.debug("Reset Event Queue!!!");
                if (listener != null) {
                    listener.onResetData(curQueueString);
                }
                /*
                 * 400,重置时间后，我们要看看是不是AAS登陆的，否则就可以直接略过此次回调。
                 */
                if (listener != null && clientRole != null && clientRole.isNeedAAS) {
                    listener.onAASError(event, AasErrorType.NORMAL, message);
                }
                return true; // 重置时间
            case 420:
                if (listener != null) {
                    listener.onAASError(event, AasErrorType.TIME_OUT_FOR_AAS, message); // 网络超时
                }
                return true;
            // Grouped with 420 under TIME_OUT_FOR_AAS; a 405 has already marked the role as having
            // a real name above.
            case 401:
            case 403:
            case 404:
            case 405:
            case 406:
                if (listener != null) {
                    listener.onAASError(event, AasErrorType.TIME_OUT_FOR_AAS, message);
                }
                return true;
            case 402:
                if (listener != null) {
                    listener.onAASError(event, AasErrorType.FORCE_REAL_NAME, message); // 需要实名
                }
                return true;
            // Any unlisted code is reported as NORMAL and still counted as handled.
            default:
                if (listener != null) {
                    listener.onAASError(event, AasErrorType.NORMAL, message); // 一般的错误
                }
                return true;
        }
    }

    public enum AasErrorType {
        USER_LOGOUT, // 用户注销
        STOP_AAS, // 已经停服务了。
        NORMAL, // 一般的错误。
        FORCE_REAL_NAME, // 需要实名。
        TIME_OUT_FOR_AAS, // 网络访问错误，或者服务器访问错误。
    }

    /**
     * onResetData receives the JSON of the event that got code 400.
     */
    public interface AasListener {
        void onEnterSuccess(GameEvent gameEvent, AasResponse response);

        void onTimingSuccess(GameEvent gameEvent, AasResponse response);

        void onQuerySuccess(GameEvent gameEvent, BaseResponse response);

        void onAASError(GameEvent gameEvent, AasErrorType errorType, String errorMsg);

        void onResetData(String curQueueString);
    }

}
