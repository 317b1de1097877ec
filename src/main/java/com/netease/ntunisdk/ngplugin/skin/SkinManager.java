/*
 * Chooses, for one plugin key, between the host app's resources and a loaded skin package's
 * resources, and serves ids, values, fonts, themes and assets from whichever is active. init must
 * run first: it builds the origin TextResources and records the app package name. upgradeResource
 * then builds PluginResources from a PluginInfo's asset manager and turns applySkin on, or turns
 * it off when given null. Most getters branch on applySkin alone, while getApplySkin also honours
 * the static force-shutdown flag, which all instances share and which SkinUtils persists.
 * Configuration, locale and dynamic-text changes are pushed to both Resources objects, and null
 * ones are skipped.
 */
package com.netease.ntunisdk.ngplugin.skin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

import com.netease.ntunisdk.ngplugin.PluginManager;
import com.netease.ntunisdk.ngplugin.common.PluginLogger;
import com.netease.ntunisdk.ngplugin.core.PluginInfo;
import com.netease.ntunisdk.ngplugin.core.PluginLanguage;
import com.netease.ntunisdk.ngplugin.core.PluginResources;
import com.netease.ntunisdk.ngplugin.dynamic.TextResources;
import com.netease.ntunisdk.ngplugin.utils.SkinUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 皮肤资源管理类
 *
 */
public class SkinManager {

    /**
     * Holds the dynamic-text setting. Each Resources object receives it when it is built, and
     * enableDynamicText and upgradeResource(null) push it to existing ones.
     */
    private final AtomicBoolean dynamicTextSwitch = new AtomicBoolean(false);
    /**
     * 是否强制关闭皮肤，首次构造时初始化为false
     */
    private static AtomicBoolean forceShutdownSkin;
    private String originPackageName;//应用包名
    /**
     * Set from the PluginInfo in setSkinResourcesManager. getSkinId and getIdentifier resolve
     * names against this package.
     */
    private String skinPackageName;//皮肤包名

    /**
     * Built in init, so it is null until init runs with a non-null context. Every name-based
     * getter dereferences it.
     */
    private Resources originResources;//app资源
    /**
     * Null until upgradeResource receives a PluginInfo. It is kept after the skin is switched off,
     * so setForceShutdownSkin can turn the skin back on without reloading.
     */
    private Resources skinResources;//已安装皮肤资源

    private Typeface skinTypeface;

    /**
     * 是否应用皮肤
     */
    private final AtomicBoolean applySkin = new AtomicBoolean(false);

    /**
     * 版本校验是否已返回，默认false
     */
    private boolean skinVersionVerify = false;

    private static final String SKIN_FONT_PATH_IN_ASSETS = "fonts/font.ttf";

    public static final String MPAY_SKIN_DEFAULT = "default";

    /**
     * Selects the PluginManager instance used by the int-id getters and tags every log line.
     */
    private final String pluginKey;
    private Context mContext;

    public SkinManager(String pluginKey) {
        // The flag is static, so every instance shares it. Only the first SkinManager creates it,
        // and init reads the saved value into it.
        if (forceShutdownSkin == null) {
            forceShutdownSkin = new AtomicBoolean(false);
        }
        this.pluginKey = pluginKey;
    }

    /**
     * 获取皮肤字体
     *
     * @return
     */
    public Typeface getTypeface() {
        // Null means the caller keeps its own font. getSkinTypeface returns the loaded font even
        // when the skin is off.
        if (applySkin.get()) {
            return skinTypeface;
        }else{
            return null;
        }
    }

    /**
     * 获取AssetManger
     *
     * @return
     */
    public AssetManager getAssetManager() {
        // Unlike getTheme, this does not check skinResources, so it relies on applySkin being true
        // only after upgradeResource has loaded them.
        if (applySkin.get()) {
            return getSkinResources().getAssets();
        } else {
            return getOriginResources().getAssets();
        }
    }

