package com.netease.ntunisdk.ngplugin.common.skin;

/**
 * What a skin package must match to be used: in strict mode its version name, else at least its minimum version
 * code; and one of its signatures (MD5 of the signing certificate, in hex).
 */
public class SkinCheckInfo {
    private final long minVersion;
    private final String skinSupportVersion;
    private final String[] signatures;
    private final boolean strictCheckMode;

    public SkinCheckInfo(long minVersion, String skinSupportVersion, String[] signatures, boolean strictCheckMode) {
        this.minVersion = minVersion;
        this.skinSupportVersion = skinSupportVersion;
        this.signatures = signatures;
        this.strictCheckMode = strictCheckMode;
    }

    public long getMinVersion() {
        return minVersion;
    }

    public String getSkinSupportVersion() {
        return skinSupportVersion;
    }

    public String[] getSignatures() {
        return signatures;
    }

    public boolean isStrictCheckMode() {
        return strictCheckMode;
    }
}
