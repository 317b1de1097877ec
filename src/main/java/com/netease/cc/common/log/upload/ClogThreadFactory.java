package com.netease.cc.common.log.upload;

import java.util.concurrent.ThreadFactory;

/**
 * Names the threads of the log worker pools.
 */
public class ClogThreadFactory implements ThreadFactory {

    private final String name;

    public ClogThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r, name);
        thread.setDaemon(true);
        return thread;
    }
}
