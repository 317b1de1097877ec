package com.netease.ntunisdk.aas.wigdet;

public abstract class Preconditions {
    /**
     * Throws ClassCastException for any non-null argument. Null passes without effect.
     */
    public static void requireNull(Object obj) {
        if (null != obj)
            throw new ClassCastException();
    }
}
