package com.netease.ntunisdk.base.utils.clientlog;

import android.util.Log;

import java.util.UUID;

/** The UniSDK's client log: the channels' log entries of this run, under one transaction id. */
public class ClientLog {
    private static final String TAG = "UniSDK ClientLog";
    private static final ClientLog INST = new ClientLog();
    private final String uniTransactionId = UUID.randomUUID().toString();

    public static ClientLog getInst() {
        return INST;
    }

    public String getUniTransactionId() {
        return uniTransactionId;
    }

    /** Records an entry from the given source. */
    public void save(String source, String json) {
        Log.i(TAG, uniTransactionId + " " + source + " " + json);
    }
}
