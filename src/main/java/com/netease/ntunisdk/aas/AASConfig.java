/*
 * Holds the anti-addiction SDK's runtime settings: identity values, the main API host, float
 * placement, mode flags and a server status. init merges caller values with any already set,
 * creates a channel handler through ChannelFactory if none exists, and takes aasEnabled from that
 * handler's isEnterAllowed. setLoginChannelApi replaces the handler and recomputes aasEnabled, and
 * setAasMode can later overwrite it, so whichever of the three runs last decides the value.
 * showCountDown needs both aasEnabled and countDownEnabled, and only setAasMode is synchronized.
 */
package com.netease.ntunisdk.aas;

import android.text.TextUtils;
import android.util.Base64;

import com.netease.ntunisdk.aas.channel.ChannelFactory;
import com.netease.ntunisdk.aas.channel.ChannelHandler;
import com.netease.ntunisdk.aas.wigdet.AasLog;

public class AASConfig {
	public static final long APP_KEEP_LIVE = 60;
	public static final long DOT_TIME_INTERVAL = 10;
	public static final long NETWORK_ERROR_SLEEP = 10 * 1000;
	public static final long NETWORK_FAILED_SLEEP = 10 * 1000;
	public static final long NETWORK_RETRY_TIME_OUT = 2 * 60 * 1000;
	public static final long RESTORE_REAL_NAME_WAIT_FOR_ON_PAUSE = 1000;
	public static final long RESTORE_REAL_NAME_WAIT_FOR_RESULT = 1000;
	public static final int TOAST_DURATION_TIME = 5000;
	public static final long TOAST_SHOW_AT_TIME = 900;
	public static final long UPDATE_FLOAT_TIME_INTERVAL = 3;

	/**
	 * Decoded once at class load; setLoginChannel falls back to it on empty input, and
	 * is3rdLoginChannel treats it as the one non-third-party channel.
	 */
	private static final String defaultChannel = new String(Base64.decode("bmV0ZWFzZQ==", Base64.DEFAULT));


	/**
	 * GameEvent hands every event type it does not build itself to this handler, so it must be set
	 * by init or setLoginChannelApi before such events are turned into requests.
	 */
	public ChannelHandler channelStub;
	public String gameId;
	public String skinPath;

	String apiKey;
	/**
	 * Both gravities start at 0, which isFloatGravityValid rejects, so placement stays invalid
	 * until both are set within 1 to 3.
	 */
	int floatXGravity = 0;
	int floatXOffset;
	int floatYGravity = 0;
	int floatYOffset;
	private boolean hasFetchConfig;
	private String mainApiPrefix;
	String loginChannel;
	boolean needAas = true;
	String udid;
	boolean aasModeFlag = true;
	String aasModeUrl;
	String aasModeParam;
	String unRealNameTitle;
	String unRealNameText;
	/**
	 * Starts false and is only changed by init, setLoginChannelApi and setAasMode.
	 */
	private boolean aasEnabled = false;
	/**
	 * Starts at 1; isAASClose reports closed only for exactly 0.
	 */
	private int status = 1;
	boolean countDownEnabled = false;
	boolean showGuideDirectly = false;
	boolean forcedRealnameDialog = false;

	AASConfig() {
	}

	/**
	 * TextUtils.isEmpty covers both null and "", so valueOrDefault("", "g1") gives "g1" while
	 * valueOrDefault("g0", "g1") keeps "g0".
	 */
	private String valueOrDefault(String value, String or) {
		return TextUtils.isEmpty(value) ? or : value;
	}

	public String getApiKey() {
		return this.apiKey;
	}

	public int getFloatXGravity() {
		return this.floatXGravity;
	}

	public int getFloatXOffset() {
		return this.floatXOffset;
	}

	public int getFloatYGravity() {
		return this.floatYGravity;
	}

	public int getFloatYOffset() {
		return this.floatYOffset;
	}

	public String getGameId() {
		return this.gameId;
	}

	public String getLoginChannel() {
		return this.loginChannel;
	}

	public String getMainApiPrefix() {
		return this.mainApiPrefix;
	}

	public String getSkinPath() {
		return this.skinPath;
	}

	public String getUdid() {
		return this.udid;
	}
	
