/*
 * Keeps one session state per game key and locale, and turns concurrent session requests for the
 * same key into a single SessionRefreshTask whose result goes to every waiting listener.
 * fetchSession first goes through the bridge. BridgeLoginListener then either answers from the
 * cached state or, after plugin setup, calls requestSession. requestSession queues the listener
 * and starts a task only when none is pending. The task callback merges the result into the state,
 * clears pending, dismisses the shared progress dialog and hands back the queued listeners. On the
 * first session that carries a user it also starts a one-time clock offset sync.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.Context;

import com.netease.mpay.bridge.MPayBridge;
import com.netease.mpay.server.response.LoginConfigResponse;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.storage.module.AccountInfo2;
import com.netease.mpay.storage.module.CommonConfig;
import com.netease.mpay.task.SessionRefreshTask;
import com.netease.mpay.widget.BackgroundExecutor;
import com.netease.mpay.widget.LoginProgressDialog;
import com.netease.mpay.widget.ServerTime;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.net.NetworkManager;

import java.util.ArrayList;
import java.util.HashMap;

public class AccountSessionManager {
    /**
     * Process-wide instance created lazily by getInstance; clearInstance drops it, so the next
     * call builds a fresh manager with empty sessions and both once-only flags reset.
     */
    private static AccountSessionManager instance = null;
    /**
     * Maps game key plus locale tag to its SessionState; getSessionState builds the key.
     */
    private HashMap sessions = new HashMap<>();
    /**
     * One progress dialog shared by all keys; it is created on the first UI request and set back
     * to null when a refresh finishes.
     */
    private LoginProgressDialog dialog;
    /**
     * Guards each state's listeners list and pending flag while a request queues or a refresh
     * ends.
     */
    private final Object lock = new Object();
    /**
     * Set when a session with a user starts the clock offset sync, so that sync runs at most once
     * per manager instance.
     */
    private boolean timeSyncDone = false;
    private boolean ticketSyncDone = false;

    public static AccountSessionManager getInstance(){
        if(null != instance) {
            return instance;
        }

        synchronized (AccountSessionManager.class) {
            if(null == instance) {
                instance = new AccountSessionManager();
            }
        }

        return instance;
    }

    private AccountSessionManager(){
    }


    /**
     * Cached result of the last refresh for one key, plus the listeners waiting on a refresh in
     * flight. pending is true from the moment requestSession starts a task until collectListeners
     * runs. version holds the default region at that refresh, and BridgeLoginListener compares it
     * before reusing the cache.
     */
    static class SessionState {
        ArrayList listeners = new ArrayList();
        Boolean pending = false;
        AccountInfo user = null;
        LoginConfigResponse info = null;
        CommonConfig account = null;
        String version = null;
    }


    public static void clearInstance(){
        instance = null;
    }

    public interface SessionListener {
        /**
         * 会话准备就绪
         */
        void onSessionReady(AccountInfo user, LoginConfigResponse serverUserInfo);

        /**
         * 会话请求错误
         */
        void onSessionError(SessionRefreshTask.ErrorType errorType, String errorMsg);
    }

    /**
     * Returns the state for the key, creating an empty one on first use, so callers never get
     * null. The key is the game key (null becomes empty), then an underscore and the locale tag
     * when a server config exists. Game key g1 with tag zh-CN gives g1_zh-CN, and without a config
     * just g1. A locale change therefore gives the same game a separate, empty cache.
     */
    final SessionState getSessionState(Context context, String gamekey) {
        synchronized (SessionState.class) {
            if(gamekey==null) {
                gamekey = "";
            }
            if (sessions == null) {
                sessions = new HashMap();
            }
            StringBuilder sb = new StringBuilder(gamekey);

            if(ServerConfig.sConfig != null) {
                sb.append("_");
                sb.append(ServerConfig.sConfig.getLocaleTag());
            }
            String uniqueKey = sb.toString();
            if (sessions.get(uniqueKey) == null) {
                sessions.put(uniqueKey, new SessionState());
            }
            return (SessionState)sessions.get(uniqueKey);
        }
    }

    /**
     * Never returns null: with nothing cached it returns a new empty response, which is not stored
     * in the state.
     */
    public LoginConfigResponse getSessionInfo(Context context, String gamekey) {
        LoginConfigResponse serverInfo = getSessionState(context, gamekey).info;
        if(serverInfo == null) {
            serverInfo = new LoginConfigResponse();
        }
        return serverInfo;
    }

    /**
     * The bridge callback decides between cached data and a full refresh, so the listener may be
     * answered from the cache without any refresh.
     */
    public void fetchSession(final Activity activity, final String gamekey, boolean needUI, final SessionListener listener) {
        MPayBridge.getInstance().initCloudGame(activity, new BridgeLoginListener(this, activity, gamekey, listener, needUI));
    }

    final void requestSession(final Activity activity, final String gamekey, boolean needUI, final SessionListener listener){
        synchronized (lock) {
            // The listener is queued before the pending check, so a caller arriving while a task
            // runs is notified by that task instead of starting another.
            getSessionState(activity, gamekey).listeners.add(listener);
            if (getSessionState(activity, gamekey).pending) {
                return;
            }
            getSessionState(activity, gamekey).pending = true;
        }
        // Only the caller that starts the task reaches this point; callers that only queue
        // returned above.
        if(needUI) {
            if(this.dialog == null) {
                this.dialog = LoginProgressDialog.newInstance(activity, false);
            }

            if(!this.dialog.isShowing()) {
                this.dialog.show();
            }
        }

        // The last argument is true only for a call without a listener, such as the background
        // refresh BridgeLoginListener starts after serving cached data.
        new SessionRefreshTask(activity, gamekey, getSessionState(activity, gamekey).user, getSessionState(activity, gamekey).info, new SessionRefreshTask.SessionRefreshCallback(){
            @Override
            public void onRefreshed(SessionRefreshTask.SessionRefreshResult result) {
                // On success the game's StorageManager2 store is cleared before any listener runs;
                // the failure path leaves it untouched.
                com.netease.mpay.storage.store.StorageManager2.getManager(gamekey).clear();
                ArrayList<AccountSessionManager.SessionListener> listeners = collectListeners(gamekey, result);
                for (AccountSessionManager.SessionListener l : listeners) {
                    if (l != null) {
                        l.onSessionReady(result.userInfo, result.serverUserInfo);
                    }
                }
            }

            @Override
            public void onRefreshFailed(SessionRefreshTask.ErrorType errorType, String errorMsg, SessionRefreshTask.SessionRefreshResult result) {
                ArrayList<AccountSessionManager.SessionListener> listeners = collectListeners(gamekey, result);
                for (AccountSessionManager.SessionListener l : listeners) {
                    if (l != null) {
                        l.onSessionError(errorType, errorMsg);
                    }
                }
            }

            // Shared by success and failure. It merges only the non-null parts of result into the
            // state, so a partial or failed result keeps the user, rules and config cached before.
            // It then returns the queued listeners.
            private ArrayList collectListeners(String gamekey, SessionRefreshTask.SessionRefreshResult result) {
                // Recorded even on failure, so a later fetch may reuse the old cached fields if
                // all three are present.
                getSessionState(activity, gamekey).version = ServerConfig.sDefaultRegion;
                if(result != null && result.userInfo != null) {
                    getSessionState(activity, gamekey).user = result.userInfo;
                }
                if(result != null && result.serverUserInfo != null) {
                    getSessionState(activity, gamekey).info = result.serverUserInfo;
                }
                // The session's rules are the game's login rules (the login pages load them from
                // the store), also when the cached ones were still valid and not fetched again.
                if (getSessionState(activity, gamekey).info != null) {
                    getSessionState(activity, gamekey).info.save(activity, gamekey);
                }
                if(result != null && result.config != null) {
                    getSessionState(activity, gamekey).account = result.config;
                }
                // Cleared under the same lock requestSession uses, so the next request after this
                // point starts a new task.
                synchronized (lock) {
                    getSessionState(activity, gamekey).pending = false;
                }
                final AccountInfo user = getSessionState(activity, gamekey).user;
                if(!timeSyncDone && user != null) {
                    timeSyncDone = true;
                    BackgroundExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            // The offset is NTP time minus local time in whole seconds, truncated
                            // toward zero: NTP 10500 ms against local 7000 ms gives 3500 ms, so 3.
                            // A non-positive NTP result keeps the offset at 0.
                            long ts = NetworkManager.getInstance().getNtpTime();
                            long offset = 0;
                            if(ts > 0) {
                                offset = ts - System.currentTimeMillis();
                                offset /= 1000;
                            }
                            ServerTime.setOffset(offset);
                            StatsTracker.getInstance().setTimeOffsetSec(ServerTime.getOffset());
                        }
                    });
                }
                // done once, after the first session that carries a user
                if(!ticketSyncDone && user != null) {
                    // Syncs only when the user is flagged. ticketSyncDone is set even when no sync
                    // happened, so later sessions do not retry.
                    // The first commit hands the ticket to a TicketSync class it does not contain
                    // (its target is unknown), so a flagged user is only logged here.
                    if(user.syncTicket) {
                        AccountInfo2 account = new StorageManager2(activity, gamekey).getAccountInfoStore().getAccount();
                        Logger2.d("AccountSessionManager: ticket sync requested for device " + account.deviceId + ", no sync target in this build");
                    }
                    ticketSyncDone=true;
                }
                // Dismissed once per refresh, however many callers queued; a later UI request
                // creates a new dialog.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
                // Swaps in a fresh list so each queued listener is notified once by this refresh.
                ArrayList listeners = getSessionState(activity, gamekey).listeners;
                getSessionState(activity, gamekey).listeners = new ArrayList();
                return listeners;
            }
        }, listener == null).execute();
    }

}
