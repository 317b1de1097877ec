package com.netease.ntunisdk.base;

import android.content.Context;

import com.netease.download.Downloader;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Scanner;

/**
 * Starts the UniSDK: creates the app's channel plug-ins and hands the login channel to the game.
 */
public final class SdkMgr {
    private static final String TAG = "UniSDK SdkMgr";
    /** The base's version: the H5 cashier of the netease channel needs 196 at least, its transaction id 188. */
    private static final String BASE_VERSION = "1.9.6";
    private static final int BASE_VERSION_CODE = 196;
    /** The app's UniSDK config in the assets: JSON whose keys become properties of the login channel. */
    private static final String CONFIG_ASSET = "unisdk_config.json";

    /**
     * The app's channel plug-ins, SdkBase subclasses with a (Context) constructor, one a line. The first is the login
     * channel; the others are its second-level channels.
     */
    static final String[] CHANNELS = {
            "com.netease.ntunisdk.SdkNetease",
            "com.netease.ntunisdk.SdkExtend",
            "com.netease.ntunisdk.SdkGlFaceDetect",
            "com.netease.ntunisdk.SdkCcMoment",
            "com.netease.ntunisdk.SdkNgDetect",
            "com.netease.ntunisdk.SdkKuaishouOpenShare",
            "com.netease.ntunisdk.SdkNgplugin",
            "com.netease.ntunisdk.SdkMCount",
            "com.netease.ntunisdk.SdkDouYinShare",
            "com.netease.ntunisdk.SdkUniFix",
            "com.netease.ntunisdk.SdkUnifixExtras",
            "com.netease.ntunisdk.SdkH5Payment",
            "com.netease.ntunisdk.SdkMobileLink",
            "com.netease.ntunisdk.SdkOnePass",
    };

    /** The app's SdkApplication plug-ins, with a (Context) constructor, one a line; run by {@link UniSdkApplication}. */
    static final String[] APPLICATIONS = {
            "com.netease.ntunisdk.ApplicationUniFix",
            "com.netease.ntunisdk.ApplicationExtend",
            "com.netease.ntunisdk.ApplicationChannelAAS",
            "com.netease.ntunisdk.ApplicationNetease",
    };

    private static SdkBase inst;
    private static final Downloader DL_INST = new Downloader();

    private SdkMgr() {
    }

    /**
     * Creates the channel plug-ins with the game activity as their context. The login channel gets the app's config
     * as properties before the second-level channels are created, and every channel gets the config to copy the keys
     * it reads.
     */
    public static void init(Context ctx) {
        JSONObject config = readConfig(ctx);
        SdkBase main = null;
        for (String name : CHANNELS) {
            SdkBase sdk;
            try {
                sdk = (SdkBase) Class.forName(name).getConstructor(Context.class).newInstance(ctx);
            } catch (Exception e) {
                UniSdkUtils.e(TAG, "channel " + name + " not created: " + e);
                continue;
            }
            if (main == null) {
                main = sdk;
                main.setPropInt("BASE_VERSION_CODE", BASE_VERSION_CODE);
                main.setFeature("FEATURE_HAS_INTERFACE_PROTECTION", true);
                for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    main.setPropStr(key, config.optString(key));
                }
                inst = main;
            } else {
                main.getSdkInstMap().put(sdk.getChannel(), sdk);
            }
            sdk.doSepcialConfigVal(config);
        }
    }

    /** The login channel; null before {@link #init}. */
    public static GamerInterface getInst() {
        return inst;
    }

    /** The UniSDK downloader (outside code, a stand-in in stubs/). */
    public static Downloader getDLInst() {
        return DL_INST;
    }

    public static String getBaseVersion() {
        return BASE_VERSION;
    }

    private static JSONObject readConfig(Context ctx) {
        try (InputStream in = ctx.getAssets().open(CONFIG_ASSET); Scanner scanner = new Scanner(in, "UTF-8")) {
            return new JSONObject(scanner.useDelimiter("\\A").next());
        } catch (Exception e) {
            UniSdkUtils.d(TAG, "no config: " + e.getMessage());
            return new JSONObject();
        }
    }
}