    /**
     * 获取Resources.Theme
     *
     * @param originTheme
     * @return
     */
    public Resources.Theme getTheme(Resources.Theme originTheme) {
        // setTo copies the original theme's attributes into a theme owned by the skin resources. A
        // null result tells the caller to keep the original theme.
        if (applySkin.get() && skinResources != null) {
            Resources.Theme theme = getSkinResources().newTheme();
            theme.setTo(originTheme);
            return theme;
        } else {
            return null;
        }
    }

    /**
     * 获取当前资源(皮肤或者Origin)
     *
     * @return
     */
    public Resources getResources() {
        if (applySkin.get()) {
            return getSkinResources();
        } else {
            return getOriginResources();
        }
    }

    /**
     * 获取保底Resources
     *
     * @return
     */
    public Resources getOriginResources() {
        return originResources;
    }

    /**
     * 获取皮肤包的resources
     *
     * @return
     */
    public Resources getSkinResources() {
        return skinResources;
    }

    /**
     * 初始化
     *
     * @param context
     * @param resources
     */
    public void init(Context context, Resources resources) {
        if (context != null) {
            // Reads the saved value into the shared static flag, so a shutdown saved earlier holds
            // for every instance from the first init on.
            forceShutdownSkin.set(SkinUtils.getForceShutdownSkin(context));
            // The application's assets are paired with the metrics and configuration of the passed
            // resources, so resources must be non-null whenever context is.
            originResources = new TextResources(context.getApplicationContext().getAssets(),
                    resources.getDisplayMetrics(),
                    resources.getConfiguration(), resources, dynamicTextSwitch.get());

            try {
                // On failure originPackageName stays null, and the later origin lookups pass a
                // null package.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                originPackageName = packageInfo.packageName;
            } catch (PackageManager.NameNotFoundException e) {
                detailLog("SkinResourcesManager application package name get failed");
                PluginLogger.logStackTrace(e);
            }
        } else {
            detailLog("init SkinResourcesManager input context is null");
        }
    }

    private void debugLog(String log) {
        PluginLogger.d("SM_" + pluginKey, log);
    }

    private void detailLog(String log) {
        final String fullLog = "PF_" + pluginKey + ": " + log;
        PluginLogger.detail(fullLog);
    }

    /**
     * 设置皮肤资源，皮肤字体不存在时沿用默认字体
     *
     * @param context
     * @param pluginInfo
     * @param language
     */
    private void setSkinResourcesManager(Context context,
                                         PluginInfo pluginInfo,
                                         PluginLanguage language,
                                         boolean applySkinValue,
                                         boolean enableDynamicText) {
        // Needs init to have run, because the display metrics and configuration are copied from
        // originResources.
        skinPackageName = pluginInfo.mPackageInfo.packageName;
        skinResources = new PluginResources(context.getApplicationContext().getResources(),
                pluginInfo.mAssetManager, originResources.getDisplayMetrics(),
                originResources.getConfiguration(), skinPackageName, applySkinValue, enableDynamicText);
        // The font is looked up through SkinUtils by plugin key and context first. Only when that
        // gives null is it read from the origin assets for the language.
        skinTypeface = SkinUtils.getTypeface(pluginKey, context);
        detailLog("load public typeface: " + skinTypeface);

        if (skinTypeface == null) {
            skinTypeface = SkinUtils.getTypeface(originResources.getAssets(), pluginKey, language);
            detailLog("load default typeface: " + skinTypeface);
        }
    }

    private int getIdentifier(int id) {
        // The top byte of an id is its package id. Ids whose shifted value is below 0x7f are
        // returned unchanged. That includes ids from 0x80000000 up, because they are negative
        // ints: 0x80000001 >> 24 is -128. For 0x7f020001 the shift gives 0x7f, so the id is mapped
        // by entry name and type to the skin's id, which is 0 if the skin has no such entry.
        if (((id >> 24) < 0x7f)) {
            return id;
        }
        String resName = originResources.getResourceEntryName(id);
        String resType = originResources.getResourceTypeName(id);
        id = skinResources.getIdentifier(resName, resType, skinPackageName);
        return id;
    }

