/*
 * Holds the settings for an H5 payment page: a URL, load flags, a load timeout in milliseconds,
 * and two string maps, one of extra request values and one of values meant for the URL. A caller
 * fills an H5PayParams.Builder through chained setters, then calls build to copy those values into
 * the final fields. The object is passed around as a Parcelable: writeToParcel and the Parcel
 * constructor walk the fields in one fixed order. toRequestParams turns part of the settings into
 * a flat string map for the request.
 */
package com.netease.ntunisdk.paylib.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * H5支付参数类，用于配置H5支付所需的各项参数
 */
public class H5PayParams extends PaymentRequest.Params {
    private final String url;
    private final boolean preload;
    private final long loadTimeout;
    private final boolean doLoadFailCb;
    private final boolean hardwareAccelerationEnabled;
    private final Map<String, String> extraParams;
    private final Map<String, String> urlCustomParams;

    /**
     * H5支付参数构造器，使用Builder模式构建参数对象
     */
    public static class Builder {
        // 必填参数：H5页面URL
        private final String url;

        // 可选参数，设置默认值
        private boolean preload = false;
        /**
         * Unless a setter changes them, preload and doLoadFailCb are off, the load timeout is 5000
         * ms and hardware acceleration is on.
         */
        private boolean doLoadFailCb = false;
        private long loadTimeout = 5000;
        private boolean hardwareAccelerationEnabled = true;
        /**
         * Both maps start empty, so build never hands a null map to the instance, and
         * writeToParcel can call size on them directly.
         */
        private final Map<String, String> extraParams = new HashMap<>();
        private final Map<String, String> urlCustomParams = new HashMap<>();

        /**
         * 构造器
         *
         * @param url H5页面的URL地址，必填参数
         */
        public Builder(String url) {
            // The URL is not checked here; a null URL is stored as is and goes through the parcel
            // as a null string.
            this.url = url;
        }

        /**
         * 设置是否预加载H5页面
         *
         * @param preload 是否预加载
         * @return 构造器实例，用于链式调用
         */
        public Builder setPreload(boolean preload) {
            this.preload = preload;
            return this;
        }

        public Builder setDoLoadFailCb(boolean doLoadFailCb) {
            this.doLoadFailCb = doLoadFailCb;
            return this;
        }

        /**
         * 设置H5页面加载超时时间
         *
         * @param loadTimeout 加载超时时间（毫秒）
         * @return 构造器实例，用于链式调用
         */
        public Builder setLoadTimeout(long loadTimeout) {
            this.loadTimeout = loadTimeout;
            return this;
        }

        /**
         * 设置是否启用硬件加速
         *
         * @param hardwareAccelerationEnabled 是否启用硬件加速
         * @return 构造器实例，用于链式调用
         */
        public Builder setHardwareAccelerationEnabled(boolean hardwareAccelerationEnabled) {
            this.hardwareAccelerationEnabled = hardwareAccelerationEnabled;
            return this;
        }

        /**
         * 添加额外参数
         *
         * @param key   参数键
         * @param value 参数值
         * @return 构造器实例，用于链式调用
         */
        public Builder addExtraParam(String key, String value) {
            // Putting an existing key replaces its earlier value, so the last call wins.
            this.extraParams.put(key, value);
            return this;
        }

        /**
         * 添加多个额外参数
         *
         * @param params 额外参数Map
         * @return 构造器实例，用于链式调用
         */
        public Builder addExtraParams(Map<String, String> params) {
            // A null map is skipped, so callers can pass an optional map without checking it; keys
            // already present are overwritten by the new entries.
            if (params != null) {
                this.extraParams.putAll(params);
            }
            return this;
        }

        /**
         * 添加拼接到url后的自定义参数
         *
         * @param key   参数键
         * @param value 参数值
         * @return 构造器实例，用于链式调用
         */
        public Builder addUrlCustomParam(String key, String value) {
            // This map is separate from extraParams, and the same last-write-wins rule applies.
            urlCustomParams.put(key, value);
            return this;
        }

        /**
         * 添加多个拼接到url后的自定义参数
         *
         * @param Params 自定义参数map
         * @return 构造器实例，用于链式调用
         */
        public Builder addUrlCustomParams(Map<String, String> Params) {
            if (Params != null) {
                urlCustomParams.putAll(Params);
            }
            return this;
        }

        /**
         * 构建H5PayParams实例
         *
         * @return 构建的H5PayParams对象
         */
        public H5PayParams build() {
            return new H5PayParams(this);
        }
    }

    /**
     * 私有构造函数，通过Builder构建实例
     *
     * @param builder 构建器实例
     */
    private H5PayParams(Builder builder) {
        this.url = builder.url;
        this.preload = builder.preload;
        this.loadTimeout = builder.loadTimeout;
        this.doLoadFailCb = builder.doLoadFailCb;
        this.hardwareAccelerationEnabled = builder.hardwareAccelerationEnabled;
        this.extraParams = builder.extraParams;
        this.urlCustomParams = builder.urlCustomParams;
    }

