/*
 * Coordinates file uploads to NOS storage in two steps. First, upload checks the file, assigns a
 * request id and asks the token provider for an upload token. The provider's answer reaches
 * UploadTokenCallback, which calls uploadFile to start the transfer through WanAccelerator. Each
 * started transfer is recorded in requestMap by request id and in taskMap by its UploadInfo, and
 * UploadDispatcher removes those entries when the transfer ends. cancel detaches one listener and
 * stops the transfer only when no listeners remain.
 */
package com.netease.glfacedetect.upload;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.netease.cc.common.log.CLog;
import com.netease.cloud.nos.android.core.AcceleratorConf;
import com.netease.cloud.nos.android.core.UploadTaskExecutor;
import com.netease.cloud.nos.android.core.WanAccelerator;
import com.netease.cloud.nos.android.core.WanNOSObject;
import com.netease.cloud.nos.android.utils.LogUtil;
import com.netease.cloud.nos.android.utils.Util;
import com.netease.glfacedetect.upload.nos.NosUploadToken;
import com.netease.glfacedetect.upload.nos.NosUploader;
import com.netease.glfacedetect.utils.GLFaceDetectProfile;

import java.io.File;
import java.io.FileNotFoundException;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class FileUploadManager {

    private static volatile FileUploadManager instance;

    /**
     * Set through setTokenProvider. upload reports a failure while this is null, and buildUrl
     * dereferences it.
     */
    private NosUploader tokenProvider;
    /**
     * Starts at 0, so the first request id is 0, which keeps it apart from the -1 that upload
     * returns on failure.
     */
    private AtomicInteger requestCounter = new AtomicInteger(0);
    /**
     * Maps a request id to its file and listener. It is filled only after a transfer starts, so
     * cancel ignores ids that are still waiting for a token.
     */
    Map<Integer, Pair<UploadInfo, UploadListener>> requestMap = new ConcurrentHashMap<>();
    /**
     * Keyed by UploadInfo, whose equals compares file path and content type. A second started
     * upload of the same path and type replaces the earlier entry.
     */
    Map<UploadInfo, Pair<UploadDispatcher, UploadTaskExecutor>> taskMap = new ConcurrentHashMap<>();
    /**
     * Any non-null value stored for a path makes uploadFile pass a null upload context for that
     * file.
     */
    private Map<String, String> pathCache = new ConcurrentHashMap<>();
    /**
     * Read once when the singleton is built, so a context that GLFaceDetectProfile receives later
     * is not seen here.
     */
    private Context context = GLFaceDetectProfile.getContext();

    public static FileUploadManager getInstance() {
        if (instance == null) {
            synchronized (FileUploadManager.class) {
                if (instance == null) {
                    instance = new FileUploadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Installs the accelerator configuration once, when the singleton is first built and before
     * any upload runs.
     */
    private FileUploadManager() {
        // 为cdnCacheConfig配置默认设置
        AcceleratorConf cdnCacheConfig = new AcceleratorConf();
        // 配置相关参数，例如设置支持网络监测
        cdnCacheConfig.setMonitorThread(true);
        WanAccelerator.setConf(cdnCacheConfig);
    }

    private String buildUrl(NosUploadToken token) {
        return tokenProvider.buildUrl(token);
    }

    /**
     * A null token fails the request with code 400. Otherwise it tells an UploadStartListener the
     * object name, bucket and preview URL, builds the NOS object from the token and the file, and
     * starts the HTTPS put. The request is recorded only if an executor comes back.
     */
    final void uploadFile(int requestId, UploadInfo uploadInfo, NosUploadToken token, UploadListener listener) {
        if (token == null) {
            LogUtil.i("FileUploadManager", "no token");
            if (listener != null) {
                listener.onFailure(400, "获取nos token失败");
            }
        } else {
            if (listener instanceof UploadStartListener) {
                ((UploadStartListener) listener).onUploadStarted(token.getObjectName(), token.getBucket(), token.getPreviewUrl());
            }

            WanNOSObject object = new WanNOSObject();
            object.setNosBucketName(token.getBucket());
            object.setNosObjectName(token.getObjectName());
            object.setUploadToken(token.getToken());
            object.setContentType(uploadInfo.getContentType());
            Map<String, String> userMetadata = new HashMap<>();
            // Asks NOS to store the object with AES256 server-side encryption.
            userMetadata.put("x-nos-server-side-encryption", "AES256");
            object.setUserMetadata(userMetadata);
            // The dispatcher receives the public URL built from the token and passes it to
            // listeners on success.
            UploadDispatcher dispatcher = new UploadDispatcher(this, context, buildUrl(token), uploadInfo, listener);
            String fileParam = uploadInfo.getFilePath();
            File f = new File(fileParam);
            // Fetches any upload context saved for this path with Util.getData; UploadDispatcher
            // writes such data with Util.setData.
            String contextParam = Util.getData(context, fileParam);
            if (pathCache.get(fileParam) != null) {
                contextParam = null;
            }

            UploadTaskExecutor executor = null;
            try {
                // The platform InvalidParameterException reports its own message as 400; the
                // library one leaves executor null, which the check below reports as 400.
                executor = WanAccelerator.putFileByHttps(context, f, fileParam, contextParam, object, dispatcher);
            } catch (InvalidParameterException e) {
                LogUtil.e("FileUploadManager", "uploadFileUnsafe", e);
                if (listener != null) {
                    listener.onFailure(400, "" + e.getMessage());
                }
                return;
            } catch (com.netease.cloud.nos.android.exception.InvalidParameterException e) {
                LogUtil.e("FileUploadManager", "uploadFileUnsafe", e);
            }

            if (executor == null) {
                if (listener != null) {
                    listener.onFailure(400, "nos上传任务启动失败");
                }
                return;
            }

            // Entries are added only after the transfer has started, so a failed start leaves
            // nothing in either map.
            requestMap.put(requestId, new Pair<UploadInfo, UploadListener>(uploadInfo, listener));
            taskMap.put(uploadInfo, new Pair<UploadDispatcher, UploadTaskExecutor>(dispatcher, executor));
            dispatcher.addRequestId(requestId);
        }
    }

    /**
     * Returns false for a null info or an empty path, and throws FileNotFoundException when the
     * path does not exist. upload turns each of these cases into -1.
     */
    private boolean checkFile(UploadInfo uploadInfo) throws FileNotFoundException {
        if (uploadInfo == null) {
            CLog.i("FaceDetectLog", "FileUploadManager uploadInfo null");
            return false;
        } else if (TextUtils.isEmpty(uploadInfo.getFilePath())) {
            CLog.i("FaceDetectLog", "FileUploadManager file path empty %s", uploadInfo.getFilePath());
            return false;
        } else if (!(new File(uploadInfo.getFilePath())).exists()) {
            CLog.i("FaceDetectLog", "FileUploadManager file not exist");
            throw new FileNotFoundException("uploadInfo.getFilePath()");
        } else {
            return true;
        }
    }

    private int nextRequestId() {
        return requestCounter.getAndIncrement();
    }

    final void resetToken() {

    }

    /**
     * Returns the request id at once; the outcome arrives later through the listener. A null info
     * or a bad file returns -1 without notifying the listener. A missing token provider returns -1
     * and also calls onFailure with 400.
     */
    public int upload(UploadInfo uploadInfo, UploadListener listener) {
        if (uploadInfo == null) {
            CLog.i("FaceDetectLog", "FileUploadManager pUploadInfo null");
            return -1;
        }
        if (tokenProvider == null) {
            if (listener != null) {
                listener.onFailure(400, "获取nos token失败");
            }
            CLog.i("FaceDetectLog", "FileUploadManager securityNosTokenProvider null");
            return -1;
        }

        // The id is taken before the file check, so a rejected request still uses up a number. For
        // example, two calls rejected for missing files followed by a good call give the good call
        // id 2.
        int requestId = nextRequestId();
        try {
            if (!checkFile(uploadInfo)) {
                CLog.i("FaceDetectLog", "FileUploadManager securityNosTokenProvider null");
                return -1;
            }
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            CLog.i("FaceDetectLog", "FileUploadManager exception");
            return -1;
        }
        tokenProvider.upload(uploadInfo, new UploadTokenCallback(this, listener, requestId));
        return requestId;
    }


    /**
     * Unknown or finished ids are ignored. Otherwise the request leaves requestMap, its listener
     * is detached from the shared dispatcher and told onCanceled. The executor is cancelled and
     * the task removed only if that was the last listener.
     */
    public void cancel(int requestId) {
        if (requestMap.get(requestId) == null) {
            return;
        }

        Pair<UploadInfo, UploadListener> pairRL = requestMap.get(requestId);
        UploadInfo uploadInfo = pairRL.first;
        UploadListener listener = pairRL.second;
        requestMap.remove(requestId);
        Pair<UploadDispatcher, com.netease.cloud.nos.android.core.UploadTaskExecutor> pairTE = taskMap.get(uploadInfo);
        UploadDispatcher dispatcher = pairTE.first;
        UploadTaskExecutor executor = pairTE.second;
        dispatcher.removeListener(listener);
        if (listener != null) {
            listener.onCanceled();
        }
        if (!dispatcher.hasListeners()) {
            executor.cancel();
            taskMap.remove(uploadInfo);
        }
    }

    public void setTokenProvider(NosUploader tokenProvider) {
        this.tokenProvider = tokenProvider;
    }
}
