package com.netease.ntunisdk.ngplugin.skin;

import android.app.Activity;
import android.content.res.Resources;

import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.utils.SkinUtils;

/** A plug-in's own plain screen: its resources are the plug-in's skin while one is applied. */
public abstract class SkinActivity extends Activity {
    public abstract PluginHandler getPluginHandler();

    @Override
    public Resources getResources() {
        Resources skin = SkinUtils.getSkinResources(getPluginHandler());
        return skin != null ? skin : super.getResources();
    }
}
