package com.netease.ntunisdk.ngplugin.skin;

import android.content.res.Resources;

import androidx.fragment.app.FragmentActivity;

import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.utils.SkinUtils;

/** A plug-in's own screen: its resources are the plug-in's skin while one is applied. */
public abstract class ProxyFragmentActivity extends FragmentActivity {
    public abstract PluginHandler getPluginHandler();

    @Override
    public Resources getResources() {
        Resources skin = SkinUtils.getSkinResources(getPluginHandler());
        return skin != null ? skin : super.getResources();
    }

    /** The activity's own resources. */
    public Resources getOriginResources() {
        return super.getResources();
    }
}
