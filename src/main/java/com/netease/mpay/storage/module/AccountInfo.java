package com.netease.mpay.storage.module;

import com.netease.mpay.server.response.LoginConfigResp;

import java.util.ArrayList;

/**
 * The game's login settings for this device, as the server's login config gave them: which logins
 * and pages are on, the anti-addiction mode, and when the settings must be fetched again.
 */
public class AccountInfo extends FieldModule {
    public long expireTime;
    public long updateTime;
    public long version;
    public String ticket;
    public boolean syncTicket;
    public boolean needSync;

    public boolean guestLoginEnabled = true;
    public boolean recoveryGuestEnabled;
    public boolean mobileLoginEnabled = true;
    public boolean preferMobile;
    public boolean accountListEnabled = true;
    public int maxAccountCount = 5;
    public boolean historyEnabled = true;
    public boolean autoLoginFlag = true;
    public boolean embeddedLogin;
    public boolean singleSession;
    public boolean logoutOnSwitch;
    public boolean logoutOnLaunch;
    public boolean quickApp;
    public boolean prepayEnabled = true;
    public boolean restoreEnabled;
    public boolean skipPrefetch;
    public boolean smsInterceptEnabled;
    public boolean hasThirdInfo;
    public boolean firstBound;
    public boolean secondBound;
    public boolean encryptEnabled;
    public boolean loginFlagConfig;
    public int loginFlags;
    public int channelFlag = 1;
    public int connectionFlag;
    public int forcedPlatform;
    public int onePassSetting;
    public int quickPassTimeout = 5;
    public int snsapiMobileUploadSetting;
    public String userHint;
    public String gameName;
    public String forumUrl;
    public String encodeKey;
    public String rawParams;
    public String ruleSelectedDefault;
    public int ruleDefaultText;

    public boolean realnameRequired;
    public int realnameStatus;
    public boolean faceVerifyEnabled;
    public boolean alipayVerifyEnabled;
    public String realnameHelpUrl;
    public int aasStatus;
    public int aasMode;
    public boolean aasCode;
    public boolean aasExtra;
    public boolean aasRollback;
    public boolean ageTipsEnabled;
    public String ageTipsImage;
    public String ageTipsText;
    public String ageTipsLink;
    public ArrayList reportEvents = new ArrayList();

    public int payStyle;
    public boolean payStyleV2;
    public int iosCheckstandOpen;
    public int hmCheckstandOpen;
    public int h5CheckstandConfig;
    public int exitLimit;
    public boolean roleUploadEnabled;
    public long latestVersion;
    public boolean remember = true;

    /** The game accounts of the user's account group; only in a config fresh from the server. */
    public transient LoginGroup loginGroup;

    /** Takes the settings of a login config answer. */
    public void updateFrom(LoginConfigResp resp) {
        expireTime = resp.expireTime;
        updateTime = resp.serverTime;
        ticket = resp.ticket;
        guestLoginEnabled = resp.enableGuest;
        mobileLoginEnabled = resp.enableSms;
        if (resp.extraObject != null) {
            // the anti-addiction engine's status (the SDK's: 0 closed; mpay's own: 0 its default environment), and whether
            // mpay's own engine takes over from the SDK's
            aasStatus = resp.extraObject.optInt("aas_status");
            aasRollback = resp.extraObject.optBoolean("aas_rollback");
            restoreEnabled = resp.extraObject.optBoolean("restore_enabled");
            snsapiMobileUploadSetting = resp.extraObject.optInt("snsapi_mobile_upload_days");
            // the server may turn off what needs the network beyond it (the one-pass prefetch, a forced platform); on unless it says
            connectionFlag = resp.extraObject.optInt("connection_flag", 1);
            loginFlags = resp.extraObject.optInt("login_flags");
            ageTipsEnabled = resp.extraObject.optBoolean("age_tips_enabled");
            ageTipsImage = resp.extraObject.optString("age_tips_image", null);
            ageTipsText = resp.extraObject.optString("age_tips_text", null);
            ageTipsLink = resp.extraObject.optString("age_tips_link", null);
            // how many times a day leaving a checkstand asks the account first
            exitLimit = resp.extraObject.optInt("exit_limit");
            // whether the game's orders are paid at the H5 cashier (0 not set)
            h5CheckstandConfig = resp.extraObject.optInt("h5_checkstand_config");
        }
        payStyle = resp.payStyle;
        payStyleV2 = resp.payStyleV2;
        if (resp.gameList != null && !resp.gameList.isEmpty()) {
            loginGroup = new LoginGroup();
            loginGroup.items = resp.gameList;
        }
    }
}