    public int antiGetIdentifier(int id) {
        // This is the reverse mapping. Ids whose shifted value is 0x7f or more are returned
        // unchanged. Others, for example 0x7e010005 (shift gives 0x7e), are named through the skin
        // resources and resolved in the origin package.
        if (((id >> 24) >= 0x7f)) {
            return id;
        }
        String resName = skinResources.getResourceEntryName(id);
        String resType = skinResources.getResourceTypeName(id);
        return originResources.getIdentifier(resName, resType, originPackageName);
    }

    /**
     * 获取当前资源(皮肤或者Origin)的ID
     *
     * @param resId 资源ID
     * @return SKIN_ID
     */
    public int getId(int resId) {
        // With the skin off, ids are already origin ids, so no name lookup is done.
        if (!applySkin.get()) {
            return resId;
        }

        return getIdentifier(resId);
    }

    /**
     * 获取当前资源(皮肤或者Origin)的id
     *
     * @param name 资源名称
     * @param type 资源类型
     * @return
     */
    public int getId(String name, String type) {
        if (applySkin.get()) {
            return getSkinId(name, type);
        } else {
            return getOriginId(name, type);
        }
    }

    /**
     * 获取原生资源ID
     *
     * @param resId
     * @param type
     * @return
     */
    public int getOriginId(String resId, String type) {
        // Resources.getIdentifier returns 0 when the name is not found in the package.
        return originResources.getIdentifier(resId, type, originPackageName);
    }

    /**
     * 获取皮肤的id
     *
     * @param name
     * @param type
     * @return
     */
    public int getSkinId(String name, String type) {
        return skinResources.getIdentifier(name, type, skinPackageName);
    }

    public int getDimensionPixelOffset(String name) {
        // The id is always looked up by name in the origin package. The same id is then passed to
        // skinResources when the skin is on. The getters below follow this pattern.
        int id = getOriginId(name, "dimen");

        if (!applySkin.get()) {
            return originResources.getDimensionPixelOffset(id);
        }

        return skinResources.getDimensionPixelOffset(id);
    }

    public String getString(String name) {
        int id = getOriginId(name, "string");

        if (!applySkin.get()) {
            return originResources.getString(id);
        }

        return skinResources.getString(id);
    }

    public boolean getBoolean(String name) {
        int id = getOriginId(name, "bool");

        if (!applySkin.get()) {
            return originResources.getBoolean(id);
        }

        return skinResources.getBoolean(id);
    }

    public int getColor(String name) {
        int id = getOriginId(name, "color");

        if (!applySkin.get()) {
            return originResources.getColor(id);
        }

        return skinResources.getColor(id);
    }

    public int getInteger(String name) {
        int id = getOriginId(name, "integer");

        if (!applySkin.get()) {
            return originResources.getInteger(id);
        }

        return skinResources.getInteger(id);
    }

    public int getDimensionPixelSize(String name) {
        int id = getOriginId(name, "dimen");

        if (!applySkin.get()) {
            return originResources.getDimensionPixelSize(id);
        }

        return skinResources.getDimensionPixelSize(id);
    }

    public Drawable getDrawable(String name) {
        int id = getOriginId(name, "drawable");

        if (!applySkin.get()) {
            return originResources.getDrawable(id);
        }

        return skinResources.getDrawable(id);
    }

    /**
     * 刷新皮肤
     *
     * @param context
     * @param pluginInfo
     * @param language
     */
    public void upgradeResource(Context context, PluginInfo pluginInfo, PluginLanguage language) {
        // applySkin is set before the call so the new PluginResources is built with the skin
        // already on.
        if (pluginInfo != null) {
            applySkin.set(true);
            setSkinResourcesManager(context, pluginInfo, language, applySkin.get(), dynamicTextSwitch.get());
        } else {
            // The skin resources are not dropped. They are told to stop applying the skin, and
            // both objects are resynced with the current dynamic-text setting.
            applySkin.set(false);
            // 恢复已经创建的资源
            if (skinResources instanceof PluginResources) {
                ((PluginResources) skinResources).setApplySkin(applySkin.get());
                ((PluginResources) skinResources).setEnableDynamicText(dynamicTextSwitch.get());
            }

            if (originResources instanceof TextResources) {
                ((TextResources) originResources).setEnableDynamicText(dynamicTextSwitch.get());
            }
        }

    }

