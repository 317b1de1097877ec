package com.netease.ntunisdk.base;

/**
 * What the game and the channels call on the UniSDK ({@link SdkMgr#getInst()}): properties and features, the login
 * channel's identity, the game's calls to the channels and the listeners where the channels' results land.
 */
public interface GamerInterface {
    void setPropStr(String key, String value);

    String getPropStr(String key);

    String getPropStr(String key, String defaultValue);

    void setPropInt(String key, int value);

    int getPropInt(String key, int defaultValue);

    boolean hasFeature(String feature);

    String getChannel();

    String getAppChannel();

    String getPayChannel();

    String getPayChannelByPid(String pid);

    String getPlatform();

    String getUdid();

    String getSDKVersion(String channel);

    boolean hasLogin();

    boolean hasPlatform(String platform);

    void setLoginListener(OnLoginDoneListener listener);

    void setShareListener(OnShareListener listener);

    void setExtendFuncListener(OnExtendFuncListener listener);

    void ntInit(OnFinishInitListener listener);

    void ntLogin();

    void ntExtendFunc(String json);

    void ntShare(ShareInfo shareInfo);

    void DRPF(String json);
}
