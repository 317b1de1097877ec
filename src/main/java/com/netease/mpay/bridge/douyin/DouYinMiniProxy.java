/*
 * Wraps the mini cloud-game SDK behind a lazily created singleton. ChannelSupport decides once, in
 * the constructor, whether it is enabled. The phone-auth calls go through isCloud, which returns
 * false without touching CloudGame when disabled. init must run before getConfig or getDeviceInfo,
 * which read the StorageManager2 it creates.
 */
package com.netease.mpay.bridge.douyin;

import android.app.Activity;

import com.netease.mpay.ChannelSupport;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.login.LoginContext;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.storage.module.AccountInfo2;
import com.netease.ntunisdk.netease_douyinmini.CloudGame;

public class DouYinMiniProxy {
    private static volatile DouYinMiniProxy instance;
    private Activity activity;
    private String appKey;
    private String gameId;
    private MpayConfig config;
    private StorageManager2 storage;
    private boolean enabled = false;

    private DouYinMiniProxy() {
        enabled = ChannelSupport.hasDouyinMini();
    }

    public static DouYinMiniProxy getInst() {
        if (instance == null) {
            synchronized (DouYinMiniProxy.class) {
                if (instance == null)
                    instance = new DouYinMiniProxy();
            }
        }
        return instance;
    }

    /**
     * Throws NullPointerException if init has not run, since storage is still null.
     */
    public AccountInfo getConfig() {
        return storage.getPrefStore().getAccountInfo();
    }

    public AccountInfo2 getDeviceInfo() {
        return storage.getAccountInfoStore().getAccount();
    }

    public void init(Activity activity, String appKey, String gameId, MpayConfig config) {
        this.activity = activity;
        this.appKey = appKey;
        this.gameId = gameId;
        this.config = config;
        this.storage = new StorageManager2(activity, appKey);
    }

    public boolean isCloud() {
        if (!enabled) {
            return false;
        }
        return CloudGame.getInst().isRunningCloud();
    }

    public boolean isEnable() {
        return enabled;
    }




    // 是否有手机号授权
    public boolean isHasPhoneAuth() {
        // False outside the cloud, when the quickApp login setting is on, or when the SDK call
        // throws.
        if (!isCloud()) {
            return false;
        }
        if (LoginContext.getInstance().getLoginSettings().quickApp) {
            return false;
        }
        try {
            return CloudGame.getInst().isHasPhoneAuth();
        } catch (Exception e) {
            return false;
        }
    }



    // 设置是否有手机号授权
    public void setHasPhoneAuth(boolean hasPhoneAuth) {
        if (!isCloud()) {
            return;
        }
        // Exceptions from the SDK are swallowed, so a failed write is silent.
        try {
            CloudGame.getInst().setHasPhoneAuth(hasPhoneAuth);
        } catch (Exception ignored) {
        }
    }


}
