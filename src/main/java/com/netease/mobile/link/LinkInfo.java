package com.netease.mobile.link;

/**
 * The account's phone as the server knows it: linkStatus 0 none linked, 1 linked, 7 linked with silent login;
 * roleStatus 3 the role asks for an upgrade; phone the account's phone (linked or known from its history).
 */
public final class LinkInfo {
    public int roleStatus;
    public int linkStatus;
    public String phone;
    public boolean needVerify;
    public boolean relatedLogin;
}
