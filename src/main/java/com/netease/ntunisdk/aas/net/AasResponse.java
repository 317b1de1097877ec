package com.netease.ntunisdk.aas.net;

import org.json.JSONObject;

/**
 * Answer to the enter, check, timing and quit events. JSON keys: code, subcode, msg, msg_tip,
 * role_enter_sn, online_time_left, next_timing_time, server_now, realname_status and
 * detail_mode.
 */
public class AasResponse extends BaseResponse {
    public long onlineTimeLeft;
    /**
     * 0 and 1 show the rules dialog, 4 forces it, other values (3 when absent) show none.
     */
    public int detailMode;
    public String message;
    public String roleEnterSN;
    /**
     * Seconds the timer still runs; the online time left.
     */
    public long timerTarget;
    public int realNameStatus;
    public long timeStamp;
    /**
     * Countdown toast text; "%@" stands for the minutes left.
     */
    public String countdownTip;
    /**
     * The realname status that an error answer carries.
     */
    public int reason;
    private long nextTimingTime;

    static AasResponse fromJson(JSONObject json) {
        AasResponse r = new AasResponse();
        r.code = json.optInt("code");
        r.subcode = json.optInt("subcode");
        r.message = json.optString("msg");
        r.countdownTip = json.optString("msg_tip");
        r.roleEnterSN = json.optString("role_enter_sn");
        r.onlineTimeLeft = json.optLong("online_time_left");
        r.timerTarget = r.onlineTimeLeft;
        r.nextTimingTime = json.optLong("next_timing_time");
        r.timeStamp = json.optLong("server_now");
        r.realNameStatus = json.optInt("realname_status");
        r.reason = r.realNameStatus;
        r.detailMode = json.optInt("detail_mode", 3);
        return r;
    }

    /**
     * Seconds until the next online-time report: the server's next_timing_time, or the time left
     * when it gives none.
     */
    public long nextTimingDelay() {
        return nextTimingTime > 0 ? nextTimingTime : onlineTimeLeft;
    }
}