    /**
     * 从Parcel中创建对象
     *
     * @param in Parcel实例
     */
    protected H5PayParams(Parcel in) {
        // Fields must be read in exactly the order writeToParcel writes them: url, preload,
        // loadTimeout, doLoadFailCb, hardwareAccelerationEnabled, then extraParams and
        // urlCustomParams. A change on one side must be mirrored on the other.
        url = in.readString();
        // Booleans travel as ints: 1 reads as true and any other value as false, matching the 1/0
        // that writeToParcel writes.
        preload = in.readInt() == 1;
        loadTimeout = in.readLong();
        doLoadFailCb = in.readInt() == 1;
        hardwareAccelerationEnabled = in.readInt() == 1;

        // 反序列化extraParams
        extraParams = new HashMap<>();
        // Each map is stored as a count followed by that many key/value string pairs, so a map
        // holding only a=1 reads as the int 1, then "a", then "1".
        int extraParamsSize = in.readInt();
        for (int i = 0; i < extraParamsSize; i++) {
            extraParams.put(in.readString(), in.readString());
        }

        // 反序列化urlCustomParams
        urlCustomParams = new HashMap<>();
        int customParamsSize = in.readInt();
        for (int i = 0; i < customParamsSize; i++) {
            urlCustomParams.put(in.readString(), in.readString());
        }
    }

    /**
     * 将对象写入Parcel
     *
     * @param dest  目标Parcel
     * @param flags 标志位
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeInt(preload ? 1 : 0);
        dest.writeLong(loadTimeout);
        dest.writeInt(doLoadFailCb ? 1 : 0);
        dest.writeInt(hardwareAccelerationEnabled ? 1 : 0);

        // 序列化extraParams
        dest.writeInt(extraParams.size());
        // The size goes first so the reader knows how many pairs follow; HashMap iteration order
        // does not matter because the reader rebuilds entries by key.
        for (Map.Entry<String, String> entry : extraParams.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }

        // 序列化urlCustomParams
        dest.writeInt(urlCustomParams.size());
        for (Map.Entry<String, String> entry : urlCustomParams.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    /**
     * 转换为请求参数
     *
     * @return 请求参数Map
     */
    @Override
    public Map<String, String> toRequestParams() {
        // Builds a new map on every call; booleans become "1" or "0" and the timeout becomes its
        // decimal text, so the default gives loadTimeout="5000".
        Map<String, String> map = new HashMap<>();
        map.put("url", url);
        map.put("preload", preload ? "1" : "0");
        map.put("loadTimeout", String.valueOf(loadTimeout));
        map.put("doLoadFailCb", doLoadFailCb ? "1" : "0");
        // Extra params are added last, so an extra key such as "url" or "preload" replaces the
        // fixed value put above.
        if (extraParams != null && !extraParams.isEmpty()) {
            map.putAll(extraParams);
        }
        return map;
    }

    public String getUrl() {
        return url;
    }

    /**
     * 获取是否预加载H5页面
     *
     * @return 是否预加载
     */
    public boolean isPreload() {
        return preload;
    }

    /**
     * 获取H5页面加载超时时间
     *
     * @return 加载超时时间（毫秒）
     */
    public long getLoadTimeout() {
        return loadTimeout;
    }

    public boolean isDoLoadFailCb() {
        return doLoadFailCb;
    }

    /**
     * 获取是否启用硬件加速
     *
     * @return 是否启用硬件加速
     */
    public boolean isHardwareAccelerationEnabled() {
        return hardwareAccelerationEnabled;
    }

    /**
     * 获取额外参数的副本
     *
     * @return 额外参数Map的副本
     */
    public Map<String, String> getExtraParams() {
        // Returns a new HashMap, so changes made by the caller do not reach this object's own map.
        return new HashMap<>(extraParams);
    }

    /**
     * 获取指定键的额外参数值
     * @param key 参数键
     * @return 参数值，如果不存在则返回null
     */
    public String getExtraParam(String key) {
        return extraParams.get(key);
    }

    /**
     * 获取拼接到URL的自定义参数副本
     *
     * @return 自定义参数Map的副本
     */
    public Map<String, String> getUrlCustomParams() {
        return new HashMap<>(urlCustomParams);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Android uses this CREATOR to rebuild instances from a parcel; it delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<H5PayParams> CREATOR = new Parcelable.Creator<H5PayParams>() {
        @Override
        public H5PayParams createFromParcel(Parcel in) {
            return new H5PayParams(in);
        }

        @Override
        public H5PayParams[] newArray(int size) {
            return new H5PayParams[size];
        }
    };
}
