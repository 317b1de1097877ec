/*
 * A lazily created singleton that forwards page-switch, server-API, view-click and free-form
 * client-log events to ClientLogAgent under the "channel_aas" channel. Every logging method does
 * nothing when the agent class was not found at construction or the agent reports itself disabled.
 * Once saveLoginUniTransactionId has stored a non-empty id, each logged event carries it as
 * uni_transaction_id.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mcount.ClientLogAgent;
import com.netease.ntunisdk.core.others.Utils;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    /**
     * volatile makes the double-checked locking in getInstance hand other threads a fully
     * constructed instance.
     */
    private static volatile Tracker instance;
    /**
     * Stays "" until saveLoginUniTransactionId runs. While it is empty, no uni_transaction_id is
     * attached.
     */
    private String loginUniTransactionId = "";
    private final boolean clientLogUnavailable;

    private Tracker() {
        // Checked once by class name. Later methods test this flag before touching ClientLogAgent,
        // so a missing class does not cause a linkage error.
        clientLogUnavailable = !Utils.isClassInstalled("com.netease.mcount.ClientLogAgent");
    }

    public static Tracker getInstance() {
        if (instance == null) {
            synchronized (Tracker.class) {
                if (instance == null) {
                    instance = new Tracker();
                }
            }
        }
        return instance;
    }

    public String getLoginUniTransactionId() {
        return loginUniTransactionId;
    }

    public String getTransId() {
        return clientLogUnavailable ? "" : ClientLogAgent.getInst().getTransId();
    }

    public String getUniTransactionId() {
        return clientLogUnavailable ? "" : ClientLogAgent.getInst().getUniTransactionId();
    }

    public boolean isEnabled() {
        // Short-circuits, so ClientLogAgent.getInst() is never evaluated when the class is absent.
        return !(clientLogUnavailable || ClientLogAgent.getInst().isDisabled());
    }

    public void logPageSwitch(Context context, String pageName) {
        if (!isEnabled()) return;
        // 如果不为空字符串，则向log中输出uni_transaction_id
        Map<String, Object> ext = null;
        // ext stays null rather than an empty map when there is no id, and the agent receives that
        // null.
        if (!TextUtils.isEmpty(loginUniTransactionId)) {
            ext = new HashMap<>();
            ext.put("uni_transaction_id", loginUniTransactionId);
        }
        ClientLogAgent.getInst().savePageSwitch(context, "channel_aas", pageName, ext);
    }

    public void logServerApi(Context context, String serverApiName, Object[] args) {
        if (!isEnabled()) return;
        // 如果不为空字符串，则向log中输出uni_transaction_id
        Map<String, Object> ext = null;
        if (!TextUtils.isEmpty(loginUniTransactionId)) {
            ext = new HashMap<>();
            ext.put("uni_transaction_id", loginUniTransactionId);
        }
        ClientLogAgent.getInst().saveServerApi(context, "channel_aas", serverApiName, args, ext);
    }

    public void logViewClickedEvent(Context context, String pageName, String buttonName) {
        if (!isEnabled()) return;
        Map<String, Object> ext = null;
        if (!TextUtils.isEmpty(loginUniTransactionId)) {
            ext = new HashMap<>();
            ext.put("uni_transaction_id", loginUniTransactionId);
        }
        ClientLogAgent.getInst().saveViewClickedEvent(context, "channel_aas", pageName, buttonName, ext);
    }

    public void saveClientLog(Context context, Map<String, Object> attrs) {
        if (!isEnabled()) return;
        // Writes the id into the caller's own map, so attrs must be non-null and accept put
        // whenever an id is stored.
        if (!TextUtils.isEmpty(loginUniTransactionId)) {
            attrs.put("uni_transaction_id", loginUniTransactionId);
        }
        ClientLogAgent.getInst().saveClientLog(context, attrs);
    }

    public void saveLoginUniTransactionId() {
        // Takes a snapshot of the agent's current id. When the agent is unavailable this stores
        // "", which stops the id from being attached.
        this.loginUniTransactionId = getUniTransactionId();
    }
}
