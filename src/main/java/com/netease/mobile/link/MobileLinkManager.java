package com.netease.mobile.link;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mobile.link.relatelogin.CheckGuideResp;
import com.netease.mobile.link.relatelogin.OnRelatedLoginDisabledCallback;
import com.netease.mobile.link.relatelogin.RelatedLoginHandler;
import com.netease.nis.quicklogin.QuickLogin;

/** The state of the phone binding: the game's settings, the flow's user and what the server said of its phone. */
public final class MobileLinkManager {
    private static MobileLinkManager instance;

    public Activity activity;
    public boolean debug;
    public String gameId;
    public String appChannel;
    public String loginChannel;
    /** The bind-mobile server: a host (https) or a URL. */
    public String environment;
    public String onePassId;
    public String skin;
    public String mCountHost;
    public boolean loadingVisible = true;
    public LinkConfigStore configStore;
    public RelatedLoginHandler relatedLoginHandler;

    /** The running flow. */
    public LoginListener listener;
    public OnRelatedLoginDisabledCallback disabledCallback;
    public UserInfo userInfo;
    public CheckGuideResp guideResp;
    public LinkInfo linkInfo = new LinkInfo();
    public boolean verified;
    public boolean showStatus;
    public boolean silentLogin;
    /** The masked number of the device's SIM, once the one-pass login has prefetched it. */
    public String localMobile;
    private AppConfig config = new AppConfig();

    public static synchronized MobileLinkManager getInstance() {
        if (instance == null) {
            instance = new MobileLinkManager();
        }
        return instance;
    }

    /** Starts a flow for the user. */
    public void startFlow(UserInfo user, CheckGuideResp guide, LoginListener flowListener) {
        userInfo = user;
        guideResp = guide;
        listener = flowListener;
        linkInfo = new LinkInfo();
        config = new AppConfig();
        verified = false;
        silentLogin = false;
    }

    public void setConfig(AppConfig appConfig) {
        config = appConfig;
    }

    public AppConfig getConfig() {
        return config;
    }

    public void setShowStatus(boolean show) {
        showStatus = show;
    }

    public void setSilentLogin(boolean silent) {
        silentLogin = silent;
    }

    /** The phone the account has, else the one last linked for the user on this device. */
    public String getHistoryMobile() {
        if (!TextUtils.isEmpty(linkInfo.phone) || configStore == null || userInfo == null) {
            return linkInfo.phone;
        }
        return configStore.getStoredValue(userInfo.credentials.userId);
    }

    public String getLocalMobile() {
        return localMobile;
    }

    /** The code of a flow that ends with nothing done: 1 while a force guide asks for a phone, else 0. */
    public int getResultCode() {
        return guideResp != null && guideResp.isForceGuide() && linkInfo.linkStatus == 0 ? 1 : 0;
    }

    public boolean needLinkPhone() {
        return linkInfo.linkStatus == 0;
    }

    /** Whether the one-pass login has the device's number at hand. */
    public boolean isYdReady() {
        return !TextUtils.isEmpty(localMobile) && QuickLogin.getInstance().isPreLoginResultValid();
    }
}
