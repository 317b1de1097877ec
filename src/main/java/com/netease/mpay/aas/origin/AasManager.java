/*
 * Drives the anti-addiction session for one account and its role by turning lifecycle calls into
 * GameEvents handed to an EventQueue. enter uploads an ENTER event, and its reply starts a chain
 * of TIMING events. Their online time comes from the shared DotTimer through onTick, reportTiming
 * and updateOnlineTime. quit, a new enter or a rebind turns the current TIMING event into a QUIT.
 * currentEvent is the mutable head of that chain. The manager's own error callbacks, except the
 * one in checkAccount, route server errors to handleError, which updates the account and maps the
 * code to an ExitReason for the listener.
 */
package com.netease.mpay.aas.origin;

import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.aas.origin.net.AasResponse;
import com.netease.mpay.aas.origin.net.AasResponse2;

import java.util.HashMap;

public class AasManager implements DotTimer.TickListener {

    public enum ExitReason {
        USER_LOGOUT,//用户登出
        STOP_AAS,//停止防沉迷
        NORMAL,
        FORCE_REAL_NAME,//强制实名
        TIME_OUT_FOR_AAS,//防沉迷上报超时
    }

    public interface AasEventListener {

        void onQuerySuccess(GameEvent event, AasResponse response);

        void onTimingSuccess(GameEvent event, AasResponse2 response);

        void onEnterSuccess(GameEvent event, AasResponse2 response);

        void onAASError(GameEvent event, ExitReason reason, String cause);

        void onResetData(String data);
    }

    /**
     * Guards start so that the listener and queue.init are set up once. release resets it.
     */
    private boolean started;
    /**
     * Account whose role is in session. isCurrentRole compares replies against its aid and roleId,
     * so replacing or clearing it makes later replies for the old role be ignored.
     */
    AdInfo account;
    EventQueue queue = new EventQueue();
    /**
     * Passed into QUERY and CHECK_QUERY events. It is set from a non-empty roleId in enter or from
     * a non-empty value in setSessionId.
     */
    String sessionId;
    AasEventListener listener;
    /**
     * Head of the role's event chain: null when idle, ENTER while entering, TIMING once entered,
     * and QUIT inside quit. It is mutated in place, which is why enter, quit and onTick hand the
     * queue a copy() of it.
     */
    GameEvent currentEvent;

    /**
     * Re-runs enter with the held account. If a TIMING event is current, enter queues a QUIT for
     * it first.
     */
    void reenter() {
        enter(account);
    }

    /**
     * 查询防沉迷数据
     */
    public void query() {
        Logger2.d("onQuery >>> call");
        runTask(new Runnable() {
            @Override
            public void run() {
                Logger2.d("onQuery >>> init done, ready to execute");
                // The event is built from the account held when the task runs. A null response is
                // ignored, and errors go to handleError.
                final GameEvent event = new GameEvent(EventType.QUERY, account);
                queue.upload(event, new AntiExecutor.ExecuteListener() {
                    @Override
                    public void onSuccess(GameEvent event, AasResponse response) {
                        Logger2.trace("onQuery >>> onFinish", response);
                        if (response == null) {
                            return;
                        }
                        listener.onQuerySuccess(event, response);
                    }

                    @Override
                    public boolean onError(GameEvent event, int code, String message, int httpcode) {
                        return handleError(event, code, message);
                    }
                });
            }
        });
    }

    /**
     * Left time comes from the account once it is done, otherwise from the running DotTimer. Only
     * an AAS account with a non-negative value yields a map. For example, a done account with
     * leftTime 300 gives {leftTime=300, isRealname=hasRealname}; with no account the result is
     * null.
     */
    synchronized HashMap buildStatusMap() {
        Long leftTime = null;
        if (account != null && account.isNeedAAS) {
            if (account.isDone()) {
                leftTime = (long) account.leftTime;
            } else {
                leftTime = DotTimer.getInstance().getRemainingSeconds();
            }
        }
        if (leftTime != null && leftTime >= 0) {
            HashMap map = new HashMap<>();
            map.put("leftTime", leftTime);
            map.put("isRealname", account.hasRealname);
            return map;
        }
        return null;
    }

    /**
     * Clears the queue's contents before dropping the queue, then forgets the account, current
     * event and listener and resets started.
     */
    void release() {
        queue.reset();
        queue = null;
        clearAccount();
        listener = null;
        started = false;
    }

