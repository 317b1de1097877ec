/*
 * Result contract for server tasks: onSuccess delivers parsed data, and onFailure delivers a code
 * from the constants below with a message.
 */
package com.netease.ntunisdk.h5payment.task;

public interface ServerApiCallback<Data> {
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_NOT_SUPPORT = -1;
    public static final int CODE_NO_CURRENT_LOGIN = -2;
    public static final int CODE_BACK_CLICKED = -3; // 回退键返回
    public static final int CODE_CLOSE_CLICKED = -4; // 关闭键返回
    public static final int CODE_UNKNOWN_ERROR = -5;

    void onSuccess(Data data);
    void onFailure(int code, String msg);
}
