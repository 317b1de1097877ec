package com.netease.ntunisdk.unifix.listener;

/** Told how the running version changed since the last launch: 0 none, 1 up, 2 down. */
public interface UFVersionChangeListener {
    void result(int changeCode, int lastTimeVerCode, int presentVerCode);
}
