package com.netease.epay.sdk.base.model;

/**
 * The offer to pay by fingerprint: its text and whether it starts on ("open").
 */
public class BiometricsDisplayInfo {
    public String displayDesc;
    public String defaultStatus;
}
