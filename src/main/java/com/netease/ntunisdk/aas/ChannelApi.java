package com.netease.ntunisdk.aas;

/**
 * The login channel's own rules, handed in by the game with AntiAddiction.setLoginChannelApi.
 */
public interface ChannelApi {
    boolean isEnterAllowed();

    boolean isBackgroundQuitEnabled();
}
