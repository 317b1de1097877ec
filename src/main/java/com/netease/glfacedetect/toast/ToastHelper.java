/*
 * On API levels 24 and 25 only, reaches by reflection into a Toast's private TN object and that
 * object's Handler. It sets the Handler's callback to a ToastHandlerCallback, so errors raised
 * while that handler processes messages are logged rather than thrown. CustomToast calls it once
 * for each toast it builds.
 */
package com.netease.glfacedetect.toast;

import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import com.netease.glfacedetect.video.utils.DLog;

import java.lang.reflect.Field;

public class ToastHelper {

    public static void applyCallbackHook(Toast toast) {
        if (isAffectedSdk()) {
            // Any reflection failure, such as a private field that is absent on a device, is
            // caught and logged. The toast is then left unhooked but can still be shown.
            try {
                Field field = Toast.class.getDeclaredField("mTN");
                field.setAccessible(true);
                Object tn = field.get(toast);
                if (tn != null) {
                    Class TNClass = Class.forName("android.widget.Toast$TN");
                    Field handlerField = TNClass.getDeclaredField("mHandler");
                    handlerField.setAccessible(true);
                    Object handler = handlerField.get(tn);
                    if (handler != null) {
                        Field callbackField = Handler.class.getDeclaredField("mCallback");
                        callbackField.setAccessible(true);
                        // Replaces any callback the handler already had.
                        callbackField.set(handler, new ToastHandlerCallback((Handler) handler));
                    }
                }
            } catch (Throwable e) {
                DLog.e("c", "handleMessage", e);
            }
        }
    }

    public static boolean isAffectedSdk() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1 || Build.VERSION.SDK_INT == Build.VERSION_CODES.N;
    }
}
