/*
 * Carries the outcome of a payment: a PaymentCode, a message, an optional detail string and a map
 * of raw values. Results are made through PaymentResult.Builder or the two success helpers, all of
 * which end in the public constructor that fills in the message and copies the raw map.
 * writeToParcel and the Parcel constructor move a result through a Parcel, tagging each raw value
 * with its type so the reader knows how to decode it.
 */
package com.netease.ntunisdk.paylib.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 支付结果类 - 使用Builder模式构建
 */
public final class PaymentResult implements Parcelable {
    private final PaymentCode paymentCode;
    private final String message;
    private final String detail;
    private final Map<String, Object> rawData;

    // ----------------- Builder和构造器相关实现 -----------------


    /**
     * 构造函数，通过Builder构建实例
     *
     * @param builder 构建器实例
     */
    public PaymentResult(Builder builder) {
        this.paymentCode = builder.paymentCode;
        // A null message falls back to the code's default text, so a PAYMENT_SUCCESS result built
        // with no message reports "支付成功". The code must be non-null whenever no message is given,
        // and getCode and toString read it as well.
        this.message = builder.message != null ? builder.message : builder.paymentCode.getDefaultMessage();
        this.detail = builder.detail;
        // Callers of getRawData get a read-only copy, which later addRawData calls on the builder
        // do not change. After a parcel round trip the map is a plain, writable HashMap instead.
        this.rawData = Collections.unmodifiableMap(new HashMap<>(builder.rawData));
    }

    // ----------------- Parcelable相关实现 -----------------

    /**
     * 从Parcel中创建对象的构造函数
     *
     * @param in Parcel对象
     * @noinspection unchecked
     */
    protected PaymentResult(Parcel in) {
        // Reads in the same order writeToParcel writes: code, message, detail, then the tagged raw
        // map.
        paymentCode = (PaymentCode) in.readParcelable(PaymentCode.class.getClassLoader());
        message = in.readString();
        detail = in.readString();

        // 反序列化rawData
        rawData = new HashMap<>();
        int rawDataSize = in.readInt();
        for (int i = 0; i < rawDataSize; i++) {
            String key = in.readString();
            Object value;

            // 按顺序读取类型信息（必须与写入一致）
            int type = in.readInt();
            // Tags map to types as 0 String, 1 Integer, 2 Boolean and 3 Parcelable; any other tag
            // yields null, so an entry written with tag -1 comes back as its key mapped to null.
            switch (type) {
                case 0: // String
                    value = in.readString();
                    break;
                case 1: // Integer
                    value = in.readInt();
                    break;
                case 2: // Boolean
                    // Booleans are rebuilt from the 1/0 int that writeToParcel writes.
                    value = in.readInt() == 1;
                    break;
                case 3: // Parcelable
                    // The Parcelable's class is resolved with this class's loader, so that class
                    // must be visible to it.
                    value = in.readParcelable(getClass().getClassLoader());
                    break;
                default: // 未知类型或NULL
                    value = null;
                    break;
            }
            rawData.put(key, value);
        }
    }

