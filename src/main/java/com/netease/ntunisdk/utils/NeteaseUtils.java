package com.netease.ntunisdk.utils;

import android.text.TextUtils;

import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.SdkMgr;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Small questions the netease channel asks about the app it runs in.
 */
public final class NeteaseUtils {
    private static final String CHANNEL_NETEASE = "netease";

    private NeteaseUtils() {
    }

    public static boolean isClassInstalled(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /** Whether the login channel is the netease one (the SDK's own accounts, here or external). */
    public static boolean isNeteaseChannel() {
        return !is3rdLoginChannel();
    }

    /** Whether the user logged in through another channel than the netease one. */
    public static boolean is3rdLoginChannel() {
        GamerInterface inst = SdkMgr.getInst();
        String channel = inst == null ? null : inst.getChannel();
        return !(TextUtils.isEmpty(channel) || CHANNEL_NETEASE.equals(channel) || "external_netease".equals(channel));
    }

    /** Whether the UniSDK base keeps the client log the channel saves to. */
    public static boolean isSupportNewClientLog() {
        return isClassInstalled("com.netease.ntunisdk.base.utils.clientlog.ClientLogUtils");
    }

    /** Key, value, key, value, ... as a map; a key without a value is left out. */
    public static Map<String, Object> objArgs2Map(Object[] args) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (args != null) {
            for (int i = 0; i + 1 < args.length; i += 2) {
                map.put(String.valueOf(args[i]), args[i + 1]);
            }
        }
        return map;
    }
}
