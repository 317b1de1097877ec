package com.netease.ntunisdk.ngplugin.proxy;

import android.app.Dialog;
import android.content.Context;

import com.netease.ntunisdk.ngplugin.common.PluginHandler;

/**
 * Base of a plug-in's dialogs: a dialog that names the plug-in whose texts and skin it uses.
 */
public abstract class PluginDialogProxy extends Dialog {

    public PluginDialogProxy(Context context, int theme) {
        super(context, theme);
    }

    public abstract PluginHandler getPluginHandler();
}
