package com.netease.mcount;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the MCount analytics SDK's event agent (outside code; not part of this product): it keeps, in memory,
 * what the app hands it (events, errors, basic info, the current transaction) so that a test can read it. Nothing
 * is sent anywhere.
 */
public class MCountAgent {
    private static final MCountAgent MAIN = new MCountAgent();
    static boolean debugMode;

    /** Each logged event: its type, then its extra values. */
    public final List<Object[]> events = new ArrayList<>();
    public final List<String> errors = new ArrayList<>();
    public final Map<String, Object> basicInfo = new HashMap<>();
    public final List<String> clickedViews = new ArrayList<>();
    private String transactionId;
    public String appUniqueId;
    public long timeOffsetSec;
    public ViewClickListener viewClickListener;

    public static MCountAgent getMainInst() {
        return MAIN;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public synchronized void setBasicEventInfoMap(Map info) {
        basicInfo.clear();
        if (info != null) {
            basicInfo.putAll(info);
        }
    }

    public synchronized void startTransaction() {
        transactionId = UUID.randomUUID().toString();
    }

    public synchronized void clearCurrentTransactionId() {
        transactionId = null;
    }

    public synchronized String getCurrentTransactionId() {
        return transactionId;
    }

    public String getLibTag() {
        return "mcount";
    }

    public String getAppKey() {
        return ClientLogAgent.getInst().getConfig() == null ? null : ClientLogAgent.getInst().getConfig().subAppKey;
    }

    public void setAppUniqueId(String id) {
        appUniqueId = id;
    }

    public void setTimeOffsetSec(long seconds) {
        timeOffsetSec = seconds;
    }

    public void uploadLog(Context context) {
    }

    public synchronized void logEvent(Context context, String eventType, Map extraValues) {
        events.add(new Object[]{eventType, extraValues});
    }

    public synchronized void logError(Context context, String errorType) {
        errors.add(errorType);
    }

    public void setViewClickListener(ViewClickListener listener) {
        viewClickListener = listener;
    }

    /** Records the name the view is tracked under. */
    public void trackViewClicked(final View view, final String name) {
        if (view == null) {
            return;
        }
        clickedViews.add(name);
    }

    public void trackRecyclerViewClicked(RecyclerView view, List params) {
    }

    public void trackAdapterViewClicked(AdapterView view, List params) {
    }

    /** Records the page as a "page_switch" event. */
    public synchronized void logPageSwitch(Context context, String pageName) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("page_name", pageName);
        events.add(new Object[]{"page_switch", extra});
    }

    public void hookPopupWindowViewsClicked(PopupWindow window) {
    }
}
