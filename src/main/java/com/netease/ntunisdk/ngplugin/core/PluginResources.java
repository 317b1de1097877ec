/*
 * Serves a skin package's resources, with dynamic text overrides from TextResources, and notes
 * whether the skin is in use.
 */
package com.netease.ntunisdk.ngplugin.core;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.netease.ntunisdk.ngplugin.dynamic.TextResources;

/** A skin package's resources, under its package name, with the dynamic texts over them; applySkin: in use. */
public class PluginResources extends TextResources {
    private final String skinPackageName;
    /**
     * Volatile, so a switch made on one thread is seen by readers on others.
     */
    private volatile boolean applySkin;

    public PluginResources(Resources hostResources, AssetManager skinAssets, DisplayMetrics metrics,
                           Configuration config, String skinPackageName, boolean applySkin, boolean enableDynamicText) {
        // The skin's assets back these resources, with the host's metrics and configuration, so
        // lookups resolve against the skin package.
        super(skinAssets, metrics, config, hostResources, enableDynamicText);
        this.skinPackageName = skinPackageName;
        this.applySkin = applySkin;
    }

    public void setApplySkin(boolean applySkin) {
        this.applySkin = applySkin;
    }
}