    /**
     * AAS定时心跳
     */
    public void reportTiming() {
        Logger2.d("timing >>> call");
        // Heartbeats need a current event that carries a roleEnterSN, which is set from an ENTER
        // or TIMING reply.
        if (currentEvent == null || TextUtils.isEmpty(currentEvent.roleEnterSN)) {
            return;
        }
        runTask(new Runnable() {
            @Override
            public void run() {
                // pause returns the elapsed online milliseconds, which close out the current
                // TIMING event before a copy of it is uploaded.
                long milli = DotTimer.getInstance().pause();
                currentEvent.setOnlineTime(milli);
                queue.upload(currentEvent.copy(), new AntiExecutor.ExecuteListener() {

                    @Override
                    public void onSuccess(GameEvent event, AasResponse response) {
                        Logger2.trace("timing >>> onFinish", response);
                        if (response == null) {
                            return;
                        }
                        // Replies that arrive after the current event was cleared, for another
                        // role or for a non-TIMING event are dropped, so a late reply cannot
                        // overwrite the SN of the role now playing.
                        if (currentEvent == null || !isCurrentRole(event)) {
                            return;
                        }
                        if (event.type != EventType.TIMING) {
                            return;
                        }
                        // The cast relies on the type check above, so only TIMING replies reach
                        // here.
                        AasResponse2 timingResponse = (AasResponse2) response;
                        currentEvent.setRoleEnterSN(timingResponse.roleEnterSN);
                        // The reply's SN is stored on whichever event is current when the reply is
                        // handled. The server's remaining online time extends the timer.
                        DotTimer.getInstance().extend(timingResponse.onlineTimeLeft);
                        listener.onTimingSuccess(event, timingResponse);
                    }

                    @Override
                    public boolean onError(GameEvent event, int code, String message, int httpcode) {
                        return handleError(event, code, message);
                    }
                });
                //创建新的延续事件
                final GameEvent next = new GameEvent(EventType.TIMING, currentEvent);
                // The continuation starts at zero online time. It is queued and becomes current,
                // and the timer resumes so that time counts toward it.
                next.setOnlineTime(0L);
                queue.offer(next);
                currentEvent = next;
                DotTimer.getInstance().resume();
            }
        });
    }

    /**
     * 是否被限制游戏
     */
    public boolean isLimited() {
        // True only when an account is held and its realNameStatus is 3.
        return account != null && account.realNameStatus == 3;
    }

    /**
     * 当前事件是否为ENTER
     */
    boolean isEntering() {
        if (currentEvent != null && currentEvent.type == EventType.ENTER) {
            return true;
        }
        return false;
    }

