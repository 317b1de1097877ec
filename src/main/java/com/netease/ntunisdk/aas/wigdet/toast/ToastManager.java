package com.netease.ntunisdk.aas.wigdet.toast;

import android.content.Context;

public class ToastManager {

    /**
     * The queue is static: the first Context builds it, and Contexts passed later are ignored.
     */
    private static ToastQueue queue;

    public ToastManager(Context arg) {
        if (null == queue) {
            queue = new ToastQueue(new SystemToast(arg));
        }
    }


    public void enqueue(ToastContent toast) {
        if (null != queue) {
            queue.enqueue(toast);
            queue.scheduleShow();
        }
    }
}
