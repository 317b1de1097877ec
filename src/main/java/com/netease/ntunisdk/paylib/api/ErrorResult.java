/*
 * Carries one payment failure: an ErrorCode, a message, an optional detail and a map of extra raw
 * data. Instances come from the Builder or the static factories; when no message is set, the
 * code's default message is used. Instances are also passed as Parcels, writing each raw-data
 * entry as a type tag followed by its value, so only strings, integers, booleans and Parcelables
 * keep their value; any other value, or null, is read back as null.
 */
package com.netease.ntunisdk.paylib.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 支付错误结果类
 * 包含错误码、错误消息和错误详情
 */
public final class ErrorResult implements Parcelable {

    private final ErrorCode errorCode;
    private final String message;
    private final String detail;
    private final Map<String, Object> rawData; // 原始错误数据

    /**
     * 构造函数
     * @param builder 构建器
     */
    public ErrorResult(Builder builder) {
        this.errorCode = builder.errorCode;
        // Example: unknownError("x") sets no message, so getMessage returns the UNKNOWN_ERROR
        // default and getDetail returns "x". A builder made with a null ErrorCode and no message
        // throws NullPointerException here.
        this.message = builder.message != null ? builder.message : builder.errorCode.getDefaultMessage();
        this.detail = builder.detail;
        // Copies the builder's map, so later addRawData calls on the same builder
        // do not appear in results already built.
        this.rawData = Collections.unmodifiableMap(new HashMap<>(builder.rawData));
    }

    // ==================== 访问器方法 ====================

    /**
     * 获取错误码
     * @return 错误码数字
     */
    public int getCode() {
        // Exposes only the number; the ErrorCode object itself stays private.
        return errorCode.getCode();
    }

    /**
     * 获取错误消息
     * @return 错误消息
     */
    public String getMessage() {
        return message;
    }

    /**
     * 获取错误详情
     * @return 错误详情
     */
    public String getDetail() {
        return detail;
    }

    /**
     * 获取原始错误数据
     * @return 原始错误数据
     */
    public Map<String, Object> getRawData() {
        return rawData;
    }

    // ==================== 预定义错误创建方法 ====================

    /**
     * 创建网络错误
     * @param detail 错误详情
     * @return ErrorResult实例
     */
    public static ErrorResult networkError(String detail) {
        // Each factory below sets only the detail, so the message falls back to the code's
        // default.
        return new Builder(ErrorCode.NETWORK_UNAVAILABLE)
                .detail(detail)
                .build();
    }

    public static ErrorResult h5LoadFailError(String detail) {
        return new Builder(ErrorCode.H5_LOAD_FAILED)
                .detail(detail)
                .build();
    }

    /**
     * 创建未知错误
     * @param detail 错误详情
     * @return ErrorResult实例
     */
    public static ErrorResult unknownError(String detail) {
        return new Builder(ErrorCode.UNKNOWN_ERROR)
                .detail(detail)
                .build();
    }

    /**
     * 创建请求参数为空错误
     * @param detail 错误详情
     * @return ErrorResult实例
     */
    public static ErrorResult requestParamsIsNull(String detail) {
        return new Builder(ErrorCode.REQUEST_PARAMS_ISNULL)
                .detail(detail)
                .build();
    }

    /**
     * 创建用户取消支付错误
     * @return ErrorResult实例
     */
    public static ErrorResult userCanceled() {
        // No detail is set, so getDetail returns null for a cancellation.
        return new Builder(ErrorCode.USER_CANCELED)
                .build();
    }

    // ==================== 构建器类 ====================

    /**
     * ErrorResult构建器
     * 用于创建ErrorResult实例
     */
    public static class Builder {
        /**
         * The error code is fixed when the builder is created; message and detail may be set any
         * number of times, and the last value wins.
         */
        private final ErrorCode errorCode;
        private String message;
        private String detail;
        private final Map<String, Object> rawData = new java.util.HashMap<>();

        /**
         * 构造函数
         * @param errorCode 错误码（ErrorCode对象）
         */
        public Builder(ErrorCode errorCode) {
            this.errorCode = errorCode;
        }