    /**
     * True only when an account is held and has both hasRealname and isNeedAAS set.
     */
    public boolean isRealnameVerified() {
        if (account == null) {
            return false;
        }
        if (account.hasRealname && account.isNeedAAS) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 启动防沉迷并设置事件监听，只生效一次
     */
    public void start(AasEventListener listener) {
        // Later calls return at once and keep the first listener.
        if (started) {
            return;
        }
        started = true;
        this.listener = listener;
        // The queue's default listener ignores successes and passes errors to handleError.
        queue.init(new AntiExecutor.ExecuteListener() {
            @Override
            public void onSuccess(GameEvent event, AasResponse response) {
            }

            @Override
            public boolean onError(GameEvent event, int code, String message, int httpcode) {
                return handleError(event, code, message);
            }
        });
    }

    /**
     * 同步用户的实名状态
     */
    public void syncRealname(final String sdkUid, final String roleid, final String rolename, final String realname, final String identity, final AntiExecutor.ExecuteListener callback) {
        Logger2.trace("syncRealnameStatus >>> call", sdkUid, roleid, rolename);
        runTask(new Runnable() {
            @Override
            public void run() {
                // sessionId is read when the task runs. The caller's callback receives the reply
                // directly, so errors reach handleError only if that callback forwards them.
                final GameEvent synchronization = new GameEvent(EventType.QUERY, sdkUid, roleid, rolename, sessionId, realname, identity);
                queue.upload(synchronization, callback);
            }
        });
    }

    /**
     * Applies only when sdkUid equals the held account's sdkUid. Setting leftTime to -1 makes a done
     * account produce no status map.
     */
    public boolean updateAccount(String sdkUid, boolean forceRealname, boolean enable, int realNameStatus) {
        // The AAS flag, real-name flag and status are all overwritten with the arguments, and
        // hasRealname takes forceRealname.
        if (account != null && TextUtils.equals(account.sdkUid, sdkUid)) {
            account.isNeedAAS = enable;
            account.hasRealname = forceRealname;
            account.realNameStatus = realNameStatus;
            account.leftTime = -1;
            return true;
        }
        return false;
    }

    public void setSessionId(String sessionId) {
        // An empty id is ignored, and the previous session id is kept.
        if (!TextUtils.isEmpty(sessionId)) {
            this.sessionId = sessionId;
        }
    }

    /**
     * 指定游戏角色进入防沉迷
     */
    public void enter(AdInfo account) {
        Logger2.trace("enter >>> call", account);
        // The timer is paused and the account replaced before the enabled check. A disabled
        // account therefore still replaces the old one, and its roleId still becomes the
        // sessionId.
        long milli = DotTimer.getInstance().pause();
        this.account = account;
        if(account != null && !TextUtils.isEmpty(account.roleId)){
            this.sessionId = account.roleId;
        }
        if (this.account == null || !this.account.isNeedAAS) {
            return;
        }
        // If a heartbeat chain is running, its TIMING event becomes a QUIT carrying the paused
        // elapsed time. The old role's session is thereby closed before the new ENTER.
        if (currentEvent != null && currentEvent.type == EventType.TIMING) {
            //enter之前有在心跳中，先发送退出请求
            currentEvent.type = EventType.QUIT;
            currentEvent.setOnlineTime(milli);
            queue.offer(currentEvent.copy());
        }
        currentEvent = null;
        runTask(new Runnable() {
            @Override
            public void run() {
                // Built from the parameter, which is the account just stored. A copy is uploaded,
                // and the original stays current as the ENTER marker that isEntering checks.
                currentEvent = new GameEvent(EventType.ENTER, account);
                queue.upload(currentEvent.copy(), new AntiExecutor.ExecuteListener() {
                    @Override
                    public void onSuccess(GameEvent event, AasResponse response) {
                        Logger2.trace("enter >>> onFinish", response);
                        if (response == null) {
                            return;
                        }

                        // Replies for a role other than the held account's, or for a non-ENTER
                        // event, are dropped.
                        if (!isCurrentRole(event)) {
                            return;
                        }
                        if (event.type != EventType.ENTER) {
                            return;
                        }
                        AasResponse2 enterResponse = (AasResponse2) response;
                        //ENTER回复带上了年龄，更新
                        AasManager.this.account.rmType = enterResponse.rmType;
                        //创建timing事件放入队列
                        currentEvent = new GameEvent(EventType.TIMING, event);
                        // The TIMING event inherits the ENTER event's data plus the SN and server
                        // timestamp from the reply. A copy is queued and the event becomes
                        // current, and from then on reportTiming and onTick act on it.
                        currentEvent.setRoleEnterSN(enterResponse.roleEnterSN);
                        currentEvent.setTimeStamp(enterResponse.timestamp);
                        queue.offer(currentEvent.copy());

                        listener.onEnterSuccess(currentEvent, enterResponse);
                    }

                    @Override
                    public boolean onError(GameEvent event, int code, String message, int httpcode) {
                        // Errors for events other than ENTER are not handled here, so the method
                        // returns false.
                        if (event.type != EventType.ENTER) {
                            return false;
                        }
                        return handleError(event, code, message);
                    }
                });
            }
        });
    }

    /**
     * With no account, real name counts as needed. Otherwise the account's hasRealname is
     * returned.
     */
    public boolean needRealname() {
        if (account == null) {
            return true;
        }
        return account.hasRealname;
    }

    /**
     * Only QUIT, TIMING and ENTER events belong to a role. A match needs aid equal to
     * account.aid and the same roleId.
     */
    private boolean isCurrentRole(GameEvent event) {
        if (event == null || account == null) {
            return false;
        }
        if (event.type != EventType.QUIT && event.type != EventType.TIMING && event.type != EventType.ENTER) {
            return false;
        }
        // aid is compared with ==, and roleId with TextUtils.equals, so two null roleIds match.
        return event.aid == account.aid && TextUtils.equals(event.roleId, account.roleId);
    }

    /**
     * 退出防沉迷
     *
     * @param reason 退出原因
     * @param clear  是否同时清除当前角色
     */
    public void quit(final int reason, boolean clear) {
        Logger2.trace("quit >>> call " + reason, currentEvent, account);
        // The timer is paused even when there is nothing to quit, so time stops counting either
        // way.
        final long milli = DotTimer.getInstance().pause();
        if (currentEvent == null) {
            return;
        }
        if (currentEvent.type != EventType.TIMING && currentEvent.type != EventType.ENTER) {
            return;
        }
        // Clearing the account first makes isCurrentRole false for any later reply about this
        // role.
        if (clear && isCurrentRole(currentEvent)) {
            Logger2.d("clear current role in aas");
            account = null;
        }
        currentEvent.setOnlineTime(milli);
        runTask(new Runnable() {
            @Override
            public void run() {
                // A TIMING event becomes the QUIT in place and keeps the elapsed time. An ENTER
                // event has not started timing, so it is wrapped in a new QUIT with zero online
                // time.
                if (currentEvent.type == EventType.TIMING) {
                    currentEvent.type = EventType.QUIT;
                } else {
                    currentEvent = new GameEvent(EventType.QUIT, currentEvent);
                    currentEvent.setOnlineTime(0);
                }
                currentEvent.setQuitReason(reason);
                queue.upload(currentEvent.copy(), new AntiExecutor.ExecuteListener() {
                    @Override
                    public void onSuccess(GameEvent event, AasResponse response) {
                        Logger2.trace("quit >>> onFinish", event, response);
                    }

                    @Override
                    public boolean onError(GameEvent event, int code, String message, int httpcode) {
                        return handleError(event, code, message);
                    }
                });
                // Once the upload is handed off, no event is current, so onTick, reportTiming and
                // updateOnlineTime do nothing until the next enter.
                currentEvent = null;
            }
        });
    }

    /**
     * Works like reportTiming, but the caller supplies the elapsed milliseconds, which also
     * overwrite the timer's elapsed value. It only acts while a TIMING event is current.
     */
    void updateOnlineTime(final long milli) {
        if (currentEvent == null) {
            return;
        }
        if (currentEvent.type != EventType.TIMING) {
            return;
        }
        runTask(new Runnable() {
            @Override
            public void run() {
                DotTimer.getInstance().pause();
                DotTimer.getInstance().setElapsed(milli);
                currentEvent.setOnlineTime(milli);
                queue.upload(currentEvent.copy(), new AntiExecutor.ExecuteListener() {
                    @Override
                    public void onSuccess(GameEvent event, AasResponse response) {
                        Logger2.trace("timing >>> onFinish", response);
                        if (response == null) {
                            return;
                        }
                        if (currentEvent == null || !isCurrentRole(event)) {
                            return;
                        }
                        if (event.type != EventType.TIMING) {
                            return;
                        }
                        AasResponse2 timingResponse = (AasResponse2) response;
                        currentEvent.setRoleEnterSN(timingResponse.roleEnterSN);
                        DotTimer.getInstance().extend(timingResponse.onlineTimeLeft);
                        listener.onTimingSuccess(event, timingResponse);
                    }

                    @Override
                    public boolean onError(GameEvent event, int code, String message, int httpcode) {
                        return handleError(event, code, message);
                    }
                });
                //创建新的延续事件
                final GameEvent next = new GameEvent(EventType.TIMING, currentEvent);
                next.setOnlineTime(0L);
                queue.offer(next);
                currentEvent = next;
                DotTimer.getInstance().resume();
            }
        });
    }

    /**
     * Same as syncRealname, but it sends a CHECK_QUERY event.
     */
    public void checkRealname(final String sdkUid, final String roleid, final String rolename, final String realname, final String identity, final AntiExecutor.ExecuteListener callback) {
        Logger2.trace("checkRealnameStatus >>> call", sdkUid, roleid, rolename);
        runTask(new Runnable() {
            @Override
            public void run() {
                final GameEvent synchronization = new GameEvent(EventType.CHECK_QUERY, sdkUid, roleid, rolename, sessionId, realname, identity);
                queue.upload(synchronization, callback);
            }
        });
    }

    /**
     * 做账号间游戏身份的同步：账号变化时先对当前角色发送quit，再重新查询
     */
    public void syncGameRoleStatusOnBind(String newSdkUid, boolean isRealname, int status, boolean enabled, String extra) {
        Logger2.trace("syncGameRoleStatusOnBind >>> call", newSdkUid);
        // As in quit, the timer is paused before the guard. With no event or no account there is
        // no role to move.
        long milli = DotTimer.getInstance().pause();
        if (currentEvent == null || account == null) {
            return;
        }
        // GameRoleSyncTask starts the chain: a QUIT for the old uid, then a QUERY for the new one
        // in SyncQuitCallback, then the account update in SyncQueryCallback.
        runTask(new GameRoleSyncTask(this, newSdkUid, milli, extra, isRealname, status, enabled));
    }

    /**
     * Runs the task inline on the calling thread. A null task is ignored.
     */
    private void runTask(Runnable task) {
        if (task == null) {
            return;
        }
        task.run();
    }

    /**
     * 校验防沉迷状态是否发生变更
     */
    public boolean isStatusChanged(String sdkUid, boolean isRealname, boolean enabled, int status) {
        // An empty uid, a missing account or any differing field counts as a change. For example,
        // the same uid with enabled true while isNeedAAS is false returns true.
        return TextUtils.isEmpty(sdkUid)
                || account == null
                || !TextUtils.equals(sdkUid, account.sdkUid)
                || enabled != account.isNeedAAS
                || isRealname != account.hasRealname
                || status != account.realNameStatus;
    }

    @Override
    public void onTick(int count, long onlineTime) {
        Logger2.d("onDot >>> current queue is:" + (queue != null ? queue.toString() : "empty"));
        if (currentEvent == null) {
            return;
        }
        if (currentEvent.type != EventType.TIMING) {
            return;
        }
        Logger2.trace("onDot >>> call and process " + count + " " + onlineTime, currentEvent, queue);
        currentEvent.setOnlineTime(onlineTime);
        queue.offer(currentEvent.copy());
    }

    /**
     * Dropping currentEvent as well stops later ticks and heartbeats from queuing events.
     */
    void clearAccount() {
        account = null;
        currentEvent = null;
    }

    /**
     * Returns false when the event is null, or when the code is not 400 and the event is not
     * relevant to the current one. Code 400 is processed even with no current event. For example,
     * code 402 on the current ENTER sets leftTime to 0 and reports FORCE_REAL_NAME, while code 200
     * turns off isNeedAAS and clears the queue.
     */
    public boolean handleError(GameEvent event, int code, String cause) {
        if (event == null) {
            return false;
        }
        if (400 != code && (currentEvent == null || !currentEvent.isRelevant(event))) {
            return false;
        }
        if (account != null) {
            if (code != 200) {
                account.leftTime = 0;
            } else {
                account.isNeedAAS = false;
            }
        }
        switch (code) {
            case 100://用户登出
                if (listener != null) {
                    listener.onAASError(event, ExitReason.USER_LOGOUT, cause);
                }
                break;
            case 200://停止防沉迷
                currentEvent = null;
                queue.clearQueue();
                if (listener != null) {
                    listener.onAASError(event, ExitReason.STOP_AAS, cause);
                }
                break;
            case 400://重置事件队列
                currentEvent = null;
                queue.clearQueue();
                // The event is serialized after the queue is cleared and passed to onResetData. A
                // NORMAL exit is reported only if the account still needs AAS.
                String data = event.toJson();
                Logger2.d("Reset Event Queue!!!");
                if (listener != null) {
                    listener.onResetData(data);
                }
                if (listener != null && account != null && account.isNeedAAS) {
                    listener.onAASError(event, ExitReason.NORMAL, cause);
                }
                break;
            case 402://强制实名
                if (listener != null) {
                    listener.onAASError(event, ExitReason.FORCE_REAL_NAME, cause);
                }
                break;
            case 401:
            case 403:
            case 404:
            case 405:
            case 406:
            case 420:
                if (listener != null) {
                    listener.onAASError(event, ExitReason.TIME_OUT_FOR_AAS, cause);
                }
                break;
            default:
                if (listener != null) {
                    listener.onAASError(event, ExitReason.NORMAL, cause);
                }
                break;
        }
        return true;
    }

    /**
     * 检查用户是否需要在防沉迷系统中
     *
     * @param callback 检查结果回调
     */
    public void checkAccount(AdInfo adInfo, final CheckCallback callback) {
        Logger2.trace("check >>> call", adInfo);
        // Uploads directly, without runTask and without touching currentEvent or the account.
        // Success reports (false, code, rmType, message). Errors report (true, code, httpcode,
        // message) and return true, so handleError is bypassed.
        final GameEvent event = new GameEvent(EventType.CHECK, adInfo);
        queue.upload(event, new AntiExecutor.ExecuteListener() {
            @Override
            public void onSuccess(GameEvent event, AasResponse response) {
                Logger2.trace("check >>> onFinish", response);
                AasResponse2 checkResponse = (AasResponse2) response;
                callback.onResult(false, checkResponse.code, checkResponse.rmType, checkResponse.message);
            }

            @Override
            public boolean onError(GameEvent event, int code, String message, int httpcode) {
                callback.onResult(true, code, httpcode, message);
                return true;
            }
        });
    }
}
