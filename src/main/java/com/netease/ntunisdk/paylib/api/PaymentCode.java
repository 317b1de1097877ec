/*
 * Defines payment status codes as shared constants, each pairing an int with a default message.
 * fromCode maps an int back to one of the two constants. The class is Parcelable so a code can
 * travel inside a PaymentResult, and equality and hashing use the int alone.
 */
package com.netease.ntunisdk.paylib.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 支付状态码
 */
public final class PaymentCode implements Parcelable {
    public static final PaymentCode PAYMENT_SUCCESS = new PaymentCode(0, "支付成功");
    public static final PaymentCode PAYMENT_SUCCESS_PENDING = new PaymentCode(1, "支付成功待确认");

    private final int code;
    private final String defaultMessage;

    /**
     * The constructor is private, so apart from parcel reads, the only codes are the constants
     * above.
     */
    private PaymentCode(int code, String defaultMessage) {
        this.code = code;
        this.defaultMessage = defaultMessage;
    }

    // ----------------- Parcelable相关实现 -----------------
    protected PaymentCode(Parcel in) {
        code = in.readInt();
        defaultMessage = in.readString();
    }

    public static final Creator<PaymentCode> CREATOR = new Creator<PaymentCode>() {
        @Override
        public PaymentCode createFromParcel(Parcel in) {
            return new PaymentCode(in);
        }

        @Override
        public PaymentCode[] newArray(int size) {
            return new PaymentCode[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(defaultMessage);
    }
    // ----------------- End Parcelable相关实现 -----------------


    /**
     * 获取错误码
     * @return 错误码
     */
    public int getCode() {
        return code;
    }

    /**
     * 获取默认错误信息
     * @return 默认错误信息
     */
    public String getDefaultMessage() {
        return defaultMessage;
    }

    /**
     * 按码值查找PaymentCode
     * @param code 支付码值
     * @return 对应的PaymentCode实例，未找到返回 null
     */
    public static PaymentCode fromCode(int code) {
        // Unknown values give null: fromCode(1) returns PAYMENT_SUCCESS_PENDING, but fromCode(2)
        // returns null, so callers must check the result.
        if (code == PAYMENT_SUCCESS.code) {
            return PAYMENT_SUCCESS;
        }
        if (code == PAYMENT_SUCCESS_PENDING.code) {
            return PAYMENT_SUCCESS_PENDING;
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PaymentCode that = (PaymentCode) o;
        // Only the int is compared. A code rebuilt from a parcel is a new object, so compare it
        // with the constants using equals, not ==.
        return code == that.code;
    }

    @Override
    public int hashCode() {
        return code;
    }

    @Override
    public String toString() {
        return "PaymentCode{" +
                "code=" + code +
                ", message='" + defaultMessage + '\'' +
                '}';
    }
}
