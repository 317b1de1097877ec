/*
 * Process-wide static state about the latest update package: its path, version code, version name
 * and whether it is usable, defaulting to empty, zero and false.
 */
package com.netease.ntunisdk.unifix_hotfix_library;

public class UniFixToShellImpl {
    /**
     * 最新最适用的更新包的包路径
     */
    public static String uniFixApkPath = "";

    /**
     * 最新更新包的versioncode
     */
    public static long uniFixVersionCode = 0;

    /**
     * 最新更新包的versionname
     */
    public static String uniFixVersionName = "";

    /**
     * 最新的更新包是否可用
     */
    public static boolean hasHotFix = false;
}
