/*
 * Holds one player role's identity along with its real-name and remaining-time state, which
 * package code updates through the setters as results arrive. createAASGameRole fills the identity
 * from caller values plus the udid and login channel read from the AntiAddiction singleton's
 * config, so that config must be set up first. GameEvent's constructor copies these identity
 * fields into each event.
 */
package com.netease.ntunisdk.aas;

import android.text.TextUtils;

import com.netease.ntunisdk.aas.wigdet.AasLog;

public class GameRole {
	public int aid;
	private boolean hasRealname = false;
	private int realNameStatus = 0;
	/**
	 * Starts at -1, so isNoTimeLeft stays false until a value is set; only exactly 0 counts.
	 */
	private int leftTime = -1;
	public boolean isNeedAAS = true;
	public String sdkUid;
	public String clientLoginSN;
	public String loginChannel;
	public String username;
	public String appChannel;
	public String udid;
	public String roleId;
	public int hostId;
	public String platform = "ad";
	
    public static GameRole createAASGameRole(String clientLoginSN,
            int aasAid, String sdkUid, String roleId, int hostId, String platform,String username) {
        AASConfig config = AntiAddiction.getInstance().getConfig();
        GameRole gameRole = new GameRole();
        gameRole.clientLoginSN = clientLoginSN;
        gameRole.sdkUid = sdkUid;
        gameRole.aid = aasAid;
        gameRole.roleId = roleId;
        gameRole.hostId = hostId;
        gameRole.udid = config.getUdid();
        gameRole.hasRealname = false;
        gameRole.loginChannel = config.getLoginChannel();
        // An empty platform keeps the "ad" default.
        if (!TextUtils.isEmpty(platform)) {
            gameRole.platform = platform;
        }
        gameRole.username = username;
        gameRole.isNeedAAS = true;
        return gameRole;
    }

	public GameRole() {
	}

	void setHasRealname(boolean hasRealname) {
		AasLog.debug("GameRole: setHasRealname = " + hasRealname);
		this.hasRealname = hasRealname;
	}

	int getRealNameStatus() {
		return realNameStatus;
	}

	// false only when not real-named and the status is 0 or 3
	boolean needsRealName() {
		// A new role has hasRealname false and status 0, so this returns false until either
		// changes; for example status 4 gives true.
		if (!hasRealname && (realNameStatus == 0 || realNameStatus == 3)) {
			return false;
		} else {
			return true;
		}
	}

	boolean isNoTimeLeft() {
		return leftTime == 0;
	}

	boolean isRealNameRejected() {
		return realNameStatus == 4;
	}

	void setRealNameStatus(int realNameStatus) {
		AasLog.debug("GameRole: setRealNameStatus = " + realNameStatus);
		this.realNameStatus = realNameStatus;
	}

	int getLeftTime() {
		return this.leftTime;
	}

	void setLeftTime(int leftTime) {
		AasLog.debug("GameRole: setLeftTime = " + leftTime);
		this.leftTime = leftTime;
	}
}
