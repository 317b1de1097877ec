package com.netease.ntunisdk.ngplugin.common;

/**
 * Names the plug-in whose texts and skin a screen uses, and the dynamic texts it registered (project, version and
 * game), whose key the text cache knows them by.
 */
public class PluginHandler {
    private final String pluginKey;
    private final String urlKey;

    public PluginHandler(String pluginKey) {
        this(pluginKey, null, null, null);
    }

    public PluginHandler(String pluginKey, String annotateKey, String version, String jfGameId) {
        this.pluginKey = pluginKey;
        this.urlKey = annotateKey + "&cv=" + version + "&cp=a&app_id=" + jfGameId;
    }

    public String getPluginKey() {
        return pluginKey;
    }

    public String getUrlKey() {
        return urlKey;
    }
}
