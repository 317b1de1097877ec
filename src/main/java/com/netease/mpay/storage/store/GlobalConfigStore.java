/*
 * Reads and writes one CommonConfig shared by all callers, stored encrypted in a preferences file
 * named "_GLOBAL_" and held in a static soft-reference cache. On a cache miss it first deletes the
 * old "common.config" entry, then decodes "common.config.v2"; saving replaces the cache with the
 * saved object and rewrites the entry.
 */
package com.netease.mpay.storage.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.storage.module.CommonConfig;
import com.netease.mpay.storage.module.ModuleLoader;
import com.netease.mpay.storage.store.base.PrefsStore;
import com.netease.mpay.widget.Base64Util;

import java.lang.ref.SoftReference;

public class GlobalConfigStore extends PrefsStore {
    public GlobalConfigStore(Context context) {
        super(context, "_GLOBAL_", R.string.netease_mpay__global_shared_preference_file_key_prefix);
    }

    private static final String configKey = "common.config.v2";

    /**
     * Static, so every instance shares one cache; the garbage collector may clear it under memory
     * pressure, which only causes a reload from preferences.
     */
    private static SoftReference cachedConfig;

    // 移除旧的配置项
    private void removeCommonConfig() {
        edit(new PrefsStore.EditorAction() {
            @Override
            public void editPrefs(SharedPreferences.Editor editor) {
                editor.remove("common.config");
            }
        });
    }

    public CommonConfig getCommonConfig() {
        CommonConfig commonConfig = null;
        if (cachedConfig != null) {
            commonConfig = (CommonConfig) cachedConfig.get();
        }
        // A cleared reference and a null load both land here; because a null result is cached too,
        // the next call tries preferences again.
        if (commonConfig == null) {
            removeCommonConfig();
            commonConfig = (CommonConfig) new ModuleLoader() {
                @Override
                public CommonConfig create(ModuleLoader.LoadContext loadContext) {
                    return new CommonConfig();
                }
            }.loadFromPreference(context, name, getString(configKey), null, false);
            cachedConfig = new SoftReference(commonConfig);
        }

        Logger2.trace("getCommonConfig", new Object[]{commonConfig});
        return commonConfig;
    }

    public void saveCommonConfig(final CommonConfig commonConfig) {
        Logger2.trace("saveCommonConfig", new Object[]{commonConfig});
        edit(new PrefsStore.EditorAction() {
            @Override
            public void editPrefs(SharedPreferences.Editor editor) {
                // The cache keeps the caller's own object, so later changes the caller makes to it
                // appear in getCommonConfig until the reference is cleared.
                cachedConfig = new SoftReference(commonConfig);
                editor.putInt("version", 1);
                editor.putString(configKey, Base64Util.encode(encrypt(commonConfig.toBytes())));
            }
        });
    }
}
