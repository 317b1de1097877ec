package com.netease.ntunisdk.ngplugin.common.skin;

/**
 * What a skin package must match to be used: its timeout, version and signatures.
 */
public class SkinCheckInfo {
    public final long timeout;
    public final String version;
    public final String[] signatures;
    public final boolean checkSignature;

    public SkinCheckInfo(long timeout, String version, String[] signatures, boolean checkSignature) {
        this.timeout = timeout;
        this.version = version;
        this.signatures = signatures;
        this.checkSignature = checkSignature;
    }
}
