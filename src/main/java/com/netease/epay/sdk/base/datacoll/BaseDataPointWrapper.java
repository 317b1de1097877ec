/*
 * Builds DataPoint event records through a fluent builder: each setter writes one field of the
 * wrapped DataPoint and returns the builder, and build returns that same object. A static map of
 * app and device constants is filled by initFixedParams. Every wrapper then assigns this map by
 * reference as its point's constants, so each point shares one map and sees keys added to it
 * later.
 */
package com.netease.epay.sdk.base.datacoll;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.netease.epay.brick.guard.ApkUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class BaseDataPointWrapper {
    protected DataPoint dataPoint;
    // 所有DC包含的固定字段
    protected static final HashMap<String, String> FIXED_PARAM = new HashMap<String, String>(32);

    protected static void initFixedParams(Context c, String heartBeatKey) {
        // This size check is the only guard against refilling. A full run stores 12 keys, or 15
        // with display metrics, so later calls skip it and keep the first heartBeatKey and session
        // UUID.
        if (FIXED_PARAM.size() < 10) {
            DisplayMetrics dm = c.getResources().getDisplayMetrics();
            // 发送的dc类型
            FIXED_PARAM.put("dataType", "e");
            FIXED_PARAM.put("sdkType", "Android");

            // 项目唯一标识
            FIXED_PARAM.put("appKey", heartBeatKey);

            // 唯一标记一次SDK请求
            FIXED_PARAM.put("sessionUuid", UUID.randomUUID().toString());

            FIXED_PARAM.put("appVersion", ApkUtil.getAppVersionName(c));
            FIXED_PARAM.put("appChannel", c.getPackageName());

            FIXED_PARAM.put("devicePlatform", "Android");
            FIXED_PARAM.put("deviceOs", "Android");
            FIXED_PARAM.put("deviceOsVersion", Build.VERSION.RELEASE);
            FIXED_PARAM.put("deviceModel", Build.MODEL);
            FIXED_PARAM.put("deviceManufacturer", Build.MANUFACTURER);
            if (dm != null) {
                // The value stored under deviceResolution is the screen density factor, for
                // example 2.0 or 3.0, not a pixel size.
                FIXED_PARAM.put("deviceResolution", String.valueOf(dm.density));
                FIXED_PARAM.put("screenWidth", String.valueOf(dm.widthPixels));
                FIXED_PARAM.put("screenHeight", String.valueOf(dm.heightPixels));
            }
            FIXED_PARAM.put("localeLanguage", Locale.getDefault().getLanguage());
        }
    }

    @Deprecated
    public BaseDataPointWrapper() {
        dataPoint = new DataPoint();
        dataPoint.constants = FIXED_PARAM;
    }

    public BaseDataPointWrapper eventId(String s) {
        dataPoint.eventId = s;
        return this;
    }

    public BaseDataPointWrapper category(String s) {
        dataPoint.category = s;
        return this;
    }

    public BaseDataPointWrapper label(String s) {
        dataPoint.label = s;
        return this;
    }

    public BaseDataPointWrapper userId(String s) {
        dataPoint.userId = s;
        return this;
    }

    /**
     * A null value removes the key instead of storing null, so passing null clears an earlier
     * value.
     */
    public BaseDataPointWrapper appendAttrs(String key, String value) {
        if (value == null) {
            dataPoint.attributes.remove(key);
            return this;
        }
        dataPoint.attributes.put(key, value);
        return this;
    }

    /**
     * A null map is ignored. Entries overwrite attributes that already use the same key.
     */
    public BaseDataPointWrapper attrs(Map<String, String> attributes) {
        if (attributes != null) {
            dataPoint.attributes.putAll(attributes);
        }
        return this;
    }

    public DataPoint build() {
        return dataPoint;
    }
}
