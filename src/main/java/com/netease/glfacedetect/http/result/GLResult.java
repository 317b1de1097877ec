/*
 * Pairs a GLProtoResult with an optional typed payload so callers can test the outcome and read
 * parsed data from one object.
 */
package com.netease.glfacedetect.http.result;

public class GLResult<T> {
    private final GLProtoResult result;
    private final T specific;

    public GLResult(GLProtoResult result) {
        this(result, null);
    }

    public GLResult(GLProtoResult result, T specific) {
        this.result = result;
        this.specific = specific;
    }

    public final GLProtoResult getResult() {
        return this.result;
    }

    public final T getSpecific() {
        return this.specific;
    }

    /**
     * A null result counts as a network failure, while isSuccess treats it as not successful.
     */
    public boolean isNetworkFail() {
        boolean networkFail = true;
        if (getResult() != null && !getResult().isNetworkFail()) {
            networkFail = false;
        }
        return networkFail;
    }

    public boolean isSuccess() {
        return getResult() == null ? false : getResult().isSuccess();
    }
}
