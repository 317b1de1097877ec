/*
 * Result with fixed code 1002 that carries a logged-in account's 25 public fields. It can be
 * filled from a server LoginResp, from a stored AccountRecord, or from an incoming Intent. All
 * three paths go through LoginResultBuilder and the private constructor, which copies each builder
 * value into its field. fillBundle writes every field under a RESULT_* key, and the protected
 * Intent constructor reads the same keys back, so the two must list the same fields. In the
 * LoginResp and AccountRecord paths the device id comes from LoginContext's current login info,
 * not from the source object.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.login.LoginContext;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.storage.module.AccountRecord;

/**
 * 登录结果
 */
public class LoginResult2 extends ActivityResult2 {

    /**
     * Taken from LoginContext.getInstance().getLoginInfo() in the LoginResp and AccountRecord
     * constructors, so a login info must exist at that moment; a null one would throw
     * NullPointerException when deviceId is read.
     */
    public String devId;
    public String uid;
    public String token;
    public int loginType;
    public int serverLoginType;
    public String bindUid;
    public String maskRelatedMobile;
    public String nickname;
    public String avatarUrl;
    public String clientUsername;
    public boolean realnameSet;
    public int realnameVerifyStatus;
    public int mobileBindStatus;
    public String extAccessToken;
    public String extInfoJson;
    public String extAccountId;
    public int platform;
    public boolean needAas;
    public String loginChannel;
    public String guestUdid;
    public String globalGameUserId;
    /**
     * Set only by the Intent constructor. The LoginResp and AccountRecord constructors never call
     * setUsed, so this is false for results built from those.
     */
    public boolean isUsed;
    public boolean isFromA50;
    public boolean isFromTokenLogin;
    /**
     * The initial true is always replaced in the private constructor by the builder's value, which
     * itself starts as true.
     */
    public boolean hasAcceptProtocol = true;

    /**
     * Every public constructor delegates here with a built LoginResultBuilder. A new field needs a
     * line here, a builder field and setter, a put in fillBundle and a get in the Intent
     * constructor. Otherwise it will stay at its default after a round trip through a bundle.
     */
    private LoginResult2(LoginResultBuilder builder) {
        super(1002);
        devId = builder.devId;
        uid = builder.uid;
        token = builder.token;
        loginType = builder.loginType;
        serverLoginType = builder.serverLoginType;
        bindUid = builder.bindUid;
        clientUsername = builder.clientUsername;
        nickname = builder.nickname;
        avatarUrl = builder.avatarUrl;
        realnameSet = builder.realnameSet;
        this.realnameVerifyStatus = builder.realnameVerifyStatus;
        mobileBindStatus = builder.mobileBindStatus;
        maskRelatedMobile = builder.maskRelatedMobile;
        extAccessToken = builder.extAccessToken;
        extInfoJson = builder.extInfoJson;
        extAccountId = builder.extAccountId;
        platform = builder.platform;
        isUsed = builder.isUsed;
        needAas = builder.needAas;
        loginChannel = builder.loginChannel;
        globalGameUserId = builder.globalGameUserId;
        isFromA50 = builder.isFromA50;
        isFromTokenLogin = builder.isFromTokenLogin;
        hasAcceptProtocol = builder.hasAcceptProtocol;
        guestUdid = builder.guestUdid;
    }

    /**
     * Fluent builder: each setter stores one value and returns the same builder, so calls chain.
     * Fields that are not set keep Java defaults (null, 0, false), except hasAcceptProtocol, which
     * starts as true. Nothing is validated; whatever is set is copied as given.
     */
    public static class LoginResultBuilder {
        private String devId;
        private String uid;
        private String token;
        private int loginType;
        private int serverLoginType;
        private String bindUid;
        private String maskRelatedMobile;
        private String nickname;
        private String avatarUrl;
        private String clientUsername;
        private boolean realnameSet;
        private int realnameVerifyStatus;
        private int mobileBindStatus;
        private String extAccessToken;
        private String extInfoJson;
        private String extAccountId;
        private int platform;
        private boolean needAas;
        private String loginChannel;
        private String guestUdid;
        private String globalGameUserId;
        private boolean isUsed;
        private boolean isFromA50;
        private boolean isFromTokenLogin;
        /**
         * Default true, so a builder that never calls setHasAcceptProtocol yields a result that
         * reports the protocol as accepted.
         */
        private boolean hasAcceptProtocol = true;

