package com.netease.ntunisdk.ngplugin.core;

import android.content.pm.PackageInfo;
import android.content.res.AssetManager;

/** A loaded skin package: its package info, its signatures (MD5 of each certificate, in hex) and its assets. */
public class PluginInfo {
    public PackageInfo mPackageInfo;
    public String[] mSignatures = new String[0];
    public AssetManager mAssetManager;
}
