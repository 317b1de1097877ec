/*
 * Stores one RuleSet per locale tag, taking the key from ServerConfig.sConfig on each call, so
 * getCurrentRules and putRules act on whichever locale is current. The key falls back to "NoSet"
 * when no locale is set.
 */
package com.netease.mpay.storage.module;

import android.text.TextUtils;

import com.netease.mpay.LocaleSettings;
import com.netease.mpay.ServerConfig;

import java.util.HashMap;

public class RuleMap extends StorageModule {
    public HashMap ruleMap = new HashMap<>();

    public static String getCurrentAccountKey() {
        LocaleSettings settings = ServerConfig.sConfig;
        if (settings == null) {
            return "NoSet";
        }
        String tag = settings.getLocaleTag();
        return !TextUtils.isEmpty(tag) ? tag : "NoSet";
    }

    @Override
    void writeToMap(HashMap map) {
        // Each rule set becomes a top-level entry keyed by its locale tag, so readFromMap reads
        // every entry of the map as a rule set.
        putStringMap(map, ruleMap, Encoding.ENCODING_BINARY);
    }

    public RuleSet getCurrentRules() {
        return ruleMap != null
                ? (RuleSet)ruleMap.get(getCurrentAccountKey())
                : null;
    }

    @Override
    void readFromMap(HashMap map, ModuleLoader.LoadContext context) {
        ruleMap = getModuleMap(map, Encoding.ENCODING_BINARY, new ModuleLoader() {
            @Override
            public StorageModule create(ModuleLoader.LoadContext context) {
                return new RuleSet();
            }
        }, context);
    }

    public void putRules(RuleSet ruleSet) {
        if (ruleSet != null) {
            ruleMap.put(getCurrentAccountKey(), ruleSet);
        }
    }
}
