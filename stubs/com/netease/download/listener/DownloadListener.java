/*
 * Stand-in for the UniSDK downloader's callback (outside code, see Downloader): the downloader's results.
 */
package com.netease.download.listener;

import org.json.JSONObject;

public interface DownloadListener {
    /** A file is done ({@code code} 0 when it is whole), or the run starts or ends (see Downloader). */
    void onFinish(JSONObject result);

    /** How far the run is: {@code progress}, the share of the bytes downloaded. */
    void onProgress(JSONObject result);
}