    /**
     * 获取skin中的typeface
     *
     * @return
     */
    public Typeface getSkinTypeface() {
        return skinTypeface;
    }

    public synchronized boolean getApplySkin() {
        // The skin counts as on only if it is applied and not force-disabled. The plain getters
        // above look at applySkin alone.
        return applySkin.get() && !forceShutdownSkin.get();
    }

    /**
     * This does not call updateResources, so an existing PluginResources keeps its own apply flag
     * until upgradeResource or setForceShutdownSkin syncs it.
     */
    public synchronized void setApplySkin(boolean applySkin) {
        debugLog("setApplySkin" + "：" + applySkin);
        this.applySkin.set(applySkin);
    }

    public synchronized void setForceShutdownSkin(boolean forceShutdownSkin, Context context) {
        try {
            this.forceShutdownSkin.set(forceShutdownSkin);
            // Forcing shutdown also clears applySkin, so getResources and the getters below fall
            // back to origin even though they check only applySkin. Lifting the force sets
            // applySkin to true only when skin resources have been loaded.
            applySkin.set(!this.forceShutdownSkin.get() && skinResources != null);
            updateResources();
            // Only a shutdown is saved; lifting it writes nothing here.
            if (forceShutdownSkin) {
                SkinUtils.saveForceShutdownSkin(context, true);
            }
        } catch (Exception e) {
            // Any failure is only logged. Flags already set before it keep their new values.
            PluginLogger.logStackTrace(e);
        }
    }

    /**
     * 刷新Resource
     */
    private void updateResources() {
        // The instanceof check alone already excludes null.
        if (skinResources != null && skinResources instanceof PluginResources) {
            ((PluginResources) skinResources).setApplySkin(applySkin.get());
        }
    }

    public boolean isSkinVersionVerify() {
        return skinVersionVerify;
    }

    public void setSkinVersionVerify(boolean skinVersionVerify) {
        this.skinVersionVerify = skinVersionVerify;
    }

    /**
     * 刷新资源配置
     *
     * @param newConfig
     * @param newMetrics
     */
    public void updateResourcesConfig(Configuration newConfig, DisplayMetrics newMetrics) {
        // skinResources is null before upgradeResource, so the loop skips nulls instead of calling
        // both directly.
        List<Resources> resourcesList = new ArrayList<>();
        resourcesList.add(originResources);
        resourcesList.add(skinResources);

        for (Resources resources : resourcesList) {
            if (resources != null) {
                resources.updateConfiguration(newConfig, newMetrics);
            }
        }
    }

    /**
     * 更新资源语言
     *
     * @param language
     */
    public void updateLanguage(PluginLanguage language) {

        updateResourcesLanguage(language, originResources);
        updateResourcesLanguage(language, skinResources);

    }

