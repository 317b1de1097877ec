/*
 * Stand-in for the NOS upload SDK's (com.netease.cloud.nos.android) settings.
 */
package com.netease.cloud.nos.android.core;

public class AcceleratorConf {
    private boolean monitorThread;

    public void setMonitorThread(boolean monitorThread) {
        this.monitorThread = monitorThread;
    }
}
