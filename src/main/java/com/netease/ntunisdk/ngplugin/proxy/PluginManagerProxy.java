package com.netease.ntunisdk.ngplugin.proxy;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.netease.ntunisdk.ngplugin.common.PluginCallback;
import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.common.dynamic.DynamicTextLanguage;
import com.netease.ntunisdk.ngplugin.common.skin.SkinCheckInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * One plug-in's skin, texts and sounds, by plug-in key. No skin package ships with the app, so
 * the app's own resources serve: ids resolve to themselves, texts and colours come from the
 * context, and a skin load finishes at once.
 */
public class PluginManagerProxy {
    private static final Map<String, PluginManagerProxy> INSTANCES = new HashMap<>();

    private final String pluginKey;
    private Context context;

    private PluginManagerProxy(String pluginKey) {
        this.pluginKey = pluginKey;
    }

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
            context = ctx.getApplicationContext();
        }
    }

    public void initPlugin(Activity activity, Resources resources, String packagePath, String pluginPath,
                           SkinCheckInfo skinCheckInfo, PluginCallback callback) {
        attach(activity);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public PluginHandler registerDynamic(Context ctx, String annotateKey, String version, String jfGameId,
                                         DynamicTextLanguage language, PluginCallback callback) {
        attach(ctx);
        return new PluginHandler(pluginKey);
    }

    public Activity getProxyActivity(Activity activity) {
        attach(activity);
        return activity;
    }

    public int getId(int resource) {
        return resource;
    }

    public String getString(Context ctx, int resId) {
        return PluginTextProxy.getString(ctx, resId);
    }

    public String getString(Context ctx, int resId, Object... formatArgs) {
        return PluginTextProxy.getString(ctx, resId, formatArgs);
    }

    public Drawable getDrawable(int resId) {
        return context == null ? null : context.getDrawable(resId);
    }

    public Integer getColor(int resId) {
        return context == null ? null : context.getColor(resId);
    }

    public void setTextColor(View view, int resId) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(view.getContext().getColorStateList(resId));
        }
    }

    public Typeface getTypeface() {
        return Typeface.DEFAULT;
    }

    /** The sounds come with a skin package; without one there is none to play. */
    public void playSound(int soundId) {
    }

    public void setPlaySoundVolume(float volume) {
    }

    public void loadSounds() {
    }
}