        /**
         * Setters take values as given, with no null checks; a null avatar URL stays null in the
         * result.
         */
        public LoginResultBuilder setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
            return this;
        }

        public LoginResultBuilder setBindUid(String bindUid) {
            this.bindUid = bindUid;
            return this;
        }

        public LoginResultBuilder setClientUsername(String clientUsername) {
            this.clientUsername = clientUsername;
            return this;
        }

        public LoginResultBuilder setDevId(String devId) {
            this.devId = devId;
            return this;
        }

        public LoginResultBuilder setLoginType(int loginType) {
            this.loginType = loginType;
            return this;
        }

        public LoginResultBuilder setExtAccountId(String extAccountId) {
            this.extAccountId = extAccountId;
            return this;
        }

        public LoginResultBuilder setExtInfoJson(String extInfoJson) {
            this.extInfoJson = extInfoJson;
            return this;
        }

        public LoginResultBuilder setGlobalGameUserId(String globalGameUserId) {
            this.globalGameUserId = globalGameUserId;
            return this;
        }

        public LoginResultBuilder setGuestUdid(String guestUdid) {
            this.guestUdid = guestUdid;
            return this;
        }

        public LoginResultBuilder setLoginChannel(String loginChannel) {
            this.loginChannel = loginChannel;
            return this;
        }

        public LoginResultBuilder setMaskRelatedMobile(String maskRelatedMobile) {
            this.maskRelatedMobile = maskRelatedMobile;
            return this;
        }

        public LoginResultBuilder setNickname(String nickname) {
            this.nickname = nickname;
            return this;
        }

        public LoginResultBuilder setToken(String token) {
            this.token = token;
            return this;
        }

        public LoginResultBuilder setUid(String uid) {
            this.uid = uid;
            return this;
        }

        public LoginResultBuilder setMobileBindStatus(int mobileBindStatus) {
            this.mobileBindStatus = mobileBindStatus;
            return this;
        }

        public LoginResultBuilder setPlatform(int platform) {
            this.platform = platform;
            return this;
        }

        public LoginResultBuilder setRealnameVerifyStatus(int realnameVerifyStatus) {
            this.realnameVerifyStatus = realnameVerifyStatus;
            return this;
        }

        public LoginResultBuilder setServerLoginType(int serverLoginType) {
            this.serverLoginType = serverLoginType;
            return this;
        }

        public LoginResultBuilder setRealnameSet(boolean realnameSet) {
            this.realnameSet = realnameSet;
            return this;
        }

        public LoginResultBuilder setUsed(boolean isUsed) {
            this.isUsed = isUsed;
            return this;
        }

        public LoginResultBuilder setFromA50(boolean isFromA50) {
            this.isFromA50 = isFromA50;
            return this;
        }
        
        public LoginResultBuilder setFromTokenLogin(boolean isFromTokenLogin) {
            this.isFromTokenLogin = isFromTokenLogin;
            return this;
        }

        public LoginResultBuilder setHasAcceptProtocol(boolean hasAcceptProtocol) {
            this.hasAcceptProtocol = hasAcceptProtocol;
            return this;
        }

        public LoginResultBuilder setNeedAas(boolean needAas) {
            this.needAas = needAas;
            return this;
        }

