/*
 * Runs one log upload at a time on a single worker thread. startUpload claims the volatile
 * mIsUpLoadDebugFileStart flag under a lock and queues requestUploadFileUrl, which fetches an
 * upload and download URL pair. On success it queues an UploadFileRunnable on the same thread;
 * that runnable zips the logs through the LogFileResolver and passes the zip to LogFileUploadUtil.
 * The failure and success branches clear the flag so a later startUpload can run. Results go to
 * the LogUploadCallback, and a successful upload deletes the zip and the local log files.
 */
package com.netease.cc.common.log.upload;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.CLogger;
import com.netease.cc.common.log.LogFileResolver;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class LogUploadHelper {

    private static final String TAG = "cc-log-LogUploadHelper";

    protected CLogger cLogger;
    protected boolean mIsDebug;
    /**
     * Set only inside the synchronized check in startUpload, and cleared without the lock by the
     * outcome branches. volatile makes those clears visible to the next caller.
     */
    protected volatile boolean mIsUpLoadDebugFileStart;
    protected ExecutorService singleThreadPool;

    private String mLocalLogFilePath;
    private final LogFileResolver logFileResolver;
    private LogUploadCallback mUploadCallback;

    public LogUploadHelper(LogFileResolver resolver, LogUploadCallback callback) {
        this.cLogger = new CLogger("日志上传");

        // One thread with an unbounded queue, so tasks run strictly in the order they are
        // submitted. The abort policy only matters once the pool is shut down.
        this.singleThreadPool = new ThreadPoolExecutor(1, 1,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue(),
                new ClogThreadFactory("LogUploadHelper"),
                new ThreadPoolExecutor.AbortPolicy());


        this.mUploadCallback = callback;
        this.logFileResolver = resolver;
        if (logFileResolver != null) {
            // Captured once at construction, and null when no resolver is given.
            mLocalLogFilePath = logFileResolver.getLogZipFilePath();
        }
    }


    /**
     * 开启上传 debug 日志文件的任务
     */
    public void startUpload(boolean isDebug, String ccToken) {
        // These fields are written before the busy check, so a call that is then ignored still
        // overwrites the debug flag and the token.
        mIsDebug = isDebug;
        CLog.i(TAG, "开始上传日志 idDebug=%s", isDebug);
        LogFileUploadUtil.sIsDebug = isDebug;
        LogFileUploadUtil.ccToken = ccToken;
        //如果正在上传日志，点击上传日志被忽略，不用排队
        synchronized (this) {
            if (mIsUpLoadDebugFileStart) {
                CLog.i(TAG, "停止上传任务，当前有上传任务正在执行");
                return;
            }
            mIsUpLoadDebugFileStart = true;
        }
        singleThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                requestUploadFileUrl();
            }
        });
    }

    /**
     * 分批次开始上传日志文件
     *
     * @param isDebug
     * @param filePath 文件路径
     */
    public void startUpload(boolean isDebug, String ccToken, String filePath) {
        // filePath is only logged. The upload always uses the zip path taken from the resolver.
        CLog.i(TAG, "分段日志文件开始上传 : %s", filePath);
        startUpload(isDebug, ccToken);
    }


    private void requestUploadFileUrl() {
        CLog.i(TAG, "requestUploadFileUrl");
        LogFileUploadUtil.getLogsUploadInfo(mIsDebug, new LogJsonCallBack() {
            @Override
            public void onResponse(JSONObject object, int responseCode) {
                // object is not null-checked. If it is null, LogHttpUtils.get catches the
                // exception and calls onError, which still clears the busy flag.
                String code = object.optString("code");
                CLog.i(TAG, "getLogsUploadInfo ret=%s", code);
                if ("ok".equalsIgnoreCase(code)) {
                    JSONObject dataObj = object.optJSONObject("data");
                    if (dataObj == null) { // 可能为 null 需要判空
                        notifyGetLogsUploadInfoFailed();
                        return;
                    }
                    String[] logFileUrls = new String[2];
                    String uploadUrl = dataObj.optString("upload_url");
                    String downloadUrl = dataObj.optString("download_url");
                    logFileUrls[0] = uploadUrl;
                    logFileUrls[1] = downloadUrl;
                    // Both URLs must be present, and they are passed on in this order: upload
                    // first, download second.
                    if (LogFileUploadUtil.isNotNullOrEmpty(uploadUrl) && LogFileUploadUtil.isNotNullOrEmpty(downloadUrl)) {
                        // Runs after the current task finishes, because this callback already
                        // executes on the pool's only thread inside the synchronous GET.
                        singleThreadPool.execute(new UploadFileRunnable(logFileUrls));
                    } else {
                        notifyGetLogsUploadInfoFailed();
                    }
                } else {
                    notifyGetLogsUploadInfoFailed();
                }
            }

            @Override
            public void onError(Exception e, int statusCode) {
                notifyGetLogsUploadInfoFailed();
            }
        });
    }

    private void notifyGetLogsUploadInfoFailed() {
        // Clears the busy flag before reporting code 110, so a new upload can be started from the
        // callback.
        mIsUpLoadDebugFileStart = false;
        if (mUploadCallback != null) {
            mUploadCallback.onUploadError(null, 110, "getLogUploadInfoFailed");
        }
    }

    class UploadFileRunnable implements Runnable {

        private String[] logFileUrls;

        UploadFileRunnable(String[] logFileUrls) {
            this.logFileUrls = logFileUrls;
        }

        @Override
        public void run() {
            try {
                CLog.i(TAG, "UploadFileRunnable run");
                boolean isOk = onUploadPrepare();
                // A false result from zipping, which includes having no resolver, ends the run
                // with code 111.
                if (!isOk) {
                    mIsUpLoadDebugFileStart = false;
                    if (mUploadCallback != null) {
                        mUploadCallback.onUploadError(null, 111, "task has been ignored");
                    }
                    return;
                }
                LogFileUploadUtil.startUploadLogFiles(logFileUrls, mLocalLogFilePath, new LogFileUploadUtil.UploadFileCallback() {
                    @Override
                    public void onUploadSuccess(String logFileUrl) {
                        CLog.i(TAG, "onUploadSuccess");
                        handleUploadLogFileSuccessCallback(logFileUrl);
                        // The flag is cleared only after cleanup and the callback have run, so a
                        // startUpload made from inside onUploadSuccess is ignored.
                        mIsUpLoadDebugFileStart = false;
                    }

                    @Override
                    public void onUploadFail(int failReason) {
                        CLog.i(TAG, "onUploadFail %s", failReason);
                        mIsUpLoadDebugFileStart = false;
                        notifyUploadFail(failReason, LogUploadTask.getErrorNameByType(failReason), null);
                    }
                });
            } catch (Exception e) {
                mIsUpLoadDebugFileStart = false;
                // Exceptions from zipping or from starting the upload are all reported as reason
                // 6, which notifyUploadFail turns into 106.
                notifyUploadFail(6, "ERROR_ZIP_LOG_FILE", e);
            }
        }
    }

    private void handleUploadLogFileSuccessCallback(String logFileUrl) {
        onUploadSuccess();
        if (mUploadCallback != null) {
            mUploadCallback.onUploadSuccess(logFileUrl);
        }
    }

    // ---------------------------------------------  上传前置条件 ----------------------------------------

    /**
     * 上传前置工作
     *
     * @return false 不进行上传
     */
    protected boolean onUploadPrepare() throws IOException {
        boolean zipOk = false;
        if (logFileResolver != null) {
            // zipLog may throw IOException, and the runnable's catch turns that into the reason-6
            // failure.
            zipOk = logFileResolver.zipLog();
        }
        return zipOk;
    }

    /**
     * 上传成功后清除工作
     */
    protected void onUploadSuccess() {
        if (logFileResolver != null) {
            try {
                // The zip is deleted before the local logs. A failure in either step is logged as
                // a warning and skips the onDeleteLogFile callback.
                logFileResolver.deleteLogZipFile();
                logFileResolver.deleteLocalLogFiles();
                if (mUploadCallback != null) {
                    mUploadCallback.onDeleteLogFile();
                }
            } catch (Exception e) {
                cLogger.w(e.getMessage());
            }
        }
    }

    private void notifyUploadFail(int failReason, String errorReason, Exception e) {
        if (mUploadCallback != null) {
            // Reasons are offset by 100, so reason 6 arrives as code 106 with the message
            // "LogUploadFailed ERROR_ZIP_LOG_FILE".
            mUploadCallback.onUploadError(e, failReason + 100, "LogUploadFailed " + errorReason);
        }
    }

}
