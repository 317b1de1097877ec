/*
 * Wraps a Handler's own message handling so that any Throwable it throws is logged instead of
 * propagating.
 */
package com.netease.glfacedetect.toast;

import android.os.Handler;
import android.os.Message;

import com.netease.glfacedetect.video.utils.DLog;

class ToastHandlerCallback implements Handler.Callback {
    private final Handler handler;

    public ToastHandlerCallback(Handler handler) {
        this.handler = handler;
    }

    @Override
    public boolean handleMessage(Message msg) {
        try {
            handler.handleMessage(msg);
        } catch (Throwable throwable) {
            DLog.e("b", "handleMessage", throwable);
        }
        // Returning true tells Handler.dispatchMessage the message is consumed, so the handler's
        // handleMessage is not run a second time after this call.
        return true;
    }
}
