/*
 * Defines a fixed set of numbered error codes, each with a default message, as constants in place
 * of an enum. Equality and hashing use only the number, so a copy rebuilt from a Parcel equals its
 * constant even though it is a distinct object; compare with equals, not ==. fromCode maps a
 * number back to its constant and falls back to UNKNOWN_ERROR.
 */
package com.netease.ntunisdk.paylib.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 错误码类型安全枚举
 * 管理SDK错误码
 */
public final class ErrorCode implements Parcelable {

    private final int code;
    private final String defaultMessage;

    // 定义预定义的错误码（使用 static final 代替 enum）
    public static final ErrorCode NETWORK_UNAVAILABLE = new ErrorCode(1001, "网络不可用");

    public static final ErrorCode REQUEST_TIMEOUT = new ErrorCode(1002, "请求超时");

    public static final ErrorCode H5_LOAD_FAILED = new ErrorCode(2001, "H5收银台加载失败");

    public static final ErrorCode REQUEST_PARAMS_ISNULL = new ErrorCode(3001, "请求参数为空");

    public static final ErrorCode INVALID_ORDER_ID = new ErrorCode(3002, "订单号格式错误");

    public static final ErrorCode AMOUNT_INVALID = new ErrorCode(3003, "金额必须大于0");

    public static final ErrorCode USER_CANCELED = new ErrorCode(4001, "用户取消支付");

    public static final ErrorCode UNKNOWN_ERROR = new ErrorCode(9999, "未知错误");

    /**
     * 私有构造函数，防止外部创建实例
     */
    private ErrorCode(int code, String defaultMessage) {
        this.code = code;
        this.defaultMessage = defaultMessage;
    }

    // ==================== Parcelable 实现 ====================

    protected ErrorCode(Parcel in) {
        // Reads in the same order writeToParcel writes, int then string; changing either side
        // alone corrupts the data.
        this.code = in.readInt();
        this.defaultMessage = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(defaultMessage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android unparcels a Parcelable through this public static CREATOR field, so it must keep
     * this name.
     */
    public static final Creator<ErrorCode> CREATOR = new Creator<ErrorCode>() {
        @Override
        public ErrorCode createFromParcel(Parcel in) {
            return new ErrorCode(in);
        }

        @Override
        public ErrorCode[] newArray(int size) {
            return new ErrorCode[size];
        }
    };

    // ==================== 访问器方法 ====================

    /**
     * 获取错误码数字
     * @return 错误码数字
     */
    public int getCode() {
        return code;
    }

    /**
     * 获取默认错误消息
     * @return 默认错误消息
     */
    public String getDefaultMessage() {
        return defaultMessage;
    }

    /**
     * 根据code数字获取对应的ErrorCode
     * @param code 错误码数字
     * @return 对应的ErrorCode，如果未找到则返回UNKNOWN_ERROR
     */
    public static ErrorCode fromCode(int code) {
        // Example: 3002 returns INVALID_ORDER_ID, while 5000 matches no check and returns
        // UNKNOWN_ERROR; 9999 also arrives there through the fallback. A new constant has to be
        // added to this chain or fromCode will not find it.
        if (code == NETWORK_UNAVAILABLE.code) return NETWORK_UNAVAILABLE;
        if (code == REQUEST_TIMEOUT.code) return REQUEST_TIMEOUT;
        if (code == H5_LOAD_FAILED.code) return H5_LOAD_FAILED;
        if (code == REQUEST_PARAMS_ISNULL.code) return REQUEST_PARAMS_ISNULL;
        if (code == INVALID_ORDER_ID.code) return INVALID_ORDER_ID;
        if (code == AMOUNT_INVALID.code) return AMOUNT_INVALID;
        if (code == USER_CANCELED.code) return USER_CANCELED;
        return UNKNOWN_ERROR;
    }

    // ==================== equals 和 hashCode ====================

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ErrorCode errorCode = (ErrorCode) o;
        // Messages are ignored, so two codes with the same number but different messages are
        // equal.
        return code == errorCode.code;
    }

    @Override
    public int hashCode() {
        // Returning the code keeps hashCode consistent with equals, which compares only the code.
        return code;
    }

    // ==================== toString ====================

    @Override
    public String toString() {
        return "ErrorCode{" +
                "code=" + code +
                ", message='" + defaultMessage + '\'' +
                '}';
    }
}