        /**
         * 添加错误消息
         * @param message 错误消息
         * @return 构建器实例
         */
        public Builder message(String message) {
            this.message = message;
            return this;
        }

        /**
         * 添加错误详情
         * @param detail 错误详情
         * @return 构建器实例
         */
        public Builder detail(String detail) {
            this.detail = detail;
            return this;
        }

        /**
         * 添加原始错误数据
         * @param key 数据键
         * @param value 数据值
         * @return 构建器实例
         */
        public Builder addRawData(String key, Object value) {
            // A repeated key replaces the earlier value in the builder's map.
            this.rawData.put(key, value);
            return this;
        }

        /**
         * 构建ErrorResult实例
         * @return ErrorResult实例
         */
        public ErrorResult build() {
            return new ErrorResult(this);
        }
    }

    // ==================== Parcelable 实现 ====================

    protected ErrorResult(Parcel in) {
        // Fields are read in the order writeToParcel writes them: code, message, detail, then the
        // raw-data entries.
        this.errorCode = in.readParcelable(ErrorCode.class.getClassLoader());
        this.message = in.readString();
        this.detail = in.readString();
        // After unparceling, rawData is a plain HashMap rather than the unmodifiable copy made by
        // the builder path, so getRawData callers can change it on this path.
        this.rawData = new java.util.HashMap<>();
        
        // 读取rawData
        int size = in.readInt();
        // Reads exactly as many entries as the size written first, each as a key, a type tag, and
        // then a value only for tags 0 to 3.
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            int valueType = in.readInt();
            Object value = null;
            // Tags match writeToParcel: 0 String, 1 Integer, 2 Boolean, 3 Parcelable; tag -1
            // carries no value, so the key is kept with a null value. Example: a Long entry is
            // written as tag -1 and comes back as null.
            switch (valueType) {
                case 0: // String
                    value = in.readString();
                    break;
                case 1: // Int
                    value = in.readInt();
                    break;
                case 2: // Boolean
                    // Booleans travel as ints, 1 for true and 0 for false.
                    value = in.readInt() == 1;
                    break;
                case 3: // Parcelable
                    // Uses ErrorResult's class loader to resolve the stored Parcelable's class.
                    value = in.readParcelable(getClass().getClassLoader());
                    break;
                default:
                    value = null;
            }
            this.rawData.put(key, value);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must stay in step with the Parcel constructor.
        dest.writeParcelable(errorCode, flags);
        dest.writeString(message);
        dest.writeString(detail);
        
        // 写入rawData
        dest.writeInt(rawData.size());
        for (java.util.Map.Entry<String, Object> entry : rawData.entrySet()) {
            dest.writeString(entry.getKey());
            Object value = entry.getValue();
            // A null value matches none of the instanceof checks, so it is written as tag -1 and
            // read back as null.
            if (value instanceof String) {
                dest.writeInt(0);
                dest.writeString((String) value);
            } else if (value instanceof Integer) {
                dest.writeInt(1);
                dest.writeInt((Integer) value);
            } else if (value instanceof Boolean) {
                dest.writeInt(2);
                dest.writeInt((Boolean) value ? 1 : 0);
            } else if (value instanceof Parcelable) {
                dest.writeInt(3);
                dest.writeParcelable((Parcelable) value, flags);
            } else {
                // Only the tag is written, so the reader takes no value bytes for this entry and
                // stays aligned with the next key.
                dest.writeInt(-1); // 无法序列化
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ErrorResult> CREATOR = new Creator<ErrorResult>() {
        @Override
        public ErrorResult createFromParcel(Parcel in) {
            return new ErrorResult(in);
        }

        @Override
        public ErrorResult[] newArray(int size) {
            return new ErrorResult[size];
        }
    };

    @Override
    public String toString() {
        // Prints only the numeric code; rawData appears through the map's own toString.
        return "ErrorResult{" +
                "code=" + errorCode.getCode() +
                ", message='" + message + '\'' +
                ", detail='" + detail + '\'' +
                ", rawData=" + rawData +
                '}';
    }
}