        public LoginResultBuilder setExtAccessToken(String extAccessToken) {
            this.extAccessToken = extAccessToken;
            return this;
        }
    }

    /**
     * Maps a server login response field by field. Some names differ, for example type to
     * loginType, serverType to serverLoginType, fromA50 to isFromA50 and protocolAccepted to
     * hasAcceptProtocol. The order of setter calls does not matter because each setter writes a
     * separate builder field.
     */
    public LoginResult2(LoginResp loginResp) {
        this(new LoginResultBuilder()
                .setDevId(LoginContext.getInstance().getLoginInfo().deviceId)
                .setUid(loginResp.uid)
                .setToken(loginResp.token)
                .setLoginType(loginResp.type)
                .setServerLoginType(loginResp.serverType)
                .setBindUid(loginResp.bindUid)
                .setClientUsername(loginResp.clientUsername)
                .setNickname(loginResp.nickname)
                .setAvatarUrl(loginResp.avatarUrl)
                .setRealnameSet(loginResp.realnameSet)
                .setRealnameVerifyStatus(loginResp.realnameVerifyStatus)
                .setMobileBindStatus(loginResp.mobileBindStatus)
                .setMaskRelatedMobile(loginResp.maskRelatedMobile)
                .setExtAccessToken(loginResp.extAccessToken)
                .setExtInfoJson(loginResp.extInfoJson)
                .setExtAccountId(loginResp.extAccountId)
                .setPlatform(loginResp.platform)
                .setNeedAas(loginResp.needAas)
                .setLoginChannel(loginResp.loginChannel)
                .setGlobalGameUserId(loginResp.globalGameUserId)
                .setFromA50(loginResp.fromA50)
                .setFromTokenLogin(loginResp.fromTokenLogin)
                .setHasAcceptProtocol(loginResp.protocolAccepted)
                .setGuestUdid(loginResp.guestUdid)
        );
    }

    /**
     * Builds a result from a locally stored account record, so no server response is needed.
     * Several fields are renamed on the way: userId to uid, userName to clientUsername,
     * realnameVerified to realnameSet, realnameStatus to realnameVerifyStatus, maskedMobile to
     * maskRelatedMobile, extInfo to extInfoJson, a50Enabled to isFromA50 and tokenLogin to
     * isFromTokenLogin.
     */
    public LoginResult2(AccountRecord account) {
        this(new LoginResultBuilder()
                .setDevId(LoginContext.getInstance().getLoginInfo().deviceId)
                .setUid(account.userId)
                .setToken(account.token)
                .setLoginType(account.loginType)
                .setServerLoginType(account.serverLoginType)
                .setBindUid(account.bindUid)
                .setClientUsername(account.userName)
                .setNickname(account.nickname)
                .setAvatarUrl(account.avatarUrl)
                .setRealnameSet(account.realnameVerified)
                .setRealnameVerifyStatus(account.realnameStatus)
                .setMobileBindStatus(account.mobileBindStatus)
                .setMaskRelatedMobile(account.maskedMobile)
                .setExtAccessToken(account.extAccessToken)
                .setExtInfoJson(account.extInfo)
                .setExtAccountId(account.extAccountId)
                .setPlatform(account.platform)
                .setNeedAas(account.needAas)
                .setLoginChannel(account.loginChannel)
                .setGlobalGameUserId(account.globalGameUserId)
                .setFromA50(account.a50Enabled)
                .setFromTokenLogin(account.tokenLogin)
                .setHasAcceptProtocol(account.protocolAccepted)
                .setGuestUdid(account.guestUdid)
        );
    }

    /**
     * Inverse of fillBundle: reads each RESULT_* key with the getter matching the type it was
     * written with (getString, getInt or getBoolean). A key written with one type and read with
     * another would not give back the value, so the two methods must change together. Values
     * absent from the Intent become whatever IntentData's getters return for a missing key.
     */
    protected LoginResult2(Intent intent) {
        this(new LoginResultBuilder()
                .setDevId(IntentData.getString(intent, IntentKey.RESULT_DEV_ID))
                .setUid(IntentData.getString(intent, IntentKey.RESULT_UID))
                .setToken(IntentData.getString(intent, IntentKey.RESULT_TOKEN))
                .setLoginType(IntentData.getInt(intent, IntentKey.RESULT_LOGIN_TYPE))
                .setServerLoginType(IntentData.getInt(intent, IntentKey.RESULT_SERVER_LOGIN_TYPE))
                .setBindUid(IntentData.getString(intent, IntentKey.RESULT_BIND_UID))
                .setClientUsername(IntentData.getString(intent, IntentKey.RESULT_CLIENT_USERNAME))
                .setNickname(IntentData.getString(intent, IntentKey.RESULT_NICKNAME))
                .setAvatarUrl(IntentData.getString(intent, IntentKey.RESULT_AVATAR_URL))
                .setRealnameSet(IntentData.getBoolean(intent, IntentKey.RESULT_REALNAME_SET))
                .setRealnameVerifyStatus(IntentData.getInt(intent, IntentKey.RESULT_REALNAME_VERIFY_STATUS))
                .setMobileBindStatus(IntentData.getInt(intent, IntentKey.RESULT_MOBILE_BIND_STATUS))
                .setMaskRelatedMobile(IntentData.getString(intent, IntentKey.RESULT_MASK_RELATED_MOBILE))
                .setExtAccessToken(IntentData.getString(intent, IntentKey.RESULT_EXT_ACCESS_TOKEN))
                .setExtInfoJson(IntentData.getString(intent, IntentKey.RESULT_EXT_INFO_JSON))
                .setExtAccountId(IntentData.getString(intent, IntentKey.RESULT_EXT_ACCOUNT_ID))
                .setPlatform(IntentData.getInt(intent, IntentKey.RESULT_PLATFORM))
                .setUsed(IntentData.getBoolean(intent, IntentKey.RESULT_IS_USED))
                .setNeedAas(IntentData.getBoolean(intent, IntentKey.RESULT_NEED_AAS))
                .setLoginChannel(IntentData.getString(intent, IntentKey.RESULT_LOGIN_CHANNEL))
                .setGlobalGameUserId(IntentData.getString(intent, IntentKey.RESULT_GLOBAL_GAME_USER_ID))
                .setFromA50(IntentData.getBoolean(intent, IntentKey.RESULT_IS_FROM_A50))
                .setFromTokenLogin(IntentData.getBoolean(intent, IntentKey.RESULT_IS_FROM_TOKEN_LOGIN))
                .setHasAcceptProtocol(IntentData.getBoolean(intent, IntentKey.RESULT_HAS_ACCEPT_PROTOCOL))
                .setGuestUdid(IntentData.getString(intent, IntentKey.RESULT_GUEST_UDID))
        );
    }

    /**
     * Writes every one of the 25 fields under its RESULT_* key with no null or empty check, so,
     * unlike PayOrderIntent, no value is left out. The Intent constructor reads each key back with
     * the matching type.
     */
    @Override
    void fillBundle(Bundle bundle) {
        // devId is written as held, so the value saved is the one captured at construction time,
        // not a fresh read of LoginContext.
        IntentData.putString(bundle, IntentKey.RESULT_DEV_ID, devId);
        IntentData.putString(bundle, IntentKey.RESULT_UID, uid);
        IntentData.putString(bundle, IntentKey.RESULT_TOKEN, token);
        IntentData.putInt(bundle, IntentKey.RESULT_LOGIN_TYPE, loginType);
        IntentData.putInt(bundle, IntentKey.RESULT_SERVER_LOGIN_TYPE, serverLoginType);
        IntentData.putString(bundle, IntentKey.RESULT_BIND_UID, bindUid);
        IntentData.putString(bundle, IntentKey.RESULT_CLIENT_USERNAME, clientUsername);
        IntentData.putString(bundle, IntentKey.RESULT_NICKNAME, nickname);
        IntentData.putString(bundle, IntentKey.RESULT_AVATAR_URL, avatarUrl);
        // realnameSet and realnameVerifyStatus travel as separate keys, a boolean and an int, and
        // are restored independently.
        IntentData.putBoolean(bundle, IntentKey.RESULT_REALNAME_SET, realnameSet);
        IntentData.putInt(bundle, IntentKey.RESULT_REALNAME_VERIFY_STATUS, realnameVerifyStatus);
        IntentData.putInt(bundle, IntentKey.RESULT_MOBILE_BIND_STATUS, mobileBindStatus);
        IntentData.putString(bundle, IntentKey.RESULT_MASK_RELATED_MOBILE, maskRelatedMobile);
        IntentData.putString(bundle, IntentKey.RESULT_EXT_ACCESS_TOKEN, extAccessToken);
        IntentData.putString(bundle, IntentKey.RESULT_EXT_INFO_JSON, extInfoJson);
        IntentData.putString(bundle, IntentKey.RESULT_EXT_ACCOUNT_ID, extAccountId);
        IntentData.putInt(bundle, IntentKey.RESULT_PLATFORM, platform);
        IntentData.putBoolean(bundle, IntentKey.RESULT_IS_USED, isUsed);
        IntentData.putBoolean(bundle, IntentKey.RESULT_NEED_AAS, needAas);
        IntentData.putString(bundle, IntentKey.RESULT_LOGIN_CHANNEL, loginChannel);
        IntentData.putString(bundle, IntentKey.RESULT_GLOBAL_GAME_USER_ID, globalGameUserId);
        IntentData.putBoolean(bundle, IntentKey.RESULT_IS_FROM_A50, isFromA50);
        IntentData.putBoolean(bundle, IntentKey.RESULT_IS_FROM_TOKEN_LOGIN, isFromTokenLogin);
        // Written explicitly, so a false value read back from the same key stays false instead of
        // taking the builder's default of true.
        IntentData.putBoolean(bundle, IntentKey.RESULT_HAS_ACCEPT_PROTOCOL, hasAcceptProtocol);
        IntentData.putString(bundle, IntentKey.RESULT_GUEST_UDID, guestUdid);
    }
}
