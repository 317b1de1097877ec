package com.netease.mpay.storage.module;

import android.app.Activity;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.netease.mpay.login.restore.ExLoginInfo;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.storage.consts.ChannelType;
import com.netease.mpay.widget.Base64Util;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * A stored login account: who the user is, the token of the login, and what the server said about
 * the account. Login type 2 is a guest, 7 and 14 are mobile accounts.
 */
public class AccountRecord extends FieldModule {
    /** The empty record, standing for "no account". */
    public static final AccountRecord DEFAULT = new AccountRecord();

    public String userId;
    public String token;
    public String tokenId;
    public String signKey;
    public int loginType;
    public int serverLoginType;
    public int platform = -1;
    public String userName;
    public String nickname;
    public String nickName;
    public String avatarUrl;
    public int avatarType;
    public String phone;
    public String bindPhone;
    public String maskedMobile;
    public String email;
    public String realName;
    public String ip;
    public String extInfo;
    public String extAccountId;
    public String extAccessToken;
    public String loginChannel;
    public String loginData;
    public String code;
    public String params;
    public String uniqueId;
    public String bindUid;
    public String globalGameUserId;
    public String guestUdid;
    /** The key the record is saved under in the account store. */
    public String storeKey;

    public long lastLoginTime;
    public int launchCount;
    public int loginCount;
    public int loginMode;
    public int retryTimes;
    public boolean loggedIn;
    public boolean autoLogin = true;
    public boolean tokenLogin;
    public boolean a50Enabled;
    public boolean protocolAccepted = true;
    public boolean needCaptcha;
    public boolean firstLogin;
    public boolean recentlyUsed;
    public boolean relogin;

    public boolean realnameVerified;
    public boolean realnameEnabled;
    public int realnameStatus;
    public int realnameLevel;
    public int realnameFlag;
    public boolean adult;
    public int age;
    public String statusMessage;
    public boolean needAas;
    public int mobileBindStatus;
    public boolean mobileVerified;
    public boolean relatedLogin;
    public String balance;
    public boolean depositRestricted;
    public boolean depositAllowed;
    public int securityStatus;
    public int bindAlertMode;
    public String welcomeStyle;
    public boolean pendingDeletion;
    public boolean deletable = true;
    public boolean bindable;
    public boolean thirdParty;
    public boolean linkedAccount;

    /** Per-type extras (mobile, open id, from_sms, ...), see AccountUtils. */
    public HashMap extras = new HashMap();

    /** Set once the record has been merged with a server answer in this process; not stored. */
    public transient boolean synced;
    public transient boolean loaded;

    public AccountRecord() {
    }

    /** The account of a login answer; loggedIn and autoLogin as given. */
    public AccountRecord(LoginResp resp, boolean loggedIn, boolean autoLogin) {
        this.userId = resp.uid;
        this.token = resp.token;
        this.tokenId = resp.tokenId;
        this.signKey = resp.signKey;
        this.loginType = resp.type;
        this.serverLoginType = resp.serverType;
        this.platform = resp.platform;
        this.nickname = resp.nickname;
        this.nickName = resp.nickName;
        this.avatarUrl = resp.avatarUrl;
        this.phone = resp.phone;
        this.bindPhone = resp.bindPhone;
        this.email = resp.email;
        this.realName = resp.realName;
        this.ip = resp.ip;
        this.extInfo = resp.extInfoJson;
        this.loginMode = resp.loginMode;
        this.loginCount = resp.loginCount;
        this.retryTimes = resp.retryTimes;
        this.needCaptcha = resp.needCaptcha;
        this.firstLogin = resp.firstLogin;
        this.tokenLogin = resp.tokenLogin;
        this.a50Enabled = resp.fromA50;
        this.protocolAccepted = resp.protocolAccepted;
        // a guest is the account that may be bound to another (ServiceLocator.checkBindAvailable)
        this.bindable = resp.isGuest;
        this.realnameVerified = resp.realnameSet;
        this.lastLoginTime = resp.loginTime;
        this.userName = !TextUtils.isEmpty(resp.clientUsername) ? resp.clientUsername
                : !TextUtils.isEmpty(resp.phone) ? resp.phone : resp.uid;
        this.bindUid = resp.bindUid;
        this.extAccountId = resp.extAccountId;
        this.extAccessToken = resp.extAccessToken;
        this.globalGameUserId = resp.globalGameUserId;
        this.guestUdid = resp.guestUdid;
        this.loginChannel = resp.loginChannel;
        this.maskedMobile = resp.maskRelatedMobile;
        this.mobileBindStatus = resp.mobileBindStatus;
        this.realnameStatus = resp.realnameVerifyStatus;
        this.needAas = resp.needAas;
        this.loggedIn = loggedIn;
        this.autoLogin = autoLogin;
        setOpenId(resp.openId);
    }

