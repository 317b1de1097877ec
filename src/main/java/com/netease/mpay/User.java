/*
 * Builds the game-facing account from one of three sources: a login result, a server login
 * response, or an account record stored on this device. Each constructor copies uid, token, both
 * login types and the extra info; no constructor fills extLoginData.
 */
package com.netease.mpay;

import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.storage.module.AccountRecord;

import java.io.Serializable;

/**
 * The logged-in account as the game sees it.
 */
public class User implements Serializable {
    /** Login type of a QR-code login. */
    private static final int LOGIN_TYPE_QR_CODE = 17;

    public String uid;
    public String token;
    public String devId;
    /** The server's login type. */
    public int type;
    /** The channel the user logged in with. */
    public int loginType;
    public String extInfo;
    public boolean relogin;
    public AuthenticationCallback.LoginData extLoginData;

    /**
     * devId comes from the result; relogin stays false.
     */
    public User(LoginResult2 result) {
        uid = result.uid;
        token = result.token;
        devId = result.devId;
        type = result.serverLoginType;
        loginType = result.loginType;
        extInfo = result.extInfoJson;
    }

    /**
     * The response carries no device id, so devId stays null; serverType feeds type and resp.type
     * feeds loginType.
     */
    public User(LoginResp resp) {
        uid = resp.uid;
        token = resp.token;
        type = resp.serverType;
        loginType = resp.type;
        extInfo = resp.extInfoJson;
    }

    /**
     * The device id comes from the caller, not the record; this is the only constructor that
     * copies relogin.
     */
    public User(String devId, AccountRecord account) {
        this.devId = devId;
        uid = account.userId;
        token = account.token;
        type = account.serverLoginType;
        loginType = account.loginType;
        extInfo = account.extInfo;
        relogin = account.relogin;
    }

    /**
     * Compares the channel loginType, not the server's type, against 17.
     */
    public boolean isLoginTypeQrCode() {
        return loginType == LOGIN_TYPE_QR_CODE;
    }

    @Override
    public String toString() {
        // Token, devId and extInfo are left out of the text.
        return "User{uid=" + uid + ", type=" + type + ", loginType=" + loginType + "}";
    }
}
