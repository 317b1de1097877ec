package com.netease.ntunisdk.unifix_hotfix_library.util;

/**
 * What the hotfix loader did at this launch, set by reflection through the class loader in use and read by the
 * hot update SDK: whether a SO fix was applied over an overlay install, with the old and new SO versions, and, for a
 * Unity project, the directory of the native libraries and the running version.
 */
public final class SoUpdateFlag {
    public static boolean soUpdateFlag;
    public static int soVersionCodeOld;
    public static int soVersionCode;
    public static String newSoPath;
    public static String unityProjectRunningVer;

    private SoUpdateFlag() {
    }
}
