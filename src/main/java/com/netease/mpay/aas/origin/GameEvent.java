/*
 * Represents one anti-addiction event for a role session (check, enter, timing, quit or query) and
 * turns it into the signed server request for its type. The public constructors build events from
 * raw values, from an AdInfo or from an earlier event, and toJson and fromJson round-trip an event
 * so it can be stored and read back. QUIT and TIMING requests depend on the roleEnterSN that
 * update copies in from a server response, and they yield no request until it is set. getKey
 * identifies an event by the boot-relative time it was built.
 */
package com.netease.mpay.aas.origin;

import android.os.SystemClock;
import android.text.TextUtils;

import com.netease.mpay.aas.origin.net.CheckEnterRequest;
import com.netease.mpay.aas.origin.net.ClientEnterRequest;
import com.netease.mpay.aas.origin.net.GameEventRequest;
import com.netease.mpay.aas.origin.net.QuitRequest;
import com.netease.mpay.aas.origin.net.TimingRequest;
import com.netease.mpay.aas.origin.net.AasQueryRequest;
import com.netease.mpay.aas.origin.net.SignedRequest;
import com.netease.mpay.aas.origin.net.AasResponse2;

import org.json.JSONException;
import org.json.JSONObject;

public class GameEvent {

    /**
     * Quit reasons stored in quitReason and written out as quit_reason; a newly built event starts
     * at QUIT_OTHERS.
     */
    public static final int QUIT_LAST = 1;
    public static final int QUIT_OTHERS = -1;
    public static final int QUIT_ROLE_QUIT = 6;
    public static final int QUIT_CURFEW = 3;
    public static final int QUIT_SWITCH_ACCOUNT = 5;
    public static final int QUIT_NO_TIME_LEFT = 2;
    public static final int QUIT_GUEST_BIND = 4;
    public static final int QUIT_FOREGROUND = 7;
    public static final int QUIT_REALNAME = 8;

    public EventType type;
    public String loginChannel;
    public String loginSN;
    public String udid;
    public int aid;
    public String sdkUid;
    public int hostId;
    public String roleId;
    /**
     * Keeps "ad" only for events built by the private constructor; the public constructors
     * overwrite it with the caller's value, null included.
     */
    public String platform = "ad";
    public long onlineTime = 0;
    public String roleEnterSN;
    public long timeStamp;
    public int quitReason = QUIT_OTHERS;
    public String username;
    /**
     * Taken from SystemClock.elapsedRealtime in milliseconds when an event is built, so two events
     * built in the same millisecond share a key; copy and fromJson keep the earlier key instead.
     */
    private String key;

    private GameEvent() {

    }

    /**
     * aid, hostId and roleId are not taken here and stay 0, 0 and null.
     */
    public GameEvent(EventType type, String udid, String sdkUid, String loginChannel, String loginSn, String platform, String username) {
        this.type = type;
        this.udid = udid;
        this.sdkUid = sdkUid;
        this.loginChannel = loginChannel;
        this.loginSN = loginSn;
        this.platform = platform;
        this.username = username;
        this.key = String.valueOf(SystemClock.elapsedRealtime());
    }

    /**
     * AdInfo fields land in the like-named event fields; clientLoginSN lands in loginSN.
     */
    public GameEvent(EventType type, AdInfo adInfo) {
        this.type = type;
        this.loginChannel = adInfo.loginChannel;
        this.loginSN = adInfo.clientLoginSN;
        this.udid = adInfo.udid;
        this.aid = adInfo.aid;
        this.sdkUid = adInfo.sdkUid;
        this.hostId = adInfo.hostId;
        this.roleId = adInfo.roleId;
        this.platform = adInfo.platform;
        this.username = adInfo.username;
        this.key = String.valueOf(SystemClock.elapsedRealtime());
    }

    /**
     * Copies the other event's fields except quitReason, which falls back to QUIT_OTHERS, and key,
     * which is new; copy keeps both.
     */
    public GameEvent(EventType type, GameEvent gameEvent) {
        this.type = type;
        this.loginChannel = gameEvent.loginChannel;
        this.loginSN = gameEvent.loginSN;
        this.udid = gameEvent.udid;
        this.aid = gameEvent.aid;
        this.sdkUid = gameEvent.sdkUid;
        this.hostId = gameEvent.hostId;
        this.roleId = gameEvent.roleId;
        this.onlineTime = gameEvent.onlineTime;
        this.roleEnterSN = gameEvent.roleEnterSN;
        this.timeStamp = gameEvent.timeStamp;
        this.platform = gameEvent.platform;
        this.username = gameEvent.username;
        this.key = String.valueOf(SystemClock.elapsedRealtime());
    }

