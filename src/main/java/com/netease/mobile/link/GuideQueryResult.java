package com.netease.mobile.link;

/** The server's answer for a flow: the game's settings and the account's phone. */
public final class GuideQueryResult {
    public AppConfig config;
    public LinkInfo linkInfo;
}
