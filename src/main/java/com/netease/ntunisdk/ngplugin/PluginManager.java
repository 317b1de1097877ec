/*
 * Keeps one skin and plugin manager per key in a static concurrent map, and routes an activity's
 * resources, strings, layouts, fonts and sounds through a SkinManager that may hold a loaded
 * plugin package. initPlugin runs a one-time setup (text cache config, plugin core, sound box) and
 * points the SkinManager at the activity. It then either finishes at once when no plugin path is
 * given, or lets PluginFile load the package and, in its callback, decides whether the skin
 * applies, refreshes resources and sounds, and fires the queued callbacks on the UI thread. The
 * string getters read the SkinManager's resources first and fall back to the caller's Context when
 * those are missing or fail. Dynamic text registration builds a server query from project, version
 * and game id and hands it to the shared TextCache, while static setters change the server flag
 * and app mode used by that text service.
 */
package com.netease.ntunisdk.ngplugin;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.ntunisdk.ngplugin.common.PluginCallback;
import com.netease.ntunisdk.ngplugin.common.PluginConstant;
import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.common.PluginLogger;
import com.netease.ntunisdk.ngplugin.common.dynamic.DynamicTextLanguage;
import com.netease.ntunisdk.ngplugin.common.res.SoundBox;
import com.netease.ntunisdk.ngplugin.common.skin.SkinCheckInfo;
import com.netease.ntunisdk.ngplugin.core.PluginCore;
import com.netease.ntunisdk.ngplugin.core.PluginFile;
import com.netease.ntunisdk.ngplugin.core.PluginFileCallBack;
import com.netease.ntunisdk.ngplugin.core.PluginInfo;
import com.netease.ntunisdk.ngplugin.core.PluginLanguage;
import com.netease.ntunisdk.ngplugin.dynamic.TextCache;
import com.netease.ntunisdk.ngplugin.skin.ProxyActivity;
import com.netease.ntunisdk.ngplugin.skin.ProxyFragmentActivity;
import com.netease.ntunisdk.ngplugin.skin.SkinActivity;
import com.netease.ntunisdk.ngplugin.skin.SkinManager;
import com.netease.ntunisdk.ngplugin.utils.SkinUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class PluginManager {
    public final static String TAG = "PluginManager";
    public final static String SDK_NAME = "NGPLUGIN";
    public final static String VERSION = "1.5.6(3)";
    public static final String FORCE_SWITCH_SKIN = "force_switch_skin";

    /**
     * Stays null until setPluginLanguage or updatePluginLanguage runs; initPlugin passes the field
     * as it is, so it may hand null to PluginFile and SkinManager, and only getPluginLanguage
     * substitutes a default.
     */
    private PluginLanguage pluginLanguage;
    /**
     * Game id accepted by the last successful registerDynamic on this instance; a later call with
     * the same id returns early without registering again.
     */
    private String jfGameId = null;
    /**
     * Shared by every key in the process; ConcurrentHashMap rejects null keys, so
     * getInstance(null) throws inside its try and falls through to the unregistered fallback.
     */
    private static final Map<String, PluginManager> pluginManagerMap = new ConcurrentHashMap<>();

    /**
     * Guards the one-time setup in init(Context); only reset clears it, which makes the next
     * initPlugin or registerDynamic run the setup again.
     */
    private boolean init = false;
    private final String pluginKey;
    private final SoundBox soundBox;
    private final PluginFile pluginFile;
    private final SkinManager skinManager;

    /**
     * Callbacks waiting for the current plugin load. A copy-on-write list lets the UI-thread loop
     * iterate over a snapshot while other threads add to it.
     */
    private final CopyOnWriteArrayList<PluginCallback> skinCallbackList;

    private PluginManager(String pluginKey) {
        this.pluginKey = pluginKey;
        this.soundBox = new SoundBox();
        this.pluginFile = new PluginFile(pluginKey);
        this.skinManager = new SkinManager(pluginKey);
        this.skinCallbackList = new CopyOnWriteArrayList<>();
        // Needs skinManager to be built first, since it sets the dynamic text switch on it; every
        // new manager starts with dynamic text on.
        setDynamicTextSwitch(true);
    }

    /**
     * 根据pluginKey 获取对应的PluginManager
     * @param pluginKey  可以是任意值
     * @return 该方法恒不返回null 如果报错 则创建一个pluginKey为"null"的PluginManager
     */
    public static PluginManager getInstance(String pluginKey) {
        try {
            // Fast path without locking; most calls after the first for a key return here.
            if (!pluginManagerMap.containsKey(pluginKey)) { // 第一次检查
                synchronized (pluginManagerMap) {
                    // Rechecked under the lock so two threads asking for a new key at the same
                    // moment cannot each create and store a separate instance.
                    if (!pluginManagerMap.containsKey(pluginKey)) { // 第二次检查
                        PluginLogger.d("start create PluginManager" + pluginKey);
                        PluginManager pluginManager = new PluginManager(pluginKey);
                        pluginManagerMap.put(pluginKey, pluginManager);
                    }
                }
            }

            return pluginManagerMap.get(pluginKey);
        } catch (Exception e) {
            PluginLogger.d("get PluginManager，return null PluginManager" + pluginKey);
            PluginLogger.logStackTrace(e);
        }

        // Reached only on an exception such as a null key; the instance is not stored in the map,
        // so each such call gets a fresh manager that shares no state with the others.
        return new PluginManager("null");
    }

    private PluginFile getPluginFile() {
        return pluginFile;
    }

    /**
     * Idempotent per instance, but TextCache and PluginCore are shared, so each new key's manager
     * configures them again when it first initialises.
     */
    private void init(Context context) {
        if (!init) {
            debugLog("PluginManager" + "first create, init the PluginManager");
            TextCache.getInstance().initConfig(context);
            PluginCore.init(context);
            if (soundBox != null) {
                soundBox.init(context);
            }
            init = true;
        } else {
            debugLog("PluginManager" + "has been init and will not be initialized again");
        }
    }

    /**
     * 初始化并加载皮肤资源
     *
     * @param currentActivity 需要展示皮肤的父activity
     * @param callback        如果需要在皮肤加载结束时做操作，需要设置这个
     */
    public void initPlugin(final Activity currentActivity,
                           Resources currentResources,
                           String pluginPath,
                           SkinCheckInfo skinCheckInfo,
                           final PluginCallback callback) {
        try {
            debugLog("start initPlugin");
            debugLog("Plugin file path：" + pluginPath);

            // Setup runs before the skin manager and the file loader so the text cache and plugin
            // core are ready for them.
            init(currentActivity);

            skinManager.init(currentActivity, currentResources);

            // 如果需要在皮肤加载结束时做操作，需要设置这个
            if (callback != null) {
                // While a path is given, the callback stays queued until a load completes; because
                // callAllSkinCallback fires the whole list, callbacks from several initPlugin
                // calls made before one load finishes all run on that load's completion.
                skinCallbackList.add(callback);
            }

            // 不需要皮肤时，直接调用回调
            if (
                    (pluginPath == null ||
                            TextUtils.isEmpty(pluginPath))
            ) {
                debugLog("the plugin of path id null or empty string");

                // With no path the skin is turned off and the callback runs synchronously on the
                // caller's thread. It is removed from the queue first, so a later load cannot fire
                // it a second time.
                skinManager.setApplySkin(false);

                if (callback != null) {
                    skinCallbackList.remove(callback);
                    callback.onFinish();
                }
            } else {
                pluginFile.init(currentActivity, pluginPath, pluginLanguage, skinCheckInfo, new PluginFileCallBack() {
                    @Override
                    public void onFinish(boolean isSuccess, PluginInfo pluginInfo) {
                        debugLog("plugin loading success: " + isSuccess);

                        // The apply flag follows the load result, but upgradeResource, the sound
                        // reload and the callbacks run on success and on failure alike.
                        skinManager.setApplySkin(isSuccess);

                        skinManager.upgradeResource(currentActivity, pluginInfo, pluginLanguage);
                        // 每次更新资源后重新加载音效
                        soundBox.loadSounds(skinManager.getAssetManager());
                        // Callbacks must run on the main thread; the activity captured from the
                        // caller supplies it.
                        callAllSkinCallback(currentActivity, PluginManager.this.skinCallbackList);
                    }
                });
            }
        } catch (Exception e) {
            debugLog("init plugin failed");
            PluginLogger.logStackTrace(e);
        }
    }

    /**
     * Same flow as the other overload, except that PluginFile.init also receives a package path
     * alongside the plugin path.
     */
    public void initPlugin(final Activity currentActivity,
                           Resources currentResources,
                           String pluginPackagePath,
                           String pluginPath,
                           SkinCheckInfo skinCheckInfo,
                           final PluginCallback callback) {
        try {
            debugLog("start initPlugin");
            debugLog("Plugin file path：" + pluginPath + "Package file path：" + pluginPackagePath);

            init(currentActivity);

            skinManager.init(currentActivity, currentResources);

            // 如果需要在皮肤加载结束时做操作，需要设置这个
            if (callback != null) {
                skinCallbackList.add(callback);
            }

            // 不需要皮肤时，直接调用回调
            if (
                    (pluginPath == null ||
                            TextUtils.isEmpty(pluginPath))
            ) {
                debugLog("the plugin of path id null or empty string");

                skinManager.setApplySkin(false);

                if (callback != null) {
                    skinCallbackList.remove(callback);
                    callback.onFinish();
                }
            } else {
                // Completion handler identical to the other overload: apply flag, resource
                // upgrade, sound reload, then the UI-thread callbacks.
                pluginFile.init(currentActivity, pluginPath, pluginPackagePath, pluginLanguage, skinCheckInfo, new PluginFileCallBack() {
                    @Override
                    public void onFinish(boolean isSuccess, PluginInfo pluginInfo) {
                        debugLog("plugin loading success: " + isSuccess);

                        skinManager.setApplySkin(isSuccess);

                        skinManager.upgradeResource(currentActivity, pluginInfo, pluginLanguage);
                        // 每次更新资源后重新加载音效
                        soundBox.loadSounds(skinManager.getAssetManager());
                        callAllSkinCallback(currentActivity, PluginManager.this.skinCallbackList);
                    }
                });
            }
        } catch (Exception e) {
            debugLog("init plugin failed");
            PluginLogger.logStackTrace(e);
        }
    }

    private void debugLog(String message) {
        // Tag carries the plugin key so logs from managers with different keys can be told apart.
        PluginLogger.d("PM_" + pluginKey, message);
    }

    private void detailLog(String message) {
        PluginLogger.detail("PM_" + pluginKey + ": " + message);
    }

    /**
     * 确保回调在主线程中执行。
     *
     * @param currentActivity   从该参数中获取到主线程 以便在主线程中进行回调
     * @param pluginCallbackList 该项列表 在回调执行结束后会自动清空
     */
    private static void callAllSkinCallback(final Activity currentActivity,
                                            final CopyOnWriteArrayList<PluginCallback> pluginCallbackList) {
        // runOnUiThread runs the block at once when already on the UI thread and otherwise posts
        // it to the main loop.
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Iterates over a snapshot of the list, so callbacks added while this loop runs
                // are not called in this pass.
                for (PluginCallback callback : pluginCallbackList) {
                    if (callback != null) {
                        callback.onFinish();
                    }
                }
                // Clearing after the loop means each queued callback fires once per completed load
                // rather than again on the next one.
                clearSkinCallbackList(pluginCallbackList);
            }
        });
    }

    /**
     * 清空回调列表 保证流程闭环
     */
    private static void clearSkinCallbackList(CopyOnWriteArrayList<PluginCallback> pluginCallbackList) {
        // Removing while iterating is allowed because the copy-on-write iterator walks a snapshot;
        // a callback added twice appears twice in that snapshot, so both copies are removed.
        for (final PluginCallback callback : pluginCallbackList) {
            pluginCallbackList.remove(callback);
        }
    }

    /**
     * 重置初始化标志 下次调用时重新初始化
     */

    public synchronized void reset() {
        // Only the setup flag is cleared; skin state, language and queued callbacks are left as
        // they are.
        init = false;
    }

    public void setPluginLanguage(String language, String country, String languageExtension) {
        pluginLanguage = new PluginLanguage(language, country, languageExtension);
    }

    private PluginLanguage getPluginLanguage() {
        // Falls back to English, United States when no language has been set, without storing that
        // default in the field.
        return pluginLanguage == null ? new PluginLanguage("en", "US", "") : pluginLanguage;
    }

    public SoundBox getSoundBox() {
        return soundBox;
    }

    public void initSoundBox(Context mContext) {
        soundBox.init(mContext);
    }

    public void loadSoundBox() {
        if (skinManager != null && soundBox != null) {
            soundBox.loadSounds(skinManager.getAssetManager());
        }
    }

    public boolean getApplySkin() {
        return getSkinManager().getApplySkin();
    }

    /**
     * Reads the switch that the constructor turns on by default.
     */
    public synchronized boolean getDynamicTextSwitch() {
        return skinManager.getDynamicTextSwitch();
    }

    public void setDynamicTextSwitch(boolean on) {
        skinManager.enableDynamicText(on);
    }

    /**
     * 注册动态文本
     * @param annotateKey   项目名
     * @param version       版本号
     * @param jfGameId      游戏ID
     */
    public PluginHandler registerDynamic(Context mContext,
                                         String annotateKey,
                                         String version,
                                         String jfGameId,
                                         DynamicTextLanguage language,
                                         PluginCallback callback) {
        try {
            detailLog( "registerDynamic Text");

            // A null language throws here; the catch below logs it and the method still returns a
            // handler.
            detailLog("the module init status: language: " + language.getLanguage() + " region: " + language.getRegion());
            // Any empty project, version or game id skips registration, and the caller still gets
            // a handler built from the given values.
            if (TextUtils.isEmpty(annotateKey) || TextUtils.isEmpty(version) || TextUtils.isEmpty(jfGameId)) {
                detailLog("There are nulls in the three configuration parameters, dynamic register  failed");
                return new PluginHandler(pluginKey, annotateKey, version, jfGameId);
            }

            // First id is stored; a different id replaces it and registers. Example: registering
            // "g1" and then "g1" again returns early the second time, even if the project key
            // differs.
            if (TextUtils.isEmpty(this.jfGameId)) {
                this.jfGameId = jfGameId;
            } else {
                if (!jfGameId.equals(this.jfGameId)) {
                    this.jfGameId = jfGameId;
                } else {
                    return new PluginHandler(pluginKey, annotateKey, version, jfGameId);
                }
            }
            detailLog("the module init status: language: " + language.getLanguage() + " region: " + language.getRegion());

            detailLog("start register dynamic text, project:" + annotateKey + " version: "+version + " appId: " + jfGameId);

            // Runs setup with the given context so TextCache has its config before register is
            // called.
            init(mContext);

            // Query is plain concatenation. Example: project "proj", version "1.0", id "g1" and
            // mode 1 give TEXT_SERVER_REGION + "proj&cv=1.0&cp=a&app_id=g1&app_mode=1".
            String url = PluginConstant.TEXT_SERVER_REGION + annotateKey + "&cv=" + version + "&cp=a" + "&app_id=" + jfGameId + "&app_mode=" + PluginConstant.TEXT_APP_MODE;
            TextCache.getInstance().register(true, url, language.getTextValue(), callback);
        } catch (Exception e) {
            debugLog("dynamic text register failed ");
            PluginLogger.logStackTrace(e);
        }

        // Returned on success and after a caught exception alike, so callers cannot tell from the
        // handler alone whether registration took place.
        return new PluginHandler(pluginKey, annotateKey, version, jfGameId);
    }

    public void updateText(PluginHandler handler, DynamicTextLanguage language) {
        try {
            debugLog("dynamic text start updateText, Language : " + language.getTextValue());
            if (handler != null) {
                // A null handler is ignored; the handler's url key selects which cached
                // registration gets the new region.
                TextCache.getInstance().updateRegion(handler.getUrlKey(), language.getTextValue());
            }
        } catch (Exception e) {
            debugLog("dynamic text updateText Failed");
            PluginLogger.logStackTrace(e);
        }
    }

    /**
     * Prefers the skin resources; uses the context when they are absent, retries with the context
     * after an exception, and returns "" if both lookups fail.
     */
    public String getString(Context mContext, int resId) {
        String data = "";
        try {
            if (getSkinManager() == null || getSkinManager().getResources() == null) {
                return mContext.getString(resId);
            }
            data = getSkinManager().getResources().getString(resId);
        } catch (Exception e) {
            debugLog("PluginManager getString failed");
            PluginLogger.logStackTrace(e);

            try {
                data = mContext.getString(resId);
            } catch (Exception exce) {
                debugLog("PluginManger getOriginString failed");
                PluginLogger.logStackTrace(exce);
            }

        }
        return data;
    }

    /**
     * 通过字符名 返回动态热更文字
     *
     * @param mContext 未使用
     * @param name     字符串名
     * @return 如果失败 返回 "" 成功 返回动态字符串
     */
    public String getString(Context mContext, String name) {
        String data = "";
        try {
            // Name lookups go only through SkinManager, with no context fallback, so a failure
            // yields "".
            data = getSkinManager().getString(name);
        } catch (Exception e) {
            debugLog("PluginManger getString for string name");
            PluginLogger.logStackTrace(e);
        }
        return data;
    }

    /**
     * Same resolution order as the plain id lookup, with format arguments applied by whichever
     * Resources answers.
     */
    public String getString(Context mContext, int resId, Object... formatArgs) {
        String data = "";
        try {
            if (getSkinManager() == null || getSkinManager().getResources() == null) {
                return mContext.getString(resId, formatArgs);
            }
            data = getSkinManager().getResources().getString(resId, formatArgs);
        } catch (Exception e) {
            debugLog("PluginManger getString for id and format string");
            PluginLogger.logStackTrace(e);
            try {
                data = mContext.getString(resId, formatArgs);
            } catch (Exception exce) {
                debugLog("PluginManger getOriginString for id and format string");
                PluginLogger.logStackTrace(exce);
            }
        }
        return data;
    }

    /**
     * 使用挂钩过的LayoutInflater加载布局，以便视图可以应用皮肤。
     *
     * @return 如果解析失败 直接返回原视图。
     */
    public View onCreatedViewGroup(Context mContext, int resource, ViewGroup root, boolean attachToRoot) {
        try {
            debugLog("start onCreatedViewGroup");

            LayoutInflater inflater = null;
            if (mContext != null) {
                // Cloning gives a separate inflater, so the hook for this plugin key is not
                // installed on the context's shared inflater.
                inflater = LayoutInflater.from(mContext).cloneInContext(mContext);
                SkinUtils.hookLayoutInflater(inflater, pluginKey);
            }

            if (inflater != null) {
                return inflater.inflate(resource, root, attachToRoot);
            }

            // Unhooked path: the layout inflates without skinning.
            return LayoutInflater.from(mContext).cloneInContext(mContext).inflate(resource, root, attachToRoot);
        } catch (Exception e) {
            debugLog("onCreatedViewGroup failed, return origin viewGroup");
            PluginLogger.logStackTrace(e);
        }

        // Fallback after a failure uses a plain inflater, so the views come back unskinned.
        return LayoutInflater.from(mContext).inflate(resource, root, attachToRoot);
    }

    /**
     * 描述：更新语言国别信息
     *
     * @param language 语言
     * @param country  国家
     */
    public void updatePluginLanguage(final String language, final String country, final String extensionLanguage) {
        // Creating the language object before the try keeps the field and the SkinManager both
        // updated with the same instance.
        PluginLanguage pluginLanguage = new PluginLanguage(language, country, extensionLanguage);
        try {
            this.pluginLanguage = pluginLanguage;
            this.skinManager.updateLanguage(pluginLanguage);
        } catch (Exception e) {
            debugLog("updatePluginLanguage failed");
            PluginLogger.logStackTrace(e);
        }
    }

    public SkinManager getSkinManager() {
        return skinManager;
    }

    /**
     * 设置动态注册的应用类型
     *
     * @param textAppMode 只接受1或2
     */
    public static void setDynamicTextAppMode(int textAppMode) {
        // Values other than 1 or 2 are dropped silently and the previous mode stays in effect.
        if (textAppMode == 1 || textAppMode == 2) {
            PluginConstant.TEXT_APP_MODE = textAppMode;
        }
    }

    /**
     * 设置动态文本服务器标志
     *
     * @param serverFlag 为空时忽略
     */

    public static void setTextServerFlag(String serverFlag) {
        if (!TextUtils.isEmpty(serverFlag)) {
            PluginConstant.TEXT_SERVER_FLAG = serverFlag;
            // 强制每个语种都再注册一次
            TextCache.getInstance().registerAll();
        }
    }

    /**
     * 根据配置中的host 自动切换动态文本服务器标志
     */
    public static void updateConfig(JSONObject config) {
        // optString yields "" for a missing key, which leaves the flag unchanged. Unlike
        // setTextServerFlag, this path does not re-register the cached languages.
        String host = config.optString("host");
        if (!TextUtils.isEmpty(host)) {
            String serverFlag;
            // Hosts containing "-os" select flag "1"; any other non-empty host selects "0".
            if (!host.contains("-os")) {
                serverFlag = "0";
            } else {
                serverFlag = "1";
            }
            PluginConstant.TEXT_SERVER_FLAG = serverFlag;
        }
    }

    public Typeface getTypeface() {
        return skinManager.getTypeface();
    }

    public int getId(int resource) {
        return skinManager.getId(resource);
    }

    public int getId(String resourceName, String defType) {
        return skinManager.getId(resourceName, defType);
    }

    public AssetManager getOriginAssets() {
        // Assets of the activity's own resources, not of the skin package.
        return skinManager.getOriginResources().getAssets();
    }

    public Resources getOriginResources() {
        return skinManager.getOriginResources();
    }

    public Resources getSkinResources() {
        return skinManager.getSkinResources();
    }

    /**
     * Name-based lookup goes through SkinManager, while the id-based overload below reads the
     * original resources directly.
     */
    public int getDimensionPixelOffset(String resourceName) {
        return skinManager.getDimensionPixelOffset(resourceName);
    }

    public int getDimensionPixelOffset(int resId) {
        return skinManager.getOriginResources().getDimensionPixelOffset(resId);
    }

    public void playSound(int soundId) {
        soundBox.playSound(soundId);
    }

    public void loadSounds(AssetManager assetManager) {
        soundBox.loadSounds(assetManager);
    }

    public void setPlaySoundVolume(float playSoundRate) {
        soundBox.setPlaySoundVolume(playSoundRate);
    }

    /**
     * Returns the activity itself when it is already a skin or proxy type, or any
     * AppCompatActivity; otherwise it wraps it in a new ProxyActivity, but only while the skin is
     * applied.
     */
    public Activity getProxyActivity(final String annotate, final Activity activity) {

        if (activity instanceof SkinActivity) {
            return activity;
        }
        if (activity instanceof ProxyActivity) {
            return activity;
        }

        if (activity instanceof ProxyFragmentActivity) {
            return activity;
        }
        Class<?> appCompatActivity = null;

        try {
            // Class.forName throws when the library is not on the classpath; the catch logs it and
            // moves on to the next check.
            appCompatActivity = Class.forName("androidx.appcompat.app.AppCompatActivity");
            if (appCompatActivity.isAssignableFrom(activity.getClass())) {
                return activity;
            }
        } catch (Exception e) {
            detailLog("android AppCompatActivity is not allowed to skin like this");
        }

        try {
            // Same check for the older support library's AppCompatActivity.
            appCompatActivity = Class.forName("android.support.v7.app.AppCompatActivity");
            if (appCompatActivity.isAssignableFrom(activity.getClass())) {
                return activity;
            }
        } catch (Exception e) {
            detailLog("support AppCompatActivity is not allowed to skin like this");
        }


        if (getApplySkin()) {
            // Each call builds a new proxy around the activity; none are cached.
            return new ProxyActivity(annotate, activity);
        }
        return activity;

    }

    public static String getVersion() {
        return VERSION;
    }

}
