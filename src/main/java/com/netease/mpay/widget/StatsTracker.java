/*
 * A singleton that wraps the MCount analytics agent. It keeps a map of basic event info and
 * re-sends the whole map to the agent after every change. The event helpers mostly go through
 * logEventIfEnabled, which logs only after init has set enabled and starts a transaction if none
 * is open. startTransactionForApi opens a fresh transaction for a fixed set of entry-point names.
 * Some methods call the agent directly whatever the enabled flag says, among them trackClick,
 * trackPageSwitch, trackOnlineReport, trackNetworkTest and logError. Click events can also show a
 * toast on the main thread when a server config flag is on.
 */
package com.netease.mpay.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mcount.ClientLogAgent;
import com.netease.mcount.MCountAgent;
import com.netease.mcount.MCountConfig;
import com.netease.mcount.ViewClickListener;
import com.netease.mpay.Logger2;
import com.netease.mcount.listener.ITrackerHelper;
import com.netease.mpay.login.LoginContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatsTracker {
    /**
     * Volatile for the double-checked locking in getInstance. reset sets it to null, so the next
     * getInstance builds a fresh tracker.
     */
    private volatile static StatsTracker instance;
    private Context context;
    /**
     * Set by init and cleared by reset. Only logEventIfEnabled and getCurrentTransactionId look at
     * it.
     */
    private boolean enabled = false;
    private boolean debug = false;
    /**
     * The one map handed to the agent. Every change to it is followed by setBasicEventInfoMap with
     * the whole map.
     */
    private final HashMap basicInfo = new HashMap();

    private StatsTracker() {

    }

    /**
     * Created on the first toast and bound to the main looper, so toasts can be requested from any
     * thread.
     */
    private Handler handler;

    private void showDebugToast(Context context, String pageName, String clickName) {
        // Returns early unless the sShowTrackToast flag of ServerConfig is on.
        if (!com.netease.mpay.ServerConfig.sShowTrackToast) {
            return;
        }

        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "页面名：" + pageName + ", 点击名：" + clickName, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Checks twice, outside and inside the lock, so only one tracker is made and locking happens
     * only until the first one exists.
     */
    public static StatsTracker getInstance() {
        if (instance == null) {
            synchronized (StatsTracker.class) {
                if (instance == null) {
                    instance = new StatsTracker();
                }
            }
        }

        return instance;
    }

    private MCountAgent getAgent() {
        return MCountAgent.getMainInst();
    }

    public void setDebugMode(boolean v) {
        this.debug = v;
    }

    public void setBasicInfo(String appVersion, String gameId, String udid) {
        // Clearing first drops every earlier key, user_id included. setUserId must therefore be
        // called again after setBasicInfo to keep the user id.
        basicInfo.clear();
        basicInfo.put("app_ver", appVersion);
        basicInfo.put("game_id", gameId);
        basicInfo.put("udid", udid);
        getAgent().setBasicEventInfoMap(basicInfo);
    }

    private void putBasicInfo(String key, Object value) {
        basicInfo.put(key, value);
        getAgent().setBasicEventInfoMap(basicInfo);
    }

    private void removeBasicInfo(String key) {
        basicInfo.remove(key);
        getAgent().setBasicEventInfoMap(basicInfo);
    }

    /**
     * A null id removes the key instead of storing a null value.
     */
    public synchronized void setUserId(String userId) {
        if (userId != null) {
            putBasicInfo("user_id", userId);
        } else {
            removeBasicInfo("user_id");
        }
    }

    private void resetTransaction(Context ctx) {
        // The current id is cleared before starting, so each listed entry point gets a new
        // transaction even while one is open.
        getAgent().clearCurrentTransactionId();
        getAgent().startTransaction();
    }

    // These SDK entry points each begin a new tracking transaction
    public static void startTransactionForApi(Context context, String api) {
        // The api must not be null, because a switch on a null String throws NullPointerException.
        // Any name not listed leaves the current transaction as it is.
        switch (api) {
            case "backgroundAuthenticateUser":
            case "backgroundAuthenticateExternalUser":
            case "showRealnameDialog":
            case "designatedAuthenticate":
            case "quickAuthenticateUser":
            case "showUserDialog":
            case "prepayNeteaseCoin":
            case "pay":
            case "externalUserPay":
            case "bindGuestUser":
            case "authenticateUser":
                getInstance().resetTransaction(context);
                break;
            default:
                break;
        }
    }

    public void init(Context ctx, String channelId, String appKey) {
        // A second init returns at once, even with other keys, until reset clears enabled.
        if (enabled) {
            return;
        }
        enabled = true;
        // An Activity is swapped for its application context, so the long-lived singleton keeps no
        // Activity. Any other context is stored as given.
        if (ctx instanceof Activity) {
            context = ctx.getApplicationContext();
        } else {
            context = ctx;
        }

        // Debug mode has to be set with setDebugMode before init for it to reach the agent.
        MCountAgent.setDebugMode(this.debug);
        MCountConfig config = new MCountConfig.Builder()
                .subAppKey(appKey)
                .appUniqueId(channelId)
                .mapFileName("mcount_mpay.json")
                .build();
        ClientLogAgent.getInst().updateConfig(config);

        // Every click the agent reports goes to showDebugToast, which shows nothing unless the
        // server flag is on.
        getAgent().setViewClickListener(new ViewClickListener() {
            @Override
            public void onViewClicked(String pageName, String viewName, Map extraValues) {
                showDebugToast(context, pageName, viewName);
            }
        });


    }

    public void reset(Context ctx) {
        if (!enabled) {
            return;
        }

        // Clearing instance means later getInstance calls get a new, disabled tracker with an
        // empty basicInfo map. Code still holding this object keeps a disabled tracker.
        enabled = false;
        instance = null;
    }

    public String getLibTag() {
        return getAgent().getLibTag();
    }

    public String getAppKey() {
        return getAgent().getAppKey();
    }

    public void setAppUniqueId(String channelId) {
        getAgent().setAppUniqueId(channelId);
    }

    /**
     * Returns null while disabled. Otherwise it returns whatever id the agent currently holds.
     */
    public String getCurrentTransactionId() {
        if (!enabled) {
            return null;
        }
        return getAgent().getCurrentTransactionId();
    }

    public void setTimeOffsetSec(long timeOffsetSec) {
        getAgent().setTimeOffsetSec(timeOffsetSec);
    }

    public void uploadLog(Context context) {
        getAgent().uploadLog(context);
    }

    public void logEventIfEnabled(Context ctx, String eventType, HashMap extraValues) {
        if (!enabled) {
            return;
        }
        // A transaction is started lazily, so every logged event has one even when no listed entry
        // point opened it.
        if (getCurrentTransactionId() == null) {
            getAgent().startTransaction();
        }

        getAgent().logEvent(ctx, eventType, extraValues);
    }

    public static void logError(Context ctx, String errorType) {
        getInstance().getAgent().logError(ctx, errorType);
    }

    public Context getContext() {
        return context;
    }

    public void trackClick(Context ctx, String pageName, String buttonName) {
        // Both names must be non-empty, or nothing is toasted or logged. The enabled flag is not
        // checked here.
        if (!TextUtils.isEmpty(pageName) && !TextUtils.isEmpty(buttonName)) {
            showDebugToast(ctx, pageName, buttonName);
            HashMap extraValues = new HashMap();
            extraValues.put("page_name", pageName);
            extraValues.put("button_name", buttonName);
            getAgent().logEvent(ctx, "click", extraValues);
        }
    }

    public void trackClick(Context ctx, String buttonName) {
        // The page name comes from a context that implements ITrackerHelper. Any other context is
        // ignored without logging.
        if (ctx instanceof ITrackerHelper) {
            trackClick(ctx, ((ITrackerHelper) ctx).getTrackName(ctx), buttonName);
        }
    }

    public void trackViewClicked(View v, String name) {
        getAgent().trackViewClicked(v, name);
    }

    public void trackRecyclerViewClicked(RecyclerView v, List params) {
        getAgent().trackRecyclerViewClicked(v, params);
    }

    public void hookPopupWindowViewsClicked(PopupWindow window) {
        getAgent().hookPopupWindowViewsClicked(window);
    }

    public static void trackLoginStart(Context context) {
        StatsTracker.getInstance().logEventIfEnabled(context, "login_start", null);
    }

    public static void trackLoginFinish(Context context, final Integer loginType, String stat) {
        int userCount = 0;
        // The account count is best effort: any failure is logged and the count stays 0.
        try {
            LoginContext lc = LoginContext.getInstance();
            userCount = lc.getUserStore().getAccountList().accounts.size();
        } catch (Exception e) {
            Logger2.logException(e);
        }

        // Copied into a final local so the anonymous HashMap initializer below can capture it.
        final int finalUserCount = userCount;
        HashMap extraValues = new HashMap() {
            {
                put("result", stat);
                put("login_type", loginType);
                put("account_num", finalUserCount);
            }
        };

        StatsTracker.getInstance().logEventIfEnabled(context, "login_finish", extraValues);
    }

    public static void trackRegisterStart(Context context) {
        StatsTracker.getInstance().logEventIfEnabled(context, "register_start", null);
    }

    public static void trackRegisterFinish(Context context, String stat) {
        HashMap extraValues = new HashMap() {
            {
                put("result", stat);
            }
        };

        StatsTracker.getInstance().logEventIfEnabled(context, "register_finish", extraValues);
    }

    public void trackAdapterViewClicked(AdapterView v, List params) {
        getAgent().trackAdapterViewClicked(v, params);
    }

    public void trackAppNotInstalled(Context context, final String extraData) {
        HashMap extraValues = new HashMap() {
            {
                put("app_name", extraData);
            }
        };
        StatsTracker.getInstance().logEventIfEnabled(context, "app_not_installed", extraValues);
    }

    public void trackPageSwitch(Context context, final String pageName) {
        if (TextUtils.isEmpty(pageName)) {
            return;
        }
        getAgent().logPageSwitch(context, pageName);
    }

    public static void trackThirdApp(Context context, String app) {
        trackThirdAppSimple(context, app, null);
    }

    public static void trackThirdApp(Context context, String app, String result, Integer errorCode, String errorMsg) {
        sendThirdAppEvent(context, app, result, errorCode, errorMsg, null);
    }

    public static void trackThirdAppSimple(Context context, String app, String result) {
        sendThirdAppEvent(context, app, result, null, null, null);
    }

    public static void trackThirdAppWithExtra(Context ctx, String app, String result, String extraData) {
        sendThirdAppEvent(ctx, app, result, null, null, extraData);
    }

    public static void trackThirdAppData(Context context, final String app, final String result, final Map extraData) {
        // The map is flattened to a JSON string and sent as the extradata field.
        sendThirdAppEvent(context, app, result, null, null, extraData != null ? toJson(extraData).toString() : null);
    }

    public static void trackThirdAppWithData(Context context, final String app, final String result, final Integer errorCode, final String errorMsg, final Map extraData) {
        sendThirdAppEvent(context, app, result, errorCode, errorMsg, extraData != null ? toJson(extraData).toString() : null);
    }

    /**
     * A null or empty app drops the event. The other fields are put into the map even when they
     * are null.
     */
    private static void sendThirdAppEvent(Context context, final String app, final String result, final Integer errorCode, final String errorMsg, final String extraData) {
        // 数据校验
        if (TextUtils.isEmpty(app)) {
            return;
        }

        HashMap extraValues = new HashMap() {
            {
                put("app", app);
                put("result", result);
                put("error_code", errorCode);
                put("error_msg", errorMsg);
                put("extradata", extraData);
            }
        };
        StatsTracker.getInstance().logEventIfEnabled(context, "third_app", extraValues);
    }

    private static JSONObject toJson(Map param) {
        JSONObject object = new JSONObject();
        for (Object o : param.entrySet()) {
            // Keys must be Strings. A non-String key throws ClassCastException and a null key
            // throws NullPointerException; neither is caught here. A JSONException from put is
            // logged, and only that entry is skipped.
            Map.Entry<String, Object> entry = (Map.Entry<String, Object>) o;
            try {
                final String key = entry.getKey().trim();
                final Object value = entry.getValue();
                object.put(key, value);
            } catch (JSONException e) {
                Logger2.logException(e);
            }
        }
        return object;
    }

    public static void trackOrderFinish(Context context, String orderId, String recordExists) {
        HashMap extraValues = new HashMap() {
            {
                put("order_id", orderId);
                put("result", recordExists);
            }
        };
        StatsTracker.getInstance().logEventIfEnabled(context, "order_finish", extraValues);
    }

    public static void trackOrderStart(Context context, String orderId) {
        HashMap extraValues = new HashMap() {
            {
                put("order_id", orderId);
            }
        };

        StatsTracker.getInstance().logEventIfEnabled(context, "order_start", extraValues);
    }

    public static void trackDoulinkAuthStart(Context context) {
        StatsTracker.getInstance().logEventIfEnabled(context, "doulink_auth_start", null);
    }

    public static void trackDoulinkAuthFinish(Context context, String stat) {
        HashMap extraValues = new HashMap() {
            {
                put("result", stat);
            }
        };

        StatsTracker.getInstance().logEventIfEnabled(context, "doulink_auth_finish", extraValues);
    }

    public static void trackCbgStart(Context context) {
        StatsTracker.getInstance().logEventIfEnabled(context, "cbg_start", null);
    }

    public static void trackCbgFinish(Context context, String stat) {
        HashMap extraValues = new HashMap() {
            {
                put("result", stat);
            }
        };

        StatsTracker.getInstance().logEventIfEnabled(context, "cbg_finish", extraValues);
    }

    /**
     * Only 10001 has a name, "more". Any other code becomes its decimal string, so 24 gives "24"
     * and -999 gives "-999".
     */
    public static String getCodeName(int code) {
        String name;
        switch (code) {
            case 10001:
                name = "more";
                break;
            default:
                name = String.valueOf(code);
                break;
        }
        return name;
    }

    public void trackOnlineReport(Context context, String gameId, String mpayUserId, String userId, String roleId, String areaId, long[][] dates, String cv) {
        // A null or empty dates array skips the whole report.
        if (dates == null || dates.length == 0) {
            return;
        }

        HashMap extraValues = new HashMap();
        extraValues.put("game_id", gameId);
        extraValues.put("device_id", mpayUserId);
        extraValues.put("user_id", userId);
        if (roleId != null) {
            extraValues.put("role_id", roleId);
        }
        if (areaId != null) {
            extraValues.put("host_id", areaId);
        }
        JSONArray array = new JSONArray();
        for (long[] date : dates) {
            JSONObject object = new JSONObject();
            // Rows shorter than two values are skipped, and values after index 1 are ignored.
            // {{100,200},{300}} gives [{"start":100,"stop":200}].
            if (date != null && date.length >= 2) {
                try {
                    object.put("start", date[0]);
                    object.put("stop", date[1]);
                    array.put(object);
                } catch (JSONException e) {
                    Logger2.logException(e);
                }
            }
        }
        extraValues.put("online_intervals", array);
        extraValues.put("cv", cv);
        // Logged directly, so it neither checks enabled nor starts a transaction.
        getAgent().logEvent(context, "mpay_online_report", extraValues);
    }

    public void trackNetworkTest(Context context, String gameId, String deviceId, String report, String cv) {
        HashMap extraValues = new HashMap();
        extraValues.put("game_id", gameId);
        extraValues.put("device_id", deviceId);
        extraValues.put("report", report);
        extraValues.put("cv", cv);
        getAgent().logEvent(context, "network-test", extraValues);
    }

    public static void trackServerApi(Context context, final String url, final long responseTime, final boolean httpDns, final int status) {
        HashMap extraValues = new HashMap() {
            {
                put("url", url);
                put("response_time", responseTime);
                put("status", status);
                put("http_dns", httpDns);
            }
        };
        // Goes through the enabled gate like the other flow events. The primitive arguments are
        // boxed into the map.
        StatsTracker.getInstance().logEventIfEnabled(context, "server_api", extraValues);
    }

    public static void trackCloudgameLoginStart(Context context) {
        StatsTracker.getInstance().logEventIfEnabled(context, "cloudgame_login_start", null);
    }

    public static void trackCloudgameLoginFinish(Context context, String result, String msg) {
        HashMap extraValues = new HashMap() {
            {
                put("result", result);
                put("reason", msg);
            }
        };

        StatsTracker.getInstance().logEventIfEnabled(context, "cloudgame_login_finish", extraValues);
    }

    public static void trackCloudgamePayStart(Context context, String method, String order) {
        HashMap extraValues = new HashMap() {
            {
                put("payMethod", method);
                put("payOrder", order);
            }
        };

        StatsTracker.getInstance().logEventIfEnabled(context, "cloudgame_pay_start", extraValues);
    }

    public static void trackCloudgamePayFinish(Context context, String method, String order, String result) {
        HashMap extraValues = new HashMap();
        extraValues.put("payMethod", method);
        extraValues.put("payOrder", order);
        extraValues.put("result", result);

        StatsTracker.getInstance().logEventIfEnabled(context, "cloudgame_pay_finish", extraValues);
    }

    public static void trackH5AuthStart(Context context) {
        StatsTracker.getInstance().logEventIfEnabled(context, "h5_auth_start", null);
    }

    public static void trackH5AuthFinish(Context context, String stat) {
        HashMap extraValues = new HashMap() {
            {
                put("result", stat);
            }
        };

        StatsTracker.getInstance().logEventIfEnabled(context, "h5_auth_finish", extraValues);
    }

    /**
     * Each constant is computed once, when the class loads, through getCodeName. Since none is
     * 10001, each equals its number as a string, e.g. CODE_MINUS_999 is "-999".
     */
    public abstract static class EventCodes {
        public static final String CODE_10 = getCodeName(10);
        public static final String CODE_9 = getCodeName(9);
        public static final String CODE_24 = getCodeName(24);
        public static final String CODE_3 = getCodeName(3);
        public static final String CODE_22 = getCodeName(22);
        public static final String CODE_29 = getCodeName(29);
        public static final String CODE_MINUS_999 = getCodeName(-999);
        public static final String CODE_23 = getCodeName(23);
        public static final String CODE_21 = getCodeName(21);
        public static final String CODE_19 = getCodeName(19);
        public static final String CODE_5 = getCodeName(5);
        public static final String CODE_4 = getCodeName(4);
        public static final String CODE_18 = getCodeName(18);
        public static final String CODE_25 = getCodeName(25);
        public static final String CODE_30 = getCodeName(30);
        public static final String CODE_31 = getCodeName(31);
        public static final String CODE_33 = getCodeName(33);
    }
}