	/**
	 * 已有的非空值优先，否则使用传入的值
	 * 
	 * @param gameId 游戏id
	 * @param apiKey 键值
	 * @param loginChannel 登录渠道
	 * @param udid 设备id
	 * @param mainHost 主域名
	 */
	public void init(String gameId, String apiKey, String loginChannel, String udid, String mainHost) {
		this.gameId = valueOrDefault(this.gameId, gameId);
		this.apiKey = valueOrDefault(this.apiKey, apiKey);
		this.loginChannel = valueOrDefault(this.loginChannel, loginChannel);
		this.udid = valueOrDefault(this.udid, udid);
		this.mainApiPrefix = valueOrDefault(this.mainApiPrefix, mainHost);
		// A handler installed earlier by setLoginChannelApi is kept, but aasEnabled is still
		// recomputed from it on every init call.
		if (channelStub == null) {
			channelStub = new ChannelFactory().createChannel();
		}
		aasEnabled = channelStub.isEnterAllowed();
	}

	public boolean is3rdLoginChannel() {
		return is3rdLoginChannel(this.loginChannel);
	}

	public boolean isAASClose() {
		return 0 == status;
	}

	/**
	 * The host comes from init or updateMainHost, so this stays false until one of them has
	 * supplied a non-empty value.
	 */
	public boolean isAASReady() {
		return !TextUtils.isEmpty(this.mainApiPrefix)
				&& ForegroundMonitor.isInitialized();
	}

	/**
	 * Each gravity must lie in 1 to 3 inclusive; for example x=2, y=3 gives true, while the
	 * default x=0 gives false.
	 */
	public boolean isFloatGravityValid() {
		if (this.floatXGravity < 1 || this.floatXGravity > 3
				|| this.floatYGravity < 1 || this.floatYGravity > 3) {
			return false;
		}
		return true;
	}

	public boolean isHasFetchConfig() {
		return this.hasFetchConfig;
	}

	/**
	 * aasMode overwrites the aasEnabled value that init or setLoginChannelApi took from the
	 * channel handler.
	 */
	public synchronized void setAasMode(boolean aasMode, boolean aasModeFlag, String aasModeUrl, String aasModeParam) {
		this.aasModeFlag = aasModeFlag;
		this.aasModeUrl = aasModeUrl;
		this.aasEnabled = aasMode;
		this.aasModeParam = aasModeParam;
	}

	public void setHasFetchConfig(boolean hasFetchConfig) {
		this.hasFetchConfig = hasFetchConfig;
	}

	/**
	 * Unlike init, this always overwrites, and null or empty input stores the default channel
	 * rather than null.
	 */
	public void setLoginChannel(String loginChannel) {
		if (TextUtils.isEmpty(loginChannel)) {
			this.loginChannel = defaultChannel;
		} else {
			this.loginChannel = loginChannel;
		}
	}
	
	/**
	 * Discards any existing handler, so a later init keeps this one instead of creating its own.
	 */
	public void setLoginChannelApi(ChannelApi api){
		channelStub = new ChannelFactory(api).createChannel();
		aasEnabled = channelStub.isEnterAllowed();
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
	public boolean showCountDown(){
		return aasEnabled && countDownEnabled;
	}
	
	/**
	 * An empty host is ignored, so an existing prefix is never cleared; a non-empty one replaces
	 * it, unlike in init.
	 */
	public void updateMainHost(String mainHost){
		if(!TextUtils.isEmpty(mainHost)){
			this.mainApiPrefix = mainHost;
			AasLog.debug("updateMainHost to " + mainApiPrefix);
		}
	}
	
	/**
	 * Each text is checked on its own, so an empty argument leaves that field as it was.
	 */
	public void updateUnRealNameText(String unRealNameTitle, String unRealNameText){
		if(!TextUtils.isEmpty(unRealNameTitle)){
			this.unRealNameTitle = unRealNameTitle;
		}
		if(!TextUtils.isEmpty(unRealNameText)){
			this.unRealNameText = unRealNameText;
		}
	}

	/**
	 * Null, empty and the default channel give false; any other non-empty channel gives true.
	 */
	public static boolean is3rdLoginChannel(String loginChannel) {
		return !TextUtils.isEmpty(loginChannel)
				&& !defaultChannel.equals(loginChannel);
	}
}
