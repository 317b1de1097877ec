/*
 * Routes extension requests by method id to handler classes loaded by name, and forwards Activity
 * lifecycle events to them. The private constructor, run once through getInstance, instantiates
 * each listed class and maps every id it reports to that instance. extendFunc looks the id up and
 * delegates. An unknown id gets a NO_EXIST_METHOD reply only when the request carries a "channel",
 * and only after init has stored an SdkBase, since that reply uses the stored one rather than the
 * argument.
 */
package com.netease.ntunisdk.extend;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.ntunisdk.ExtendCode;
import com.netease.ntunisdk.base.SdkBase;

import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONObject;

public class ExtendFuncManager {

    /**
     * Maps method id to handler; when two classes report the same id, the one later in
     * CLASSES_NAME wins.
     */
    private final HashMap<String, ExtendFuncInterface> methodIdMap = new HashMap<>();
    /**
     * Holds handlers whose getMethodIds was non-null; only these receive onResume and
     * onActivityResult, in HashSet iteration order.
     */
    private final HashSet<ExtendFuncInterface> instSet = new HashSet<>();
    /**
     * Simple class names resolved in this package; a name whose class is absent or fails to load
     * is skipped after its stack trace is printed.
     */
    private static final String[] CLASSES_NAME = {
            "GotoPermission",
            "RestartApp",
            "HasPackageInstalled",
            "AppStoreComment",
            "MediaFileSelector",
            "GameMode",
            "BatteryInfo",
            "HotspotInfo",
            "BaseSupportDeviceInfo",
            "NetworkCardInfo",
            "NetworkCardManager",
            "GameExtraInfo",
            "ScreenBrightness",
            "InstallApk",
            "ChannelAppStoreDetail",
            "ToTapTapUpdate",
            "DeviceAudioOutput",
            "LoginTicket",
            "HarmonyOSJoyRun"
    };

    private SdkBase sdkBase;
    public void init(SdkBase sdkBase) {
        this.sdkBase = sdkBase;
    }

    private static ExtendFuncManager instance;
    /**
     * Created on the first call, which also loads every handler.
     */
    public static ExtendFuncManager getInstance() {
        if (instance == null) {
            instance = new ExtendFuncManager();
        }
        return instance;
    }

    private ExtendFuncManager() {
        for (String s : CLASSES_NAME) {
            String cName = "com.netease.ntunisdk.extend." + s;
            try {
                // Each class needs a public no-argument constructor and must implement
                // ExtendFuncInterface, or the Throwable catch skips it.
                ExtendFuncInterface ext = (ExtendFuncInterface) (getClass().getClassLoader().loadClass(cName).newInstance());
                if (ext.getMethodIds() != null) {
                    for (String str : ext.getMethodIds()) {
                        methodIdMap.put(str, ext);
                    }
                    instSet.add(ext);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Example: methodId "deviceAudioOutputInfo" goes to DeviceAudioOutput; an unregistered id with
     * no "channel" field is dropped without a reply.
     */
    public void extendFunc(String methodId, JSONObject object, SdkBase sdkBase, Context context) {
        if (methodIdMap == null || TextUtils.isEmpty(methodId))
            return;

        if (methodIdMap.containsKey(methodId)) {
            methodIdMap.get(methodId).extendFunc(methodId, object, sdkBase, context);
        } else if (!TextUtils.isEmpty(object.optString("channel"))) {
            extendFunCallNotMethod(object);
        }
    }

    public void extendFunc(String methodId, JSONObject object, SdkBase sdkBase, Context context, Object... paras) {
        if (methodIdMap == null || TextUtils.isEmpty(methodId) || !methodIdMap.containsKey(methodId))
            return;

        if (methodIdMap.containsKey(methodId)) {
            methodIdMap.get(methodId).extendFunc(methodId, object, sdkBase, context, paras);
        } else if (!TextUtils.isEmpty(object.optString("channel"))) {
            extendFunCallNotMethod(object);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, SdkBase sdkBase, Context context) {
        for (ExtendFuncInterface func : instSet) {
            func.onActivityResult(requestCode, resultCode, data, sdkBase, context);
        }
    }

    public void onResume(SdkBase sdkBase, Context context) {
        for (ExtendFuncInterface func : instSet) {
            func.onResume(sdkBase, context);
        }
    }

    /**
     * Answers with NO_EXIST_METHOD; if formatting or sending throws, it tries once more with
     * UNKNOWN_ERROR. Nothing is sent when init was never called.
     */
    private void extendFunCallNotMethod(JSONObject object) {
        try {
            ExtendCode.formatResult(object, ExtendCode.NO_EXIST_METHOD);
            if (sdkBase != null) {
                sdkBase.extendFuncCall(object.toString());
            }
        } catch (Exception e) {
            ExtendCode.formatResult(object, ExtendCode.UNKNOWN_ERROR);
            if (sdkBase != null) {
                sdkBase.extendFuncCall(object.toString());
            }
        }
    }


    // 功能类实现此接口
    public interface ExtendFuncInterface {
        // 除 methodid 外，应对 object 中所有可预知异常进行捕获，对json结构进行处理并调用 sdkBase.extendFuncCall("JSONstring");
        void extendFunc(String methodId, JSONObject object, SdkBase sdkBase, Context context);
        void extendFunc(String methodId, JSONObject object, SdkBase sdkBase, Context context, Object... paras);
        /**
         * Read twice during loading; each returned id is mapped to this one instance.
         */
        String[] getMethodIds();
        // 一些系统接口回调
        void onActivityResult(int requestCode, int resultCode, Intent data, SdkBase sdkBase, Context context);
        void onResume(SdkBase sdkBase, Context context);
    }
}
