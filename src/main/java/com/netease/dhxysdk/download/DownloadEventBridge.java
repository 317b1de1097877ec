/*
 * Connects the SDK download instance to a DownloadReporter: the constructor registers a callback
 * with SdkMgr.getDLInst(), and each finish or progress event becomes reporter messages under the
 * symbol "download". Finish events for the marker filenames __DOWNLOAD_START__ and
 * __DOWNLOAD_END__ become start, cancel or complete, while any other filename becomes a per-file
 * success or error. The end of a download that was not cancelled is also passed to the
 * DownloadEndListener.
 */
package com.netease.dhxysdk.download;

import com.netease.download.listener.DownloadListener;
import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONException;
import org.json.JSONObject;

class DownloadEventBridge {
    // 下载接口方法建立起接收网游下载消息的直连通道
    private final DownloadEndListener listener;
    private final DownloadReporter reporter;

    // 回调主类 -> 丢出接收网游下载消息的方法
    public interface DownloadEndListener {
        void onDownloadEnd();
    }

    // 接收网游下载消息的方法
    DownloadEventBridge(DownloadEndListener downloadEndListener, DownloadReporter downloadReporter) {
        this.listener = downloadEndListener;
        this.reporter = downloadReporter;
        SdkMgr.getDLInst().setDownloadCallback(new DownloadListener() {
            @Override
            public void onFinish(JSONObject result) {
                try {
                    onDownloadFinish(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onProgress(JSONObject result) {
                try {
                    onDownloadProgress(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A missing code reads as -1, so such an event counts as a failure.
     */
    private void onDownloadFinish(JSONObject json) throws JSONException {
        // 下载完成回调：code为错误码，type为下载类型，filename为文件名称
        int errCode = json.optInt("code", -1);
        String type = json.optString("type");
        String filename = json.optString("filename");
        // Every finish event is first forwarded whole under params as finish_disc, before any
        // status message.
        JSONObject filePath = new JSONObject().put("params", json);
        reporter.onFinishDisc(filePath, "download");
        if (errCode == 0 && type.equals("task")) {
            byte[] bytes = (byte[]) json.opt("filebytes");
            if (bytes != null) {
                JSONObject retBytes = new JSONObject().put("bytes", bytes);
                reporter.onFinishByte(retBytes, "download");
            }
        }
        if (filename.equals("__DOWNLOAD_START__")) {
            // 通用开始下载
            reporter.onStart(new JSONObject(), "download");
        }
        // Both marker filenames contain "__DOWNLOAD_", so only real files reach the success or
        // error split; any nonzero code maps to NETWORK.
        if (!filename.contains("__DOWNLOAD_")) {
            // 根据错误码判定成功或失败
            if (errCode == 0) {
                reporter.onSuccess(new JSONObject(), "download");
            } else {
                JSONObject jsonObject = new JSONObject().put("errorCode", DownloadError.NETWORK);
                reporter.onError(jsonObject, "download");
            }
        }
        if (filename.equals("__DOWNLOAD_END__")) {
            // Code 12 on the end marker is treated as a cancel, which also marks the reporter
            // inactive; the listener is told only when the end is not a cancel.
            if (errCode == 12) {
                // 下载被取消
                reporter.onCancel(new JSONObject(), "download");
            } else {
                // 全部下载结束
                reporter.onComplete(new JSONObject(), "download");
                listener.onDownloadEnd();
            }
        }
    }

    private void onDownloadProgress(JSONObject json) throws JSONException {
        // 下载进度回调
        JSONObject retJson = new JSONObject().put("params", json).put("progress", json.optDouble("progress"));
        reporter.onProgress(retJson, "download");
    }

    void extendFunction(String filename) {
        SdkMgr.getDLInst().extendFunc(filename);
    }
}
