package com.netease.ntunisdk.h5payment;

/**
 * common android R
 */
public final class R {

    private R(){}
}
