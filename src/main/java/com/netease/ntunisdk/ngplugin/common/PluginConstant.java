package com.netease.ntunisdk.ngplugin.common;

/** Where the dynamic texts come from. */
public class PluginConstant {
    /** The text query's start: the project (annotate key) follows. */
    public static final String TEXT_SERVER_REGION = "/dynamic_text?project=";
    /** The app's kind, 1 or 2, sent with the query. */
    public static int TEXT_APP_MODE = 1;
    /** The text server: a region ("0" mainland, "1" overseas, "8" and "9" the netease channels') or a URL. */
    public static volatile String TEXT_SERVER_FLAG = "0";
}
