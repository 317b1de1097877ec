/*
 * Lazily creates one background HandlerThread shared by all callers, using double-checked locking
 * on a volatile field. The thread is started before it is published, so no caller ever receives an
 * unstarted thread, and nothing here quits it.
 */
package com.netease.ntunisdk;

import android.os.HandlerThread;

public class SharedHandlerThreadUtil {

    private static final String TAG = "HandlerThreadUtil";

    private static volatile HandlerThread handlerThread;

    private SharedHandlerThreadUtil() {}

    // 单例模式启动子线程
    public static HandlerThread getHandlerThread() {
        if (handlerThread == null) {
            synchronized (SharedHandlerThreadUtil.class) {
                if (handlerThread == null) {
                    HandlerThread thread = new HandlerThread(TAG);
                    thread.start();
                    handlerThread = thread;
                }
            }
        }
        return handlerThread;
    }

}
