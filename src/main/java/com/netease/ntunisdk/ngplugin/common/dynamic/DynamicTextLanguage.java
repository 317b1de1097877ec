package com.netease.ntunisdk.ngplugin.common.dynamic;

/**
 * The language of the dynamic texts a plug-in registers.
 */
public enum DynamicTextLanguage {
    ZH_CN("zh", "CN");

    private final String language;
    private final String region;

    DynamicTextLanguage(String language, String region) {
        this.language = language;
        this.region = region;
    }

    public String getLanguage() {
        return language;
    }

    public String getRegion() {
        return region;
    }

    /** The language as the text server names it, e.g. "zh_CN". */
    public String getTextValue() {
        return language + "_" + region;
    }
}