    /**
     * 将对象写入Parcel
     *
     * @param dest  目标Parcel
     * @param flags 标志位
     * @noinspection SequencedCollectionMethodCanBeUsed
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(paymentCode, flags);
        dest.writeString(message);
        dest.writeString(detail);

        // 序列化rawData
        dest.writeInt(rawData.size());
        for (Map.Entry<String, Object> entry : rawData.entrySet()) {
            dest.writeString(entry.getKey());
            // The order of the type checks decides the tag. A value that is none of the four
            // types, such as a Long or a HashMap, is written as -1 with no payload and reads back
            // as null.
            Object value = entry.getValue();

            // 按顺序写入类型信息和值
            if (value instanceof String) {
                dest.writeInt(0);
                dest.writeString((String) value);
            } else if (value instanceof Integer) {
                dest.writeInt(1);
                dest.writeInt((Integer) value);
            } else if (value instanceof Boolean) {
                dest.writeInt(2);
                dest.writeInt(((Boolean) value) ? 1 : 0);
            } else if (value instanceof android.os.Parcelable) {
                dest.writeInt(3);
                dest.writeParcelable((android.os.Parcelable) value, flags);
            } else {
                dest.writeInt(-1); // 表示NULL或未知类型
            }
        }
    }

    /**
     * 创建Parcelable.Creator对象
     */
    public static final Creator<PaymentResult> CREATOR = new Creator<PaymentResult>() {
        @Override
        public PaymentResult createFromParcel(Parcel in) {
            return new PaymentResult(in);
        }

        @Override
        public PaymentResult[] newArray(int size) {
            return new PaymentResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    // ----------------- 业务相关实现 -----------------

    /**
     * 获取错误码
     * @return 错误码
     */
    public int getCode() {
        return paymentCode.getCode();
    }

    /**
     * 获取错误信息
     * @return 错误信息
     */
    public String getMessage() {
        return message;
    }

    /**
     * 获取详细信息
     * @return 详细信息
     */
    public String getDetail() {
        return detail;
    }

    /**
     * 获取原始数据
     * @return 原始数据映射
     */
    public Map<String, Object> getRawData() {
        return rawData;
    }


    /**
     * 构建器类 - 用于构建PaymentResult实例
     */
    public static class Builder {
        /**
         * The code is required: it is passed to the constructor and stays fixed for the builder's
         * lifetime.
         */
        private final PaymentCode paymentCode;

        private String message;
        private String detail;
        private final Map<String, Object> rawData = new HashMap<>();

        /**
         * 构造函数
         *
         * @param paymentCode 支付码
         */
        public Builder(PaymentCode paymentCode) {
            this.paymentCode = paymentCode;
        }

        /**
         * 设置自定义消息
         *
         * @param message 自定义消息
         * @return 构建器实例，用于链式调用
         */
        public Builder message(String message) {
            this.message = message;
            return this;
        }

        /**
         * 设置详细信息
         *
         * @param detail 详细信息
         * @return 构建器实例，用于链式调用
         */
        public Builder detail(String detail) {
            this.detail = detail;
            return this;
        }

        /**
         * 添加原始数据
         *
         * @param key   键
         * @param value 值
         * @return 构建器实例，用于链式调用
         */
        public Builder addRawData(String key, Object value) {
            // A repeated key keeps the last value. Values are stored as Object, but only String,
            // Integer, Boolean and Parcelable values survive parceling.
            this.rawData.put(key, value);
            return this;
        }

        /**
         * 构建PaymentResult实例
         *
         * @return PaymentResult实例
         */
        public PaymentResult build() {
            return new PaymentResult(this);
        }
    }

    /**
     * 创建支付成功结果
     *
     * @param message 成功信息
     * @return PaymentResult实例
     */
    public static PaymentResult paymentSuccess(String message) {
        // The argument goes into detail, not message, so getMessage returns the code's default
        // text and getDetail returns the given string.
        return new Builder(PaymentCode.PAYMENT_SUCCESS)
                .detail(message)
                .build();
    }

    /**
     * 创建支付成功待确认结果
     *
     * @param message 成功待确认信息
     * @return PaymentResult实例
     */
    public static PaymentResult paymentSuccessPending(String message) {
        // The same pattern applies: the argument becomes the detail, and the message is
        // PAYMENT_SUCCESS_PENDING's default.
        return new Builder(PaymentCode.PAYMENT_SUCCESS_PENDING)
                .detail(message)
                .build();
    }

    @Override
    public String toString() {
        return "PaymentResult{" +
                "code=" + paymentCode.getCode() +
                ", message='" + message + '\'' +
                ", detail='" + detail + '\'' +
                ", rawData=" + rawData +
                '}';
    }
}
