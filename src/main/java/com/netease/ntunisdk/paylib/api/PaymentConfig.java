/*
 * Holds the shared services a payment flow uses, namely an HTTP client, a logger and a tracker,
 * plus a debug flag. The Builder supplies a default implementation of each service and leaves
 * debug off; build then creates the config. During construction, the config turns on the logger's
 * debug output if any of three sources asks for it: the builder flag, a marker file on external
 * storage, or a static isDebug field read by reflection from another SDK class.
 */
package com.netease.ntunisdk.paylib.api;

import android.os.Environment;
import android.util.Log;

import com.netease.ntunisdk.paylib.log.DefaultLogger;
import com.netease.ntunisdk.paylib.log.PaymentLogger;
import com.netease.ntunisdk.paylib.net.DefaultHttpClient;
import com.netease.ntunisdk.paylib.net.PaymentHttpClient;
import com.netease.ntunisdk.paylib.track.DefaultPaymentTracker;
import com.netease.ntunisdk.paylib.track.PaymentTracker;

import java.io.File;
import java.lang.reflect.Field;

/**
 * 支付模块的全局配置类，包含httpClient、logger、isDebug、tracker等。
 */
public class PaymentConfig {
    /**
     * 用于支付的http客户端，可以传入
     */
    private final PaymentHttpClient httpClient;

    /**
     * 是否为debug模式，会向logger输出debug级别的日志。
     */
    private final boolean isDebugMode;

    private static final String TAG = "PaymentConfig";

    /**
     * 用于支付打印日志的工具类，可以传入。
     */
    private final PaymentLogger logger;

    /**
     * 用于支付的tracker打点上报，可以传入。
     */
    private final PaymentTracker tracker;

    /**
     * Builder
     */
    public static class Builder {
        /**
         * The defaults are created together with the Builder; calling a setter replaces the
         * default for that service.
         */
        private PaymentHttpClient httpClient = new DefaultHttpClient();
        private PaymentLogger logger = new DefaultLogger();
        private PaymentTracker tracker = new DefaultPaymentTracker();
        private boolean isDebugMode = false;

        public Builder httpClient(PaymentHttpClient httpClient) {
            this.httpClient = httpClient;
            return this;
        }

        public Builder logger(PaymentLogger logger) {
            this.logger = logger;
            return this;
        }

        public Builder debug(boolean isDebug) {
            this.isDebugMode = isDebug;
            return this;
        }

        public Builder tracker(PaymentTracker tracker) {
            this.tracker = tracker;
            return this;
        }

        public PaymentConfig build() {
            return new PaymentConfig(this);
        }
    }

    /**
     * @param builder 构建者
     */
    private PaymentConfig(Builder builder) {
        this.httpClient = builder.httpClient;
        this.logger = builder.logger;
        tracker = builder.tracker;
        // isDebugMode keeps only the builder value, while the logger switch below also ORs in the
        // file check and the reflection check. For example, debug(false) with the marker file
        // present leaves isDebugMode() false but puts the logger in debug mode.
        this.isDebugMode = builder.isDebugMode;
        // 控制debug/info日志的输出
        this.logger.setDebug(isDebugMode || checkDebugFromFile() || getUniSdkDebugValue());
    }

    /**
     * 检查调试开关文件是否存在，用于控制日志输出
     *
     * @return 返回调试开关文件是否存在
     * @noinspection ReassignedVariable
     */
    private static boolean checkDebugFromFile() {
        // Any exception is swallowed and leaves the result false, so this check can only switch
        // debugging on.
        Boolean debugMode = false;
        try {
            // The marker is looked for only when external storage is mounted, and only the file's
            // existence counts; its content is never read.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // /sdcard/.data/ntUniSDK/base/debug_log
                String debugSwitchFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                        + ".data" + File.separator
                        + "ntUniSDK" + File.separator
                        + "base" + File.separator
                        + "debug_log";
                File debugSwitchFile = new File(debugSwitchFilePath);
                if (debugSwitchFile.exists()) {
                    debugMode = true;
                }
            }
        } catch (Exception e) {
        }
        return debugMode;
    }

    /**
     * 获取 UniSdkUtils 类中的 isDebug 字段的值
     *
     * @return isDebug 的值，如果获取失败则返回 false
     */
    public static boolean getUniSdkDebugValue() {
        // Reflection reads the flag without a compile-time dependency on that class. If the class
        // or field is missing, or the value cannot be read, the error is logged and false is
        // returned. A null field value fails when unboxed, and the final catch turns that into
        // false as well.
        try {
            // 获取 UniSdkUtils 类
            Class<?> uniSdkUtilsClass = Class.forName("com.netease.ntunisdk.base.UniSdkUtils");

            // 获取 isDebug 字段
            Field isDebugField = uniSdkUtilsClass.getDeclaredField("isDebug");

            // 设置字段可访问，即使是私有字段
            isDebugField.setAccessible(true);

            // 静态字段可以传递 null 作为实例参数
            return (Boolean) isDebugField.get(null);

        } catch (ClassNotFoundException e) {
            Log.e(TAG, "UniSdkUtils类未找到", e);
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "isDebug字段未找到", e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "无法访问isDebug字段", e);
        } catch (Exception e) {
            Log.e(TAG, "获取isDebug值时发生异常", e);
        }
        return false;
    }

    public PaymentHttpClient getHttpClient() {
        return httpClient;
    }

    public PaymentLogger getLogger() {
        return logger;
    }

    /**
     * This reports the builder flag only, not whether the logger ended up in debug mode.
     */
    public boolean isDebugMode() {
        return isDebugMode;
    }

    public PaymentTracker getTracker() {
        return tracker;
    }
}
