package com.netease.mcount;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the MCount SDK's client-log agent (outside code; not part of this product): it keeps in memory each
 * log, page switch, server-API call and click that it is handed, so that a test can read them. Nothing is sent. It is
 * disabled until init is called.
 */
public class ClientLogAgent {
    private static final ClientLogAgent INSTANCE = new ClientLogAgent();

    /** Every record: a map with "kind" and the given values. */
    public final List<Map<String, Object>> records = new ArrayList<>();
    private boolean initialized;
    private MCountConfig config;
    private String transId;
    private String uniTransactionId;

    public static ClientLogAgent getInst() {
        return INSTANCE;
    }

    public static String getSDKVersion() {
        return "1.0.0-standin";
    }

    public synchronized void init(Context context, MCountConfig initialConfig) {
        initialized = true;
        if (initialConfig != null) {
            config = initialConfig;
        }
        transId = UUID.randomUUID().toString();
    }

    public synchronized void updateConfig(MCountConfig newConfig) {
        config = newConfig;
    }

    public synchronized MCountConfig getConfig() {
        return config;
    }

    public synchronized boolean isDisabled() {
        return !initialized;
    }

    public synchronized String getTransId() {
        return transId;
    }

    public synchronized void startUniTransaction() {
        uniTransactionId = UUID.randomUUID().toString();
    }

    public synchronized String getUniTransactionId() {
        return uniTransactionId;
    }

    public void saveClientLog(Context context, String rawInfo) {
        record("client_log", "info", rawInfo);
    }

    public void saveClientLog(Context context, Map<String, Object> attrs) {
        record("client_log", "info", attrs == null ? null : new HashMap<>(attrs));
    }

    public void savePageSwitch(Context context, String source, String pageName, Map<String, Object> ext) {
        record("page_switch", "page", pageName, "source", source, "ext", ext);
    }

    public void saveServerApi(Context context, String source, String apiName, Object[] args, Map<String, Object> ext) {
        record("server_api", "api", apiName, "source", source, "args", args, "ext", ext);
    }

    public void saveViewClickedEvent(Context context, String source, String pageName, String buttonName,
                                     Map<String, Object> ext) {
        record("view_clicked", "page", pageName, "button", buttonName, "source", source, "ext", ext);
    }

    private synchronized void record(String kind, Object... pairs) {
        Map<String, Object> entry = new HashMap<>();
        entry.put("kind", kind);
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            entry.put((String) pairs[i], pairs[i + 1]);
        }
        records.add(entry);
    }
}
