package com.netease.ntunisdk.modules.canary;

/** A function the canary module is given: it takes an A and gives an R. */
public interface Proxy<R, A> {
    R exec(A arg);
}
