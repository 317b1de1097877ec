/*
 * Uploads one log file over HTTP and reports the result through an UploadFileCallback. A caller
 * starts it with startUploadLogFiles, which checks the file, moves mStatus through its states and
 * hands off to uploadLogFiles. The asynchronous response callback then sets FINISHED or FAILED and
 * reports either the second URL or an error code. The pending Call references and mStatus are
 * shared with cancelTask, which cancels whatever request is still held and marks the task
 * canceled. A static helper separately builds and sends a token request.
 */
package com.netease.cc.common.log.upload;

import com.netease.cc.common.log.CLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 文件上传任务
 */
public class LogUploadTask {
    private static final String TAG = "cc-log-UploadTask";

    //任务状态
    private static final int STATUS_NOT_START = 0;
    /**
     * Of these states, only TASK_START and UPLOAD_FILE count as running in isTaskRunning; the rest
     * are idle or terminal.
     */
    private static final int STATUS_TASK_START = 1;
    private static final int STATUS_UPLOAD_FILE = 4;
    private static final int STATUS_FINISHED = 5;
    private static final int STATUS_FAILED = 6;
    private static final int STATUS_CANCELED = 7;

    //任务失败的错误码定义
    public static final int ERROR_OTHER = 6;
    /**
     * These codes are passed to onUploadFail; ERROR_OTHER is the one reported when the file is
     * missing before any request is sent.
     */
    private static final int ERROR_SIZE_TOO_BIG = 1;
    private static final int ERROR_NO_CCTOKEN = 2;
    private static final int ERROR_GET_FILE_TOKEN = 3;
    private static final int ERROR_UPLOAD_FILE = 4;
    private static final int ERROR_UPLOAD_FILE_FROM_SERVER = 5;

    //task的状态
    private int mStatus = STATUS_NOT_START;

    /**
     * Codes without their own branch fall through to "other": ERROR_OTHER,
     * ERROR_UPLOAD_FILE_FROM_SERVER and unknown values such as 0.
     */
    public static String getErrorNameByType(int errorType) {
        String failReason;
        if (errorType == ERROR_SIZE_TOO_BIG) {
            failReason = "sizeexceed";
        } else if (errorType == ERROR_NO_CCTOKEN) {
            failReason = "cctoken";
        } else if (errorType == ERROR_GET_FILE_TOKEN) {
            failReason = "getUploadFileToken";
        } else if (errorType == ERROR_UPLOAD_FILE) {
            failReason = "uploadfile";
        } else {
            failReason = "other";
        }

        return failReason;
    }

    /**
     * Sends a GET to the token URL with cc_token, type=1 and module appended in that order,
     * because LogUrlBuilder keeps insertion order. The returned Call lets the caller cancel the
     * request, and the result arrives through callback.
     */
    public static Call getGeneralFileUploadToken(String ccToken, String module, LogJsonCallBack callback) {
        String url = LogFileUploadUtil.getTokenUrl();

        String tokenUrl = new LogUrlBuilder()
                .addParams("cc_token", ccToken)
                .addParams("type", String.valueOf(1))
                .addParams("module", module).build(url);
        return LogHttpUtils.get().get(tokenUrl, callback);
    }

    //回调
    private LogFileUploadUtil.UploadFileProgressCallback mUploadFileProgressCallback;

    //数据源
    private String mFilePath;

    //request
    private Call mRequestFileTokenCall;
    private Call mUploadFileCall;

    /**
     * Does nothing once the task is canceled or finished. Otherwise it cancels any held call and
     * drops the progress callback so no further progress is forwarded. A failed task can still be
     * moved to canceled.
     */
    public void cancelTask() {
        if (mStatus == STATUS_CANCELED || mStatus == STATUS_FINISHED)
            return;

        if (mRequestFileTokenCall != null) {
            mRequestFileTokenCall.cancel();
            mRequestFileTokenCall = null;
        }

        if (mUploadFileCall != null) {
            mUploadFileCall.cancel();
            mUploadFileCall = null;
        }

        mUploadFileProgressCallback = null;

        setStatus(STATUS_CANCELED);
    }

    /**
     * True only while mStatus is TASK_START or UPLOAD_FILE. A task whose file check failed in
     * startUploadLogFiles stays NOT_START and so reports false.
     */
    public boolean isTaskRunning() {
        return mStatus != STATUS_CANCELED && mStatus != STATUS_FINISHED && mStatus != STATUS_FAILED && mStatus != STATUS_NOT_START;
    }

    /**
     * The callback is read on every progress event, so it may be set before or during an upload;
     * cancelTask clears it.
     */
    public void setUploadFileProgressCallback(LogFileUploadUtil.UploadFileProgressCallback mUploadFileProgressCallback) {
        this.mUploadFileProgressCallback = mUploadFileProgressCallback;
    }