    /**
     * The locale is written into the Configuration object returned by getConfiguration, and no
     * updateConfiguration call follows. A null language or locale leaves the configuration as it
     * was.
     */
    private void updateResourcesLanguage(PluginLanguage language, Resources resources) {
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            if (language != null && language.getPluginLocale() != null) {
                // setLocale is used only above API 17, so API 17 itself still writes the public
                // locale field.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    configuration.setLocale(language.getPluginLocale());
                } else {
                    configuration.locale = language.getPluginLocale();
                }
            }
        }
    }

    public synchronized boolean getDynamicTextSwitch() {
        return dynamicTextSwitch.get();
    }

    /**
     * The stored value is used for Resources built later, and the calls below update the ones that
     * already exist.
     */
    public void enableDynamicText(boolean enable) {
        dynamicTextSwitch.set(enable);

        if (originResources instanceof TextResources) {
            ((TextResources) originResources).setEnableDynamicText(enable);
        }

        if (skinResources instanceof PluginResources) {
            ((PluginResources) skinResources).setEnableDynamicText(enable);
        }
    }

    /**
     * Changed only through setmSkinLoaded. Nothing in this class reads it apart from the getter.
     */
    boolean mSkinLoaded = false;

    public boolean ismSkinLoaded() {
        return mSkinLoaded;
    }

    public void setmSkinLoaded(boolean mSkinLoaded) {
        this.mSkinLoaded = mSkinLoaded;
    }


    /**
     * 是否为默认皮肤（未应用皮肤）
     *
     * @return
     */
    public boolean isDefaultSkin() {
        // Asks the PluginManager registered for pluginKey rather than reading this object's flags
        // directly.
        return !PluginManager.getInstance(pluginKey).getApplySkin();
    }

    public void disableSkin() {
    }


    public Drawable getDrawable(int resId) {
        try {
            // resId is used as given, without getIdentifier mapping. Resources.NotFoundException
            // and NullPointerException, for example when no resources exist yet, become null.
            return PluginManager.getInstance(pluginKey).getSkinManager().getResources().getDrawable(resId);
        } catch (Resources.NotFoundException | NullPointerException e) {
            return null;
        }
    }

    public Integer getColor(int resId) {
        try {
            return PluginManager.getInstance(pluginKey).getSkinManager().getResources().getColor(resId);
        } catch (Resources.NotFoundException | NullPointerException e) {
            return null;
        }
    }

    /**
     * Package-private, and it returns null on the same failures as the getters around it, which
     * lets setTextColor and setLinkTextColor fall back.
     */
    ColorStateList getColorStateList(int resId) {
        try {
            return PluginManager.getInstance(pluginKey).getSkinManager().getResources().getColorStateList(resId);
        } catch (Resources.NotFoundException | NullPointerException e) {
            return null;
        }
    }


    /**
     * Returns the size in whole pixels, or null when the id is missing or no resources are
     * available.
     */
    public Integer getPixelSize(int resId) {
        try {
            return PluginManager.getInstance(pluginKey).getSkinManager().getResources().getDimensionPixelSize(resId);
        } catch (Resources.NotFoundException | NullPointerException e) {
            return null;
        }
    }

    /**
     * support colorList
     *
     * @param textView
     * @param resId
     */
    public void setTextColor(View textView, int resId) {
        // A color state list is tried first so selector colors keep their per-state values. The
        // single-color path runs only when that returns null. If both fail, the view is left
        // unchanged.
        ColorStateList colorStateList = getColorStateList(resId);
        if (colorStateList != null) {
            SkinUtils.setTextColor(textView, colorStateList);
        } else {
            Integer colorInt = getColor(resId);
            if (colorInt != null) {
                SkinUtils.setTextColor(textView, colorInt);
            }
        }
    }

    /**
     * support colorList
     *
     * @param textView
     * @param resId
     */
    public void setLinkTextColor(View textView, int resId) {
        // Uses the same fallback order as setTextColor, applied to link colors.
        ColorStateList colorStateList = getColorStateList(resId);
        if (colorStateList != null) {
            SkinUtils.setLinkTextColor(textView, colorStateList);
        } else {
            Integer colorInt = getColor(resId);
            if (colorInt != null) {
                SkinUtils.setLinkTextColor(textView, colorInt);
            }
        }
    }

    /**
     * whether PluginResource is ready
     *
     * @return
     */
    public boolean isSkinReady() {
        // Gives the same result as isDefaultSkin, inverted, and logs it.
        boolean res = PluginManager.getInstance(pluginKey).getApplySkin();
        debugLog("isSkinReady" + "：" + res);
        return res;
    }
}
