/*
 * Opens a skin APK for the skin loader. The package manager reads its package info and
 * certificates without installing it. A fresh AssetManager is pointed at the file, and each
 * certificate is turned into an MD5 hex string, which SkinCheckInfo signatures are matched
 * against.
 */
package com.netease.ntunisdk.ngplugin.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;

import com.netease.ntunisdk.ngplugin.common.PluginLogger;

import java.io.File;
import java.security.MessageDigest;

/** Reads a skin package (an APK of resources): its package info, signatures and assets. */
public class PluginParser {
    public PluginParser(Context context) {
    }

    /** Null when the file is no package. */
    public PluginInfo loadPlugin(Context context, File apkFile, PluginLanguage language) {
        try {
            // GET_SIGNATURES makes the archive info carry the certificates.
            PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(apkFile.getPath(),
                    PackageManager.GET_SIGNATURES);
            if (packageInfo == null) {
                return null;
            }
            PluginInfo info = new PluginInfo();
            info.mPackageInfo = packageInfo;
            // AssetManager's constructor and addAssetPath aren't public API, so both are reached
            // by reflection.
            AssetManager assets = AssetManager.class.newInstance();
            AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apkFile.getPath());
            info.mAssetManager = assets;
            // A package without certificates gets an empty signature array, not null.
            Signature[] signatures = packageInfo.signatures == null ? new Signature[0] : packageInfo.signatures;
            info.mSignatures = new String[signatures.length];
            for (int i = 0; i < signatures.length; i++) {
                StringBuilder hex = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest(signatures[i].toByteArray())) {
                    // Two lowercase hex digits per byte, so each signature is 32 characters.
                    hex.append(String.format("%02x", b));
                }
                info.mSignatures[i] = hex.toString();
            }
            return info;
        } catch (Exception e) {
            // Any failure, reflection included, is logged and answered like a file that is not a
            // package.
            PluginLogger.logStackTrace(e);
            return null;
        }
    }
}
