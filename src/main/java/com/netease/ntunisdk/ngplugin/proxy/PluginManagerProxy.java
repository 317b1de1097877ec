/*
 * Gives SDK code one object per plug-in key. It forwards to that key's PluginManager and falls
 * back to the app's own drawables, colors and font when the skin has none. An application context
 * is picked up from the first call that passes one, and only the fallbacks use it. initPlugin
 * loads the skin, and until it finishes the skin manager can answer null, which the fallbacks
 * cover.
 */
package com.netease.ntunisdk.ngplugin.proxy;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.netease.ntunisdk.ngplugin.PluginManager;
import com.netease.ntunisdk.ngplugin.common.PluginCallback;
import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.common.dynamic.DynamicTextLanguage;
import com.netease.ntunisdk.ngplugin.common.skin.SkinCheckInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * One plug-in's skin, texts and sounds, by plug-in key, as the SDKs that use the plug-in manager (PluginManager)
 * call it. Until a skin is loaded, the app's own resources serve.
 */
public class PluginManagerProxy {
    /**
     * Guarded by the synchronized getInstance. Entries are never removed, so a proxy lives as long
     * as the process.
     */
    private static final Map<String, PluginManagerProxy> INSTANCES = new HashMap<>();

    private final String pluginKey;
    private final PluginManager manager;
    private Context context;

    private PluginManagerProxy(String pluginKey) {
        this.pluginKey = pluginKey;
        // The manager is also looked up by key, so all proxies and screens of one plug-in share
        // its state.
        manager = PluginManager.getInstance(pluginKey);
    }

    /**
     * Repeated calls with one key return the same proxy.
     */
    public static synchronized PluginManagerProxy getInstance(String pluginKey) {
        PluginManagerProxy instance = INSTANCES.get(pluginKey);
        if (instance == null) {
            instance = new PluginManagerProxy(pluginKey);
            INSTANCES.put(pluginKey, instance);
        }
        return instance;
    }

    private void attach(Context ctx) {
        if (ctx != null) {
            // Keeps the application context, not the activity, so no screen is held after it
            // closes. A null argument keeps the earlier context.
            context = ctx.getApplicationContext();
        }
    }

    /** Loads the skin file (pluginPath; with packagePath, the package inside it), then tells the callback. */
    public void initPlugin(Activity activity, Resources resources, String packagePath, String pluginPath,
                           SkinCheckInfo skinCheckInfo, PluginCallback callback) {
        attach(activity);
        manager.initPlugin(activity, resources, packagePath, pluginPath, skinCheckInfo, callback);
    }

    public PluginHandler registerDynamic(Context ctx, String annotateKey, String version, String jfGameId,
                                         DynamicTextLanguage language, PluginCallback callback) {
        attach(ctx);
        return manager.registerDynamic(ctx, annotateKey, version, jfGameId, language, callback);
    }

    public Activity getProxyActivity(Activity activity) {
        attach(activity);
        // The key tells the manager which plug-in's skin the wrapper activity serves.
        return manager.getProxyActivity(pluginKey, activity);
    }

    public int getId(int resource) {
        return manager.getId(resource);
    }

    public String getString(Context ctx, int resId) {
        // The caller's context is passed through as given, and it isn't kept.
        return manager.getString(ctx, resId);
    }

    public String getString(Context ctx, int resId, Object... formatArgs) {
        return manager.getString(ctx, resId, formatArgs);
    }

    public Drawable getDrawable(int resId) {
        Drawable drawable = manager.getSkinManager().getDrawable(resId);
        // Falls back to the app's drawable only when the skin gives none and a context was
        // attached. Before any attach, the skin's null is returned.
        return drawable != null || context == null ? drawable : context.getDrawable(resId);
    }

    public Integer getColor(int resId) {
        Integer color = manager.getSkinManager().getColor(resId);
        // Boxed, so null can mean no skin color. The app's color is used the same way as for
        // drawables.
        return color != null || context == null ? color : Integer.valueOf(context.getColor(resId));
    }

    public void setTextColor(View view, int resId) {
        manager.getSkinManager().setTextColor(view, resId);
    }

    /** The skin's font, the default one without a skin. */
    public Typeface getTypeface() {
        Typeface typeface = manager.getTypeface();
        // Never null: without a skin font, the system default is returned.
        return typeface != null ? typeface : Typeface.DEFAULT;
    }

    public void playSound(int soundId) {
        manager.playSound(soundId);
    }

    public void setPlaySoundVolume(float volume) {
        manager.setPlaySoundVolume(volume);
    }

    /** The sounds of the skin loaded, the app's without one. */
    public void loadSounds() {
        // Reloads the sound box from whatever skin is current.
        manager.loadSoundBox();
    }
}
