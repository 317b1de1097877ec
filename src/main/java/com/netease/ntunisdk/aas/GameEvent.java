/*
 * Represents one anti-addiction event for a player's login and role, turned into a signed request
 * and saved or restored as JSON. generateAASRequest picks a request class by EventType for query,
 * real-name check and init, and passes every other type to the config's channel handler. toJson
 * and fromJson store the type as its enum ordinal and leave out appChannel, sdkVersion, timeStamp
 * and fromHistory. The public constructors copy identity from a GameRole, another event or
 * explicit values and stamp a fresh key, and update copies the server's role-enter serial into
 * ENTER, TIMING and QUIT events.
 */
package com.netease.ntunisdk.aas;

import android.os.SystemClock;

import com.netease.ntunisdk.aas.net.AasConfigRequest;
import com.netease.ntunisdk.aas.net.AasResponse;
import com.netease.ntunisdk.aas.net.ClientQueryRequest;
import com.netease.ntunisdk.aas.net.IsNeedRealnameRequest;
import com.netease.ntunisdk.aas.net.SignedRequest;
import com.netease.ntunisdk.aas.wigdet.AasLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GameEvent {
	public static final int QUIT_CURFEW = 3;
	public static final int QUIT_FOREGROUND = 7;
	public static final int QUIT_GUEST_BIND = 4;
	public static final int QUIT_LAST = 1;
	public static final int QUIT_NO_TIME_LEFT = 2;
	public static final int QUIT_OTHERS = -1;
	public static final int QUIT_REALNAME = 8;
	public static final int QUIT_ROLE_QUIT = 6;
	public static final int QUIT_SWITCH_ACCOUNT = 5;
	public static final int TIMEING_REASON = 1;
	public String loginChannel;
	public String loginSN;
	public String roleEnterSN;
	public String udid;
	public int aid;
	public String sdkUid;
	public String roleId;
	public int hostId;
	public long onlineTime = 0L;
	/**
	 * Starts at QUIT_OTHERS (-1), but fromJson reads quit_reason with optInt, which gives 0 when
	 * the key is absent.
	 */
	public int quitReason = QUIT_OTHERS;
	public String appChannel;
	public String sdkVersion;
	/**
	 * The seven-argument constructor stores whatever platform it is given, so a null argument
	 * replaces this default.
	 */
	public String platform = "ad";
	/**
	 * Set by the public constructors to the elapsed-realtime clock in milliseconds as a string;
	 * fromJson and copy carry an existing key over instead.
	 */
	private String key;
	public long timeStamp;
	public EventType type;
	public boolean fromHistory;
	public String username;

	/**
	 * Used only by fromJson and copy, which fill in the fields themselves.
	 */
	private GameEvent() {
		this.fromHistory = false;
	}

	private SignedRequest buildChannelRequest(AASConfig config) {
		return config.channelStub.generateRequest(config, this);
	}

	/**
	 * Parse errors are logged, not thrown, so on bad input the returned event keeps its defaults,
	 * such as a null type and key.
	 */
	public static GameEvent fromJson(String json) {
		GameEvent event = new GameEvent();
		try {
			JSONObject root = new JSONObject(json);

			event.loginChannel = root.optString("login_channel");
			event.loginSN = root.optString("client_login_sn");
			event.roleEnterSN = root.optString("role_enter_sn");
			event.udid = root.optString("udid");
			event.aid = root.optInt("aid");
			event.sdkUid = root.optString("sdkuid");
			event.hostId = root.optInt("hostid");
			event.roleId = root.optString("roleid");
			event.onlineTime = root.optLong("online_time");
			event.quitReason = root.optInt("quit_reason");
			event.platform = root.optString("platform","ad");
			event.username = root.optString("username");

			// The ordinal ties saved JSON to the declaration order of EventType, so reordering its
			// constants changes how stored events decode; a missing type reads as QUIT.
			int typeOrdinal = root.optInt("type", EventType.QUIT.ordinal());
			event.type = EventType.values()[typeOrdinal];

			event.key = root.optString("key");
		} catch (JSONException e) {
			AasLog.logException(e);
		}
		return event;
	}

	/**
	 * The copy keeps the same key rather than getting a new one, and its appChannel, sdkVersion
	 * and fromHistory are left at their defaults.
	 */
	public GameEvent copy() {
		GameEvent newOne = new GameEvent();
		newOne.type = this.type;
		newOne.loginChannel = this.loginChannel;
		newOne.loginSN = this.loginSN;
		newOne.udid = this.udid;
		newOne.aid = this.aid;
		newOne.sdkUid = this.sdkUid;
		newOne.hostId = this.hostId;
		newOne.roleId = this.roleId;
		newOne.onlineTime = this.onlineTime;
		newOne.roleEnterSN = this.roleEnterSN;
		newOne.timeStamp = this.timeStamp;
		newOne.quitReason = this.quitReason;
		newOne.platform = this.platform;
		newOne.key = this.key;
		newOne.username = this.username;
		return newOne;
	}

	/**
	 * QUERY and CHECK_QUERY both build a ClientQueryRequest; INIT is the only case that reads
	 * appChannel and sdkVersion.
	 */
	public SignedRequest generateAASRequest(AASConfig config) {
		switch (this.type) {
		case QUERY:
		case CHECK_QUERY:
			return new ClientQueryRequest(config.getMainApiPrefix(),
					config.gameId, this.loginSN, this.sdkUid, this.loginChannel, this.platform,this.username);
		case IS_NEED_REALNAME:
			return new IsNeedRealnameRequest(config.getMainApiPrefix(), config.gameId, this.udid, this.sdkUid, this.loginChannel, this.platform);
		case INIT:
			return new AasConfigRequest(config.getMainApiPrefix(), config.gameId, 
					this.loginChannel, this.appChannel, this.sdkVersion, this.platform);		
		default:
			return buildChannelRequest(config);
		}
	}

	public String getKey() {
		return this.key;
	}

	/**
	 * Only the login serial and SDK uid are compared; type, roleId and key do not matter.
	 */
	public boolean isRelevant(GameEvent event) {
		if (event == null) {
			return false;
		}
		return (loginSN.equals(event.loginSN)) && (sdkUid.equals(event.sdkUid));
	}

	/**
	 * True only for TIMING and QUIT.
	 */
	public boolean isRelyOnRoleSN() {
		return EventType.TIMING == this.type || EventType.QUIT == this.type;
	}

	/**
	 * Negative input is clamped, so -5 is stored as 0.
	 */
	public void setOnlineTime(long onlineTime) {
		if (onlineTime < 0) {
			onlineTime = 0;
		}
		this.onlineTime = onlineTime;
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
		JSONObject root = new JSONObject();
		try {
			root.put("client_login_sn", this.loginSN);
			root.put("role_enter_sn", this.roleEnterSN);
			root.put("login_channel", this.loginChannel);
			root.put("udid", this.udid);
			root.put("aid", this.aid);
			root.put("sdkuid", this.sdkUid);
			root.put("hostid", this.hostId);
			root.put("roleid", this.roleId);
			root.put("online_time", this.onlineTime);
			root.put("quit_reason", this.quitReason);
			root.put("type", this.type.ordinal());
			root.put("key", this.key);
			root.put("platform", this.platform);
			root.put("username",this.username);
		} catch (JSONException e) {
			AasLog.logException(e);
		}
		return root.toString();
	}

	/**
	 * Returns true only when the argument is non-null, this event is ENTER, TIMING or QUIT, and
	 * the sdkUids match; the argument's other fields, including loginSN, are not compared.
	 */
	public boolean update(GameEvent event, AasResponse response) {
		if (event == null) {
			return false;
		}
		if ((this.type != EventType.ENTER)
				&& (this.type != EventType.TIMING)
				&& (this.type != EventType.QUIT)) {
			return false;
		}
		if (!event.sdkUid.equals(this.sdkUid)) {
			return false;
		}
		this.roleEnterSN = response.roleEnterSN;
		return true;
	}
	
	/**
	 * A null role leaves identity strings null, aid and hostId at 0 and platform at "ad";
	 * onlineTime and roleEnterSN are never taken from the role.
	 */
	public GameEvent(EventType type, GameRole role){
		this.platform = "ad";
		this.fromHistory = false;
		this.type = type;
		if(role != null){
			this.loginChannel = role.loginChannel;
			this.loginSN = role.clientLoginSN;
			this.udid = role.udid;
			this.aid = role.aid;
			this.sdkUid = role.sdkUid;
			this.hostId = role.hostId;
			this.roleId = role.roleId;
			this.platform = role.platform;
			this.username = role.username;
		}
		this.key = String.valueOf(SystemClock.elapsedRealtime());
	}
	
	/**
	 * The ref must be non-null; quitReason is not copied and stays QUIT_OTHERS, and a fresh key is
	 * stamped.
	 */
	public GameEvent(EventType type, GameEvent ref){
		this.platform = "ad";
		this.fromHistory = false;
		this.type = type;
		this.loginChannel = ref.loginChannel;
		this.loginSN = ref.loginSN;
		this.udid = ref.udid;
		this.aid = ref.aid;
		this.sdkUid = ref.sdkUid;
		this.hostId = ref.hostId;
		this.roleId = ref.roleId;
		this.onlineTime = ref.onlineTime;
		this.roleEnterSN = ref.roleEnterSN;
		this.timeStamp = ref.timeStamp;
		this.platform = ref.platform;
		this.username = ref.username;
		this.key = String.valueOf(SystemClock.elapsedRealtime());
	}
	
	public GameEvent(EventType type, String udid, String sdkUid, String loginChannel, String loginSN, String platform,String username){
		this.fromHistory = false;
		this.type = type;
		this.udid = udid;
		this.sdkUid = sdkUid;
		this.loginChannel = loginChannel;
		this.loginSN = loginSN;
		this.platform = platform;
		this.username = username;
		this.key = String.valueOf(SystemClock.elapsedRealtime());
	}
}
