package com.netease.mpay;

import java.util.Map;

/** The game's hooks for what the SDK hands out of its own flows. */
public interface CommonMpayExtCallback {
    void onSaveClientLog(String logFlag, String gameId, Map data);
}
