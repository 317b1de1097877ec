package com.netease.mpay.storage.module;

import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.storage.consts.ChannelType;

import java.util.HashMap;

/**
 * What an account's type adds to its record: the extras kept from a login, and the checks on them.
 * Subclasses handle the types with extras of their own (MobileState for mobile accounts).
 */
public class AccountUtils {

    /** What a login task knows about the login beyond the server's answer. */
    public static class LoginInfoBuilder {
        final LoginResp resp;
        boolean flag;
        boolean remember;

        public LoginInfoBuilder(LoginResp resp) {
            this.resp = resp;
        }

        /** The login passed an extra check (a captcha). */
        public LoginInfoBuilder setFlag(boolean flag) {
            this.flag = flag;
            return this;
        }

        /** The user asked to remember the account. */
        public LoginInfoBuilder setRemember(boolean remember) {
            this.remember = remember;
            return this;
        }
    }

    static AccountUtils forType(int loginType) {
        if (ChannelType.isMobileType(loginType)) {
            return new MobileState();
        }
        return ChannelType.isExternalType(loginType) ? new ExternalAccount() : new AccountUtils();
    }

    protected HashMap fromLoginResp(LoginResp loginResp) {
        return new HashMap();
    }

    protected HashMap fromLoginInfo(LoginInfoBuilder builder) {
        HashMap map = new HashMap();
        map.put("flag", builder.flag ? "1" : "0");
        map.put("remember", builder.remember ? "1" : "0");
        return map;
    }

    public static boolean hasType(AccountRecord record, int loginType) {
        return record != null && record.loginType == loginType;
    }

    public static boolean isGuestAccount(AccountRecord record) {
        return hasType(record, 2);
    }

    /** A mobile account that logged in by SMS code. */
    public static boolean isLoginBySms(AccountRecord record) {
        return record != null && "1".equals(record.extras.get("from_sms"));
    }

    /** A mobile account: it logs in with its mobile number. */
    public static boolean needsMobileLogin(AccountRecord record) {
        return record != null && ChannelType.isMobileType(record.loginType);
    }

    public static boolean isMobileBound(AccountRecord record) {
        return record != null && (needsMobileLogin(record) || 1 == record.mobileBindStatus);
    }

    /** A login of another channel that the account is linked to. */
    public static boolean isLinkedLogin(AccountRecord record) {
        return record != null && record.linkedAccount;
    }

    public static boolean isRelatedLoginBound(AccountRecord record) {
        return record != null && record.relatedLogin;
    }
}
