package com.netease.mpay.bridge;

/** The cloud-game host's values the SDK reports with its device info. */
public interface MpayCloudGameHandler {
    String getValue(String key);
}
