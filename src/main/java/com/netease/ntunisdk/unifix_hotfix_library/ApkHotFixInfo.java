/*
 * Holds the absolute path, version code and version name of the latest update package as plain
 * mutable fields, with a toString that prints all three.
 */
package com.netease.ntunisdk.unifix_hotfix_library;

public final class ApkHotFixInfo {

    /**
     * 最新更新包的绝对路径
     */
    public String apkPath;

    /**
     * 最新更新包的versioncode
     */
    public long versionCode;

    /**
     * 最新更新包的versionname
     */
    public String versionName;

    @Override
    public final String toString() {
        return "ApkHotFixInfo{" +
                "apkPath='" + this.apkPath + '\'' +
                ", versionCode=" + this.versionCode +
                ", versionName='" + this.versionName + '\'' +
                '}';
    }
}
