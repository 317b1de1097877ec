/*
 * Caches a device identifier in a public static field and persists it in device_id.info inside the
 * app-private uf_data directory. getDeviceId answers from the cache, then from the file;
 * writeDeviceId updates both.
 */
package com.netease.ntunisdk.unifix_hotfix_library.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public final class DeviceIdUtil {

    private static final String TAG = "DeviceIdUtil";
    private static final String DEVICE_ID_FILE_NAME = "device_id.info";

    public static String deviceId;

    /**
     * 获取设备ID
     */
    public static String getDeviceId(Context context) {
        try {
            // A cached value skips all file access for the rest of the process.
            if (deviceId != null) {
                return deviceId;
            }

            // 查找文件
            File deviceInfoFile = new File(context.getDir("uf_data", Context.MODE_PRIVATE), DEVICE_ID_FILE_NAME);
            if (deviceInfoFile.exists()) {
                String filePath = deviceInfoFile.getAbsolutePath();
                String deviceId = DataInfoUtil.readString(filePath);
                LogUtil.d(TAG, "getDeviceId -> deviceId: " + deviceId);
                // 内容为空
                if (TextUtils.isEmpty(deviceId)) {
                    // Empty file content gives null without caching, so the next call reads the
                    // file again.
                    return null;
                }
                // 获取成功，不再处理
                DeviceIdUtil.deviceId = deviceId;
                return deviceId;
            }
        } catch (Exception ignored) {}

        return null;
    }

    /**
     * 写入设备id
     */
    private static void writeDeviceId(Context context, String deviceId) {
        try {
            // 错误数据，不再处理
            if (TextUtils.isEmpty(deviceId)) {
                return;
            }

            // 记录更新
            DeviceIdUtil.deviceId = deviceId;

            // 生成文件
            File deviceInfoFile = new File(context.getDir("uf_data", Context.MODE_PRIVATE), DEVICE_ID_FILE_NAME);
            String filePath = deviceInfoFile.getAbsolutePath();

            // The cache was set before the write, so the id holds for this process even if writing
            // fails; the write result is only logged.
            LogUtil.d(TAG, "writeDeviceId: " + DataInfoUtil.writeString(filePath, deviceId));

        } catch (Exception ignored) {}
    }

}
