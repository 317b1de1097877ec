/*
 * Holds the result of a login as plain public fields and derives decisions from them. These
 * decisions are which token to use, whether bind or verify steps follow, whether a realname
 * confirmation is pending, and whether a given id belongs to a different account. The helpers only
 * read fields, so their answers change as soon as a field is reassigned.
 */
package com.netease.mpay.server.response;

import android.text.TextUtils;

import com.netease.mpay.storage.consts.ChannelType;

import java.util.ArrayList;

public class LoginResp extends BaseResponse {
    public String uid;
    public String token;

    public String signKey;
    public String tokenId;

    public int type;
    public int serverType;
    public int platform;
    public int loginMode;
    public String ip;

    public String region;
    public boolean isGuest;
    public boolean firstLogin;

    public boolean tokenLogin;
    public boolean fromA50;
    public String openId;
    public long loginTime;
    public String nickname;
    public String avatarUrl;
    public String avatar;

    public boolean migrated;
    public boolean newUser;

    public Boolean verified;
    public boolean realnameSet;
    public boolean fromTokenLogin = false;

    public String phone;
    public String bindPhone;
    public String idCard;
    public String realName;

    public int retryTimes = -1;
    public int loginCount = 0;

    public String email;

    public BindInfo bindInfo;
    public VerifyInfo verifyInfo;

    public String sessionKey;
    public String ticketValue;

    public String nickName;

    public String extInfoJson;

    /**
     * Both protocol flags start true, so a response that never sets them reads as accepted and as
     * still needing the protocol.
     */
    public boolean protocolAccepted = true;
    public String protocolVersion;

    public boolean needSms;
    public boolean needCaptcha;
    public boolean needProtocol = true;

    public ArrayList gameList;

    public String clientUsername;
    public String bindUid;
    public String extAccountId;
    public String extAccessToken;
    public String globalGameUserId;
    public String guestUdid;
    public String loginChannel;
    public String maskRelatedMobile;
    public int mobileBindStatus;
    public int realnameVerifyStatus;
    public boolean needAas;

    /** The realname the server asks the user to confirm after the login, if any. */
    public RealnameConfirm realnameConfirm;

    public static class RealnameConfirm {
        public String message;
        public String resetModule;
    }

    /**
     * Pending whenever realnameConfirm is non-null, whatever its message holds.
     */
    public boolean needsRealnameConfirm() {
        return realnameConfirm != null;
    }

    /** The name the user knows the account by: the mobile number, else the typed name. */
    public String getDisplayToken() {
        // Example: an empty phone and clientUsername "abc" give "abc"; if both are empty,
        // clientUsername is returned as it is, possibly null.
        return !TextUtils.isEmpty(phone) ? phone : clientUsername;
    }

    // login type 7 carries its token in tokenId, all others in signKey
    public String resolveToken() {
        return (7 == type)
                ? tokenId
                : signKey;
    }

    public boolean hasBindInfo() {
        // Both key and value must be non-empty, so a bindInfo with either one missing counts as
        // none.
        return bindInfo != null && !TextUtils.isEmpty(bindInfo.key) && !TextUtils.isEmpty(bindInfo.value);
    }

    public boolean needOtherVerify() {
        // SMS takes precedence: a verifyInfo that contains VERIFY_SMS makes this false even when
        // other types are listed, so at most one of the two checks is true.
        return verifyInfo != null && verifyInfo.size() > 0 && !needSmsVerify();
    }

    public boolean isVerified() {
        // A null verified counts as false.
        return Boolean.TRUE.equals(verified);
    }

    public boolean needSmsVerify() {
        return verifyInfo != null && verifyInfo.contains(VerifyInfo.VerifyType.VERIFY_SMS);
    }

    @Override
    public String toString() {
        // Prints a fixed subset of fields under their own labels; for example, migrated prints as
        // isAccountMigrated.
        return "Login{" +
                "uid='" + uid + '\'' +
                ", token='" + token + '\'' +
                ", type=" + type +
                ", serverType=" + serverType +
                ", platform=" + platform +
                ", extInfoJson='" + extInfoJson + '\'' +
                ", isAccountMigrated=" + migrated +
                ", isNewUser=" + newUser +
                ", isFromTokenLogin=" + fromTokenLogin +
                ", isFromA50=" + fromA50 +
                ", hasAcceptProtocol=" + protocolAccepted +
                '}';
    }

    public boolean isAnotherAccount(String another) {
        // True only when every check passes. For example, uid "u1", bindPhone "138" and another
        // "138" give false, and so does any local login type or an empty uid.
        return !TextUtils.isEmpty(another)
                && !ChannelType.isLocalLogin(type)
                && !TextUtils.isEmpty(uid)
                && !TextUtils.equals(another, uid)
                && !TextUtils.equals(another, bindPhone);
    }
}
