package com.netease.mpay.aas.origin.net;

/**
 * Reply to enter, check, timing and quit: the role's session and its online time, in seconds.
 */
public class AasResponse2 extends AasResponse {
    public int timestamp;
    public String status;
    public String roleEnterSN;
    public int onlineTimeLimit;
    public int onlineTimeSum;
    public long onlineTimeLeft;
    public String message;
    public String tip;
    public String msg;
    public String warning;
    public String curfewStartTime;
    public String curfewEndTime;
    public int dateType;
    public int nextTimingTime;
    public int rmType;

    /** Seconds until the next timing report. */
    public long getTimingInterval() {
        return nextTimingTime;
    }
}
