package com.netease.mpay;

import android.content.Context;

/**
 * The network test's findings, step by step: each step's flag turns true once its result is in,
 * and the whole text is what the user reads, copies or saves.
 */
public class NetTestItem {
    private final StringBuilder result = new StringBuilder();

    public volatile boolean localTimeDone;
    public volatile boolean dnsDone;
    public volatile boolean httpDone;
    public volatile boolean traceDone;
    public volatile boolean finishDone;

    public NetTestItem(Context context) {
    }

    /** The device's time and the network time, and how far apart they are, in ms. */
    public synchronized void setLocalTimeResult(String localTimeInfo, long ntpTime) {
        result.append(localTimeInfo).append('\n');
        if (ntpTime > 0) {
            result.append("ntp: ").append(ntpTime)
                    .append(" offset: ").append(System.currentTimeMillis() - ntpTime).append('\n');
        }
        localTimeDone = true;
    }

    public synchronized void setDnsResult(String dnsInfo) {
        result.append(dnsInfo).append('\n');
        dnsDone = true;
    }

    public synchronized void setHttpResult(String httpInfo) {
        result.append(httpInfo).append('\n');
        httpDone = true;
    }

    /** A line of the route and ping checks; once one is in, the trace has reported. */
    public synchronized void appendLog(String record) {
        result.append(record).append('\n');
        traceDone = true;
    }

    /** The closing report of the device and the network; the test is done. */
    public synchronized void setReport(String report) {
        result.append(report).append('\n');
        finishDone = true;
    }

    public synchronized String getResult() {
        return result.toString();
    }
}
