package com.netease.glfacedetect.http.result;

public class GLResult<T> {
    private final GLProtoResult result;
    /**
     * Request-specific payload whose type the caller chooses; may be null.
     */
    private final T specific;

    public GLResult(GLProtoResult gLProtoResult) {
        this(gLProtoResult, null);
    }

    public GLResult(GLProtoResult gLProtoResult, T obj) {
        this.result = gLProtoResult;
        this.specific = obj;
    }

    public final GLProtoResult getResult() {
        return this.result;
    }

    public final T getSpecific() {
        return this.specific;
    }

    /**
     * A null protocol result also counts as a network failure, while isSuccess() then returns
     * false.
     */
    public boolean isNerWorkFail() {
        boolean z = true;
        if (getResult() != null && !getResult().isNerWorkFail()) {
            z = false;
        }
        return z;
    }

    public boolean isSuccess() {
        return getResult() == null ? false : getResult().isSuccess();
    }
}
