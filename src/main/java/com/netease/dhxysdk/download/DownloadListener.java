/*
 * Receives DownloadService output: message batches with a refresh flag, and single message
 * strings.
 */
package com.netease.dhxysdk.download;

import java.util.concurrent.CopyOnWriteArrayList;

public interface DownloadListener {

    void onNotifyScript(CopyOnWriteArrayList<Message> items, boolean isRefreshAll);
    void onNotifySystem(String json);

}
