/*
 * Stand-in for the downloader SDK (com.dev.downloader), which no registry serves: the events of a download job.
 * onProgress gets {"type":"task","downloadid","filename","filepath","size","bytes"} while a file downloads; onFinish
 * gets one {"type":"task",...,"code","finished"} a file and the job's own events {"type":"job","filename":
 * "__DOWNLOAD_START__" | "__DOWNLOAD_END__" | "__DOWNLOAD_CANCEL__" | "__DOWNLOAD_PARAMS_ERROR__",...}.
 */
package com.dev.downloader.callback;

import org.json.JSONObject;

public interface DownloadJobCallback {
    void onProgress(JSONObject info);

    void onFinish(JSONObject info);
}