    /** An account restored from a guest data backup: known but not logged in. */
    public AccountRecord(ExLoginInfo info) {
        this.userId = info.uid;
        this.loginType = info.type;
        this.userName = info.clientUsername;
        this.lastLoginTime = info.lastLoginTimestamp;
        this.pendingDeletion = info.inAccountDeletion;
        this.maskedMobile = info.maskedMobile;
        if (info.loginBySms) {
            extras.put("from_sms", "1");
        }
    }

    /** Takes the extras of a login: those of the account's type and those the login task gives. */
    public void applyBuilder(AccountUtils.LoginInfoBuilder builder) {
        if (builder == null) {
            return;
        }
        AccountUtils utils = AccountUtils.forType(loginType);
        extras.putAll(utils.fromLoginResp(builder.resp));
        extras.putAll(utils.fromLoginInfo(builder));
    }

    public boolean isGuestAccount() {
        return 2 == loginType;
    }

    /** A guest account whose login can no longer be resumed. */
    public boolean isExpired() {
        return TextUtils.isEmpty(token);
    }

    /** Real name status 2: the server found the real name invalid. */
    public boolean isRealnameInvalid() {
        return 2 == realnameStatus;
    }

    public boolean hasRealnameStatus() {
        return 0 != realnameStatus;
    }

    /** Deposits are restricted and the balance left for them is used up. */
    public boolean isDepositBlocked() {
        return depositRestricted && "0".equals(balance);
    }

    /** A guest that can keep a photo of its account to restore it later. */
    public boolean canSaveGuestPhoto() {
        return isGuestAccount() && !TextUtils.isEmpty(tokenId);
    }

    /** The game token: the token id for a mobile login when asked for, else the login token. */
    public String getToken(boolean forGame) {
        return forGame && ChannelType.isMobileType(loginType) && !TextUtils.isEmpty(tokenId) ? tokenId : token;
    }

    public String getDisplayName() {
        return !TextUtils.isEmpty(nickname) ? nickname : userName;
    }

    /** The real name with all but its first character masked. */
    public String getRealname(Activity activity) {
        if (TextUtils.isEmpty(realName)) {
            return "";
        }
        StringBuilder masked = new StringBuilder(realName.substring(0, 1));
        for (int i = 1; i < realName.length(); i++) {
            masked.append('*');
        }
        return masked.toString();
    }

    public String getOpenId() {
        return (String) extras.get("open_id");
    }

    public void setOpenId(String openId) {
        if (TextUtils.isEmpty(openId)) {
            extras.remove("open_id");
        } else {
            extras.put("open_id", openId);
        }
    }

    /** The extras a token login sends back, as JSON; with the open id only when asked for. */
    public String getLoginExtra(boolean withOpenId) {
        HashMap values = new HashMap(extras);
        if (!withOpenId) {
            values.remove("open_id");
        }
        return new JSONObject(values).toString();
    }

    /** A digest of the account and its token, telling a changed login apart. */
    public String getSignature(boolean withToken) {
        String text = userId + ":" + loginType + (withToken ? ":" + token : "");
        return Base64Util.encode(Base64Util.digest(text.getBytes()));
    }

    /** The account as the game sees it, in JSON. */
    public String toUserData(boolean withToken) {
        HashMap values = new HashMap();
        values.put("uid", userId);
        values.put("username", userName);
        values.put("nickname", nickname);
        values.put("login_type", String.valueOf(loginType));
        if (withToken) {
            values.put("token", token);
        }
        return new JSONObject(values).toString();
    }

    public String getLastLoginTime(Activity activity) {
        return lastLoginTime <= 0 ? "" : DateFormat.format("yyyy-MM-dd HH:mm", lastLoginTime).toString();
    }

    public String getLastLoginTimeCompact(Activity activity) {
        return lastLoginTime <= 0 ? "" : DateFormat.format("MM-dd", lastLoginTime).toString();
    }

    @Override
    public CloneableModule copy() {
        AccountRecord record = (AccountRecord) cloneShallow();
        if (record != null) {
            record.extras = copyMap(extras);
        }
        return record;
    }
}
