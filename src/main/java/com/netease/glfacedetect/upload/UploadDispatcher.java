/*
 * Receives the NOS library's callbacks for one transfer and passes each one on to every listener
 * still attached, so several requests for the same file can share one transfer. Listeners are held
 * through SoftReferences, and one whose reference has been cleared is skipped. On success, failure
 * or cancel it removes its request ids from the manager's requestMap and its entry from taskMap.
 * Progress and upload-context events leave that state alone.
 */
package com.netease.glfacedetect.upload;

import android.content.Context;

import com.netease.cloud.nos.android.core.CallRet;
import com.netease.cloud.nos.android.core.Callback;
import com.netease.cloud.nos.android.utils.Util;

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Vector;

class UploadDispatcher implements Callback {
    final FileUploadManager manager;
    private Context context;
    private String filePath;
    private UploadInfo info;
    /**
     * Vectors, so each single add, remove or get is synchronized; the index loops below read the
     * size and the elements in separate calls.
     */
    private List listeners;
    private List requestIds;

    /**
     * filePath holds the public URL that FileUploadManager built from the token, and it is this
     * value that onSuccess passes to listeners.
     */
    public UploadDispatcher(FileUploadManager manager, Context context, String filePath, UploadInfo info, UploadListener listener) {
        this.manager = manager;
        this.listeners = new Vector(1);
        this.requestIds = new Vector(1);
        this.context = context;
        this.filePath = filePath;
        this.info = info;
        this.addListener(listener);
    }

    private void onFinished() {
        this.cleanup();
    }

    /**
     * Finds the taskMap entry through the UploadInfo, so cleanup relies on UploadInfo's value
     * equality.
     */
    private void cleanup() {
        for (Integer requestId : (List<Integer>) this.requestIds) {
            this.manager.requestMap.remove(requestId);
        }

        this.manager.taskMap.remove(this.info);
    }

    public void addRequestId(int requestId) {
        this.requestIds.add(requestId);
    }

    public void addListener(UploadListener listener) {
        this.listeners.add(new SoftReference(listener));
    }

    public boolean hasListeners() {
        return this.listeners.size() > 0;
    }

    /**
     * Compares the referenced listener by identity, and steps the index back after a removal so
     * the element that slid into that slot is also checked. A null argument also removes every
     * reference that has been cleared.
     */
    public void removeListener(UploadListener listener) {
        for (int i = 0; i < this.listeners.size(); ++i) {
            if (((SoftReference) this.listeners.get(i)).get() == listener) {
                this.listeners.remove(i);
                --i;
            }
        }

    }

    @Override
    public void onCanceled(CallRet callRet) {
        for (int i = 0; i < this.listeners.size(); ++i) {
            UploadListener listener = (UploadListener) ((SoftReference) this.listeners.get(i)).get();
            if (listener != null) {
                listener.onCanceled();
            }
        }

        this.onFinished();
    }

    @Override
    public void onFailure(CallRet callRet) {
        // A 403 reply calls the manager's resetToken before any listener is notified.
        if (callRet != null && callRet.getHttpCode() == 403) {
            this.manager.resetToken();
        }

        for (int i = 0; i < this.listeners.size(); ++i) {
            UploadListener listener = (UploadListener) ((SoftReference) this.listeners.get(i)).get();
            if (listener != null) {
                // With no CallRet, listeners get code 400 and a fixed message.
                int code = callRet != null ? callRet.getHttpCode() : 400;
                String response = callRet != null ? callRet.getResponse() : "nos上传失败，未知原因";
                listener.onFailure(code, response);
            }
        }

        this.onFinished();
    }

    @Override
    public void onProcess(Object o, long currentSize, long totalSize) {
        for (int i = 0; i < this.listeners.size(); ++i) {
            UploadListener listener = (UploadListener) ((SoftReference) this.listeners.get(i)).get();
            if (listener != null) {
                listener.onProgress(currentSize, totalSize);
            }
        }
    }

    @Override
    public void onSuccess(CallRet callRet) {
        // Uses the file parameter as the key for Util.setData only when it is a String.
        if (callRet.getFileParam() instanceof String) {
            Util.setData(this.context, (String) callRet.getFileParam(), "");
        }

        for (int i = 0; i < this.listeners.size(); ++i) {
            UploadListener listener = (UploadListener) ((SoftReference) this.listeners.get(i)).get();
            if (listener != null) {
                listener.onSuccess(this.filePath);
            }
        }

        this.onFinished();
    }

    @Override
    public void onUploadContextCreate(Object o, String context, String key) {
        // Saves the library's key with Util.setData under the file object's string form before
        // telling listeners that a context was created.
        Util.setData(this.context, o.toString(), key);

        for (int i = 0; i < this.listeners.size(); ++i) {
            UploadListener listener = (UploadListener) ((SoftReference) this.listeners.get(i)).get();
            if (listener != null) {
                listener.onContextCreated();
            }
        }
    }
}