    /**
     * QUIT and TIMING need the roleEnterSN from an earlier enter response; without it no request
     * is built and null comes back. Query types are handled by generateAASRequest, so they also
     * get null here.
     */
    private GameEventRequest buildRequest(AasConfig config) {
        switch (type) {
            case CHECK:
                return new CheckEnterRequest(config.getMainHost(), config.serverUrl, this);
            case ENTER:
                return new ClientEnterRequest(config.getMainHost(), config.serverUrl, this);
            case QUIT:
                if (TextUtils.isEmpty(roleEnterSN)) {
                    return null;
                }
                return new QuitRequest(config.getMainHost(), config.serverUrl, this);
            case TIMING:
                if (TextUtils.isEmpty(roleEnterSN)) {
                    return null;
                }
                return new TimingRequest(config.getMainHost(), config.serverUrl, this);
            case QUERY:
            case CHECK_QUERY:
                return null;
            default:
                return null;
        }
    }

    public static GameEvent fromJson(String value) {
        GameEvent event = new GameEvent();
        try {
            // Absent strings read as empty and absent numbers as 0, so a missing quit_reason gives
            // 0 rather than QUIT_OTHERS.
            JSONObject obj = new JSONObject(value);
            event.loginChannel = obj.optString("login_channel");
            event.loginSN = obj.optString("client_login_sn");
            event.roleEnterSN = obj.optString("role_enter_sn");
            event.udid = obj.optString("udid");
            event.aid = obj.optInt("aid");
            event.sdkUid = obj.optString("sdkuid");
            event.hostId = obj.optInt("hostid");
            event.roleId = obj.optString("roleid");
            event.onlineTime = obj.optLong("online_time");
            event.quitReason = obj.optInt("quit_reason");
            event.platform = obj.optString("platform", "ad");
            event.username = obj.optString("username");
            // type stores the enum ordinal written by toJson, so reordering EventType changes what
            // stored events read back as; a missing type reads as QUIT.
            int typeId = obj.optInt("type", EventType.QUIT.ordinal());
            event.type = EventType.values()[typeId];
            event.key = obj.optString("key");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return event;
    }

    /**
     * Unlike the copying constructor, keeps quitReason and key, so the copy reports the same
     * getKey as the original.
     */
    public GameEvent copy() {
        GameEvent event = new GameEvent();
        event.type = type;
        event.loginChannel = loginChannel;
        event.loginSN = loginSN;
        event.udid = udid;
        event.aid = aid;
        event.sdkUid = sdkUid;
        event.hostId = hostId;
        event.roleId = roleId;
        event.onlineTime = onlineTime;
        event.roleEnterSN = roleEnterSN;
        event.timeStamp = timeStamp;
        event.quitReason = quitReason;
        event.platform = platform;
        event.key = key;
        event.username = username;
        return event;
    }

    /**
     * Query types build their request straight from the event's own fields; every other type goes
     * through buildRequest, which can return null.
     */
    public SignedRequest generateAASRequest(AasConfig config) {
        switch (type) {
            case QUERY:
            case CHECK_QUERY:
                return new AasQueryRequest(config.getMainHost(), config.serverUrl, loginSN, sdkUid, loginChannel, platform, username);
            default:
                return buildRequest(config);
        }
    }

    public String getKey() {
        return key;
    }

    /**
     * Two events are related when both loginSN and sdkUid are equal; a null other event never is.
     */
    public boolean isRelevant(GameEvent another) {
        if (another == null) {
            return false;
        }
        return loginSN.equals(another.loginSN) && sdkUid.equals(another.sdkUid);
    }

    /**
     * These are exactly the types for which buildRequest returns null until roleEnterSN is set.
     */
    public boolean isRelyOnRoleSN() {
        return EventType.TIMING == this.type || EventType.QUIT == this.type;
    }

    public void setOnlineTime(long onlineTime) {
        // Negative times are clamped: -5 becomes 0, while 120 stays 120.
        this.onlineTime = onlineTime < 0 ? 0 : onlineTime;
    }

    public void setQuitReason(int quitReason) {
        this.quitReason = quitReason;
    }

    public void setRoleEnterSN(String roleEnterSN) {
        this.roleEnterSN = roleEnterSN;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("client_login_sn", loginSN);
            // Android's JSONObject removes a name that is put with null, so a null roleEnterSN is
            // left out and fromJson reads it back as an empty string.
            obj.put("role_enter_sn", roleEnterSN);
            obj.put("login_channel", loginChannel);
            obj.put("udid", udid);
            obj.put("aid", aid);
            obj.put("sdkuid", sdkUid);
            obj.put("hostid", hostId);
            obj.put("roleid", roleId);
            obj.put("online_time", onlineTime);
            obj.put("quit_reason", quitReason);
            obj.put("type", type.ordinal());
            obj.put("key", key);
            obj.put("platform", platform);
            obj.put("username", username);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Only ENTER, TIMING and QUIT events whose sdkUid equals quitEvent's take the response's
     * roleEnterSN; quitEvent serves just for that uid check. Returns true when roleEnterSN was
     * replaced.
     */
    public boolean update(GameEvent quitEvent, AasResponse2 response) {
        if (quitEvent == null) {
            return false;
        }
        if (type != EventType.ENTER && type != EventType.TIMING && type != EventType.QUIT) {
            return false;
        }
        if (!quitEvent.sdkUid.equals(sdkUid)) {
            return false;
        }
        roleEnterSN = response.roleEnterSN;
        return true;
    }
}