    /**
     * 上传文件
     */
    private void uploadFile(String uploadToken, Map<String, String> fields, final LogFileUploadUtil.UploadFileCallback uploadFileCallback) {
        // A missing file is reported as ERROR_OTHER without changing mStatus. On success the url
        // field of the JSON response is reported, which optString gives as an empty string when
        // absent.
        File uploadFile = new File(mFilePath);
        if (!uploadFile.exists()) {
            uploadFileCallback.onUploadFail(ERROR_OTHER);
            return;
        }

        LogJsonCallBack fileRequestCallback = new LogJsonCallBack() {
            @Override
            public void onError(Exception e, int statusCode) {
                setStatus(STATUS_FAILED);
                uploadFileCallback.onUploadFail(ERROR_UPLOAD_FILE);
            }

            @Override
            public void onResponse(JSONObject resp, int statusCode) {
                String url = resp.optString("url");
                CLog.d(TAG, "url=" + url + ",statusCode=" + statusCode);
                setStatus(STATUS_FINISHED);
                uploadFileCallback.onUploadSuccess(url);
            }

            @Override
            public void inProgress(float progress, float speed, long total, int id) {
                super.inProgress(progress, speed, total, id);
                CLog.d(TAG, "progress=" + progress + ",speed=" + speed);

                if (mUploadFileProgressCallback != null) {
                    // The float progress is truncated, so 42.9 is reported as 42.
                    mUploadFileProgressCallback.onProgress((int)progress);
                }
            }
        };
        // The Call is stored so cancelTask can cancel this upload.
        mUploadFileCall = LogHttpUtils.get().uploadFile(uploadToken, uploadFile, fields, fileRequestCallback);
    }

    private void setStatus(int status) {
        mStatus = status;
    }

    /**
     * 开启文件上传任务
     */
    public void startUploadLogFiles(String filePath, String[] uploadUrls, LogFileUploadUtil.UploadFileCallback uploadFileCallback) {
        CLog.i(TAG, "startUploadLogFiles %s", filePath);

        // Clears call references left from an earlier run, so cancelTask acts only on calls
        // started by this run of a reused task.
        mRequestFileTokenCall = mUploadFileCall = null;
        setStatus(STATUS_NOT_START);

        //1.判断文件是否存在
        if (!LogFileUploadUtil.fileIsExists(filePath)) {
            // Fails before mFilePath is set, and mStatus is left at NOT_START.
            uploadFileCallback.onUploadFail(ERROR_OTHER);
            return;
        }

        mFilePath = filePath;

        // Status passes through TASK_START straight to UPLOAD_FILE with no step between them.
        setStatus(STATUS_TASK_START);
        // 直接上传
        setStatus(STATUS_UPLOAD_FILE);
        // uploadUrls must hold at least two entries: index 0 is read when the request is sent, and
        // index 1 only when a 200 response arrives.
        uploadLogFiles(uploadUrls, uploadFileCallback);
    }

    /**
     * 上传文件
     * @param uploadUrls [0] 为上传地址, [1] 为上传成功后回调的地址
     * @param uploadFileCallback
     */
    private void uploadLogFiles(String[] uploadUrls, final LogFileUploadUtil.UploadFileCallback uploadFileCallback) {
        CLog.i(TAG, "uploadLogFiles");

        // Re-checks the stored path; a missing file fails with ERROR_OTHER while mStatus stays
        // UPLOAD_FILE.
        File uploadFile = new File(mFilePath);
        if (!uploadFile.exists()) {
            uploadFileCallback.onUploadFail(ERROR_OTHER);
            return;
        }

        Map<String, String> fields = new HashMap<>();
        // Passed to uploadFile as an extra field. x-amz-acl is the S3 canned-ACL name, and
        // public-read asks for a publicly readable object.
        fields.put("x-amz-acl", "public-read");

        LogJsonCallBack fileRequestCallback = new LogJsonCallBack() {
            @Override
            public void onError(Exception e, int statusCode) {
                // Only the exception's cause is logged, or "null" when it has none; the failure
                // itself is reported as ERROR_UPLOAD_FILE.
                CLog.e(TAG, "onError statusCode:" + statusCode + ", err:" + (e.getCause()!=null?e.getCause().toString():"null"), false);
                setStatus(STATUS_FAILED);
                uploadFileCallback.onUploadFail(ERROR_UPLOAD_FILE);
            }

            @Override
            public void onResponse(JSONObject resp, int statusCode) {
                CLog.d(TAG, "onResponse statusCode:" + statusCode + ", resp:" + resp);

                // Only exactly 200 counts as success; any other code reaching onResponse, such as
                // 201 or 403, fails with ERROR_UPLOAD_FILE_FROM_SERVER. Success reports
                // uploadUrls[1], not anything from the response body.
                if (statusCode == 200) {
                    setStatus(STATUS_FINISHED);
                    uploadFileCallback.onUploadSuccess(uploadUrls[1]);
                } else {
                    setStatus(STATUS_FAILED);
                    uploadFileCallback.onUploadFail(ERROR_UPLOAD_FILE_FROM_SERVER);
                }
            }
        };

        // The Call is kept so cancelTask can cancel the upload.
        mUploadFileCall = LogHttpUtils.get().uploadFile(uploadUrls[0], uploadFile, fields, fileRequestCallback);
    }
}
