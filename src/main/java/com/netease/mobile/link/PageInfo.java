package com.netease.mobile.link;

/** A page to show: its scene, class, the page that opened it (none: a first page) and the flow's listener. */
public final class PageInfo {
    public final LoginScene scene;
    public final String pageClassName;
    public final String initiatorName;
    public final LoginListener listener;
    public String url;
    /** The linked phone that a result page shows. */
    public String result;

    public PageInfo(LoginScene scene, String pageClassName, String initiatorName, LoginListener listener) {
        this.scene = scene;
        this.pageClassName = pageClassName;
        this.initiatorName = initiatorName;
        this.listener = listener;
    }
}
