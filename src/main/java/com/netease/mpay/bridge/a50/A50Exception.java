/*
 * Checked exception that carries an integer error code next to its message, so callers can branch
 * on the code; toString prints both.
 */
package com.netease.mpay.bridge.a50;

/**
 * 异常
 */
public class A50Exception extends Exception {
    private final int code;             // 错误码

    public A50Exception(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "A50Exception{" +
                "code=" + code +
                ", msg='" + getMessage() + '\'' +
                '}';
    }
}
