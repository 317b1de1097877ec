/*
 * Gathers static access to the plugin layer under the "Mpay" name: text lookups go through
 * PluginTextProxy, and drawables, colors, sounds, typeface and proxy activities go through the
 * PluginManagerProxy instance. The one piece of changeable shared state is pluginHandler, which
 * initDynamicText replaces with the handler returned by the dynamic-text registration.
 * initSkinPlugin loads the skin package with fixed check settings and loads sounds once the plugin
 * finishes.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.netease.mpay.runtime.SdkContext;
import com.netease.ntunisdk.ngplugin.common.PluginCallback;
import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.common.dynamic.DynamicTextLanguage;
import com.netease.ntunisdk.ngplugin.common.skin.SkinCheckInfo;
import com.netease.ntunisdk.ngplugin.proxy.PluginManagerProxy;
import com.netease.ntunisdk.ngplugin.proxy.PluginTextProxy;

public abstract class PluginFacade {

    private static final String pluginSignatures[] = {
            "ca095b86cafb6522b55f8526445c5898",
    };

    /**
     * Passed unchanged to initPlugin, so every skin load uses the same signature list and
     * settings.
     */
    private static final SkinCheckInfo skinCheckInfo = new SkinCheckInfo(500L,
            "5.19.0",
            pluginSignatures,
            true);

    /**
     * Static and replaceable. Readers of getPluginHandler see the default handler until
     * initDynamicText or setPluginHandler runs.
     */
    private static PluginHandler pluginHandler = new PluginHandler("Mpay");

    public static void setPluginHandler(PluginHandler pluginHandler) {
        PluginFacade.pluginHandler = pluginHandler;
    }

    public static PluginHandler getPluginHandler() {
        return pluginHandler;
    }

    public static PluginManagerProxy getPluginManager() {
        // Looked up on every call instead of cached, so each helper goes through the current
        // instance for the "Mpay" name.
        return PluginManagerProxy.getInstance("Mpay");
    }

    public static Activity resolveActivity(Activity activity) {
        // An activity that is already a BaseFragmentActivity is returned as it is. Any other
        // activity is swapped for the plugin manager's proxy activity.
        return activity instanceof BaseFragmentActivity ? activity : getPluginManager().getProxyActivity(activity);
    }

    public static int getResourceId(int id) {
        return getPluginManager().getId(id);
    }

    public static String getText(Context context, int id) {
        return PluginTextProxy.getString(context, id);
    }

    public static void initDynamicText(Activity activity) {
        Logger2.d("initTextDynamic");
        // Registration returns a new handler, which replaces the static one for all later
        // getPluginHandler callers.
        setPluginHandler(getPluginManager().registerDynamic(activity, "netease", "5.19.0", ServerConfig.sEmptyText, DynamicTextLanguage.ZH_CN, null));
    }

    public static String getFormattedText(Context context, int id, Object... args) {
        return PluginTextProxy.getString(context, id, args);
    }

    public static Activity getProxyActivity(Activity activity) {
        return getPluginManager().getProxyActivity(activity);
    }

    public static void playSound(int id) {
        getPluginManager().playSound(id);
    }

    public static void setPlaySoundVolume(float volume) {
        getPluginManager().setPlaySoundVolume(volume);
    }

    public static Drawable getDrawable(int id) {
        return getPluginManager().getDrawable(id);
    }

    public static Integer getColor(int id) {
        return getPluginManager().getColor(id);
    }

    public static void setTextColor(View view, int colorId) {
        getPluginManager().setTextColor(view, colorId);
    }

    public static Typeface getTypeface() {
        return getPluginManager().getTypeface();
    }

    public static String getStringById(int strId) {
        // Without a runtime context no text can be resolved
        Context context = SdkContext.getInstance().getContext();
        if (context == null) return "";
        return getText(context, strId);
    }

    public static void initSkinPlugin(Activity activity, final PluginCallback callback) {
        Logger2.d("initSkinPlugin");
        getPluginManager().initPlugin(activity, activity.getResources(),
                "mpay.pkg", ServerConfig.sDefaultRegion, skinCheckInfo, new PluginCallback() {
                    // The caller's callback runs first, and loadSounds follows on the same
                    // callback.
                    @Override
                    public void onFinish() {
                        callback.onFinish();
                        PluginFacade.getPluginManager().loadSounds();
                    }
                });
    }

}
