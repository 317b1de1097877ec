package com.netease.ntunisdk.utils;

import android.content.Context;

import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONObject;

import java.util.Map;

/** What the bind-mobile channel asks of the app: the login channel, and the client log of the analytics SDK (mcount). */
public final class MobileLinkUtils {
    private static final String MCOUNT = "com.netease.mcount.ClientLogAgent";
    public static final boolean IS_MCOUNT_EXIST = exists(MCOUNT);

    private static boolean exists(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /** Whether the game logs in through the netease channel (the login SDK's accounts). */
    public static boolean isNeteaseChannel() {
        GamerInterface inst = SdkMgr.getInst();
        String channel = inst == null ? null : inst.getChannel();
        return "netease".equals(channel) || "external_netease".equals(channel);
    }

    /** Saves an entry in the analytics SDK's client log. */
    public static void saveClientLog(Context context, Map<String, Object> entry) {
        try {
            Object agent = Class.forName(MCOUNT).getMethod("getInst").invoke(null);
            agent.getClass().getMethod("saveClientLog", Context.class, String.class).invoke(agent, context, new JSONObject(entry).toString());
        } catch (Exception e) {
            android.util.Log.w("UniSDK bindMobile", "saveClientLog: " + e);
        }
    }
}
