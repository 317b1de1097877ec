package com.netease.ntunisdk.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.ntunisdk.base.function.UniSauthHelper;

import com.netease.ntunisdk.base.utils.clientlog.ClientLog;
import com.netease.ntunisdk.base.utils.clientlog.ClientLogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A channel plug-in of the UniSDK. {@link SdkMgr} creates one for each channel the app holds: the first is the login
 * channel, which the game reaches through {@link SdkMgr#getInst()}, and it holds the others, the second-level
 * channels, in {@link #getSdkInstMap()}. The game's calls (the nt* and handleOn* methods) go to every channel; the
 * channels' results (loginDone, shareFinished, extendFuncCall) go to the listeners that the game set on the login
 * channel. Each channel keeps its own properties; features are int properties set to 1. A channel that sets
 * LOGIN_PLUGIN_PRIORITY is a login plug-in: each login's end passes through it before the game hears it.
 */
public abstract class SdkBase implements GamerInterface {
    private static final String TAG = "UniSDK Base";

    protected Context myCtx;
    private final Map<String, String> props = new ConcurrentHashMap<>();
    private final Map<String, SdkBase> sdkInstMap = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, String> jfSauthChannelMap = new ConcurrentHashMap<>();
    private OnLoginDoneListener loginListener;
    private OnShareListener shareListener;
    private OnExtendFuncListener extendFuncListener;
    /** The login plug-ins yet to see the login that is ending, while one does; else null. */
    private Deque<SdkBase> loginPlugins;

    public SdkBase(Context ctx) {
        myCtx = ctx;
    }

    public abstract void init(OnFinishInitListener listener);

    public abstract void login();

    public abstract void logout();

    public abstract void upLoadUserInfo();

    public abstract void openManager();

    public abstract void checkOrder(OrderInfo orderInfo);

    public abstract String getChannel();

    public abstract String getLoginSession();

    public abstract String getLoginUid();

    public String getSDKVersion() {
        return SdkMgr.getBaseVersion();
    }

    protected String getUniSDKVersion() {
        return getSDKVersion();
    }

    /** The version of the channel of that name, "" for a channel the app does not hold. */
    public String getSDKVersion(String channel) {
        for (SdkBase sdk : channels()) {
            if (sdk.getChannel().equals(channel)) {
                return sdk.getSDKVersion();
            }
        }
        return "";
    }

    /** The second-level channels, by channel name. */
    public Map<String, SdkBase> getSdkInstMap() {
        return sdkInstMap;
    }

    /** The login channel's own fields of the game server's login check (sauth), by name. */
    public Map<String, String> getJfSauthChannelMap() {
        return jfSauthChannelMap;
    }

    // ---- properties and features

    /** A null value removes the property. */
    public void setPropStr(String key, String value) {
        if (value == null) {
            props.remove(key);
        } else {
            props.put(key, value);
        }
        if ("DEBUG_MODE".equals(key)) {
            UniSdkUtils.isDebug = "1".equals(value);
        }
    }

    public String getPropStr(String key) {
        return props.get(key);
    }

    public String getPropStr(String key, String defaultValue) {
        String value = props.get(key);
        return value == null ? defaultValue : value;
    }

    public void setPropInt(String key, int value) {
        setPropStr(key, String.valueOf(value));
    }

    /** The default for a property that is not set or not a number. */
    public int getPropInt(String key, int defaultValue) {
        try {
            return Integer.parseInt(props.get(key).trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public void setFeature(String feature, boolean on) {
        setPropInt(feature, on ? 1 : 0);
    }

    public boolean hasFeature(String feature) {
        return getPropInt(feature, 0) == 1;
    }

    /** Copies the key from the app's UniSDK config, when it has it, into this channel's properties. */
    protected void doConfigVal(JSONObject config, String key) {
        if (config.has(key)) {
            setPropStr(key, config.optString(key));
        }
    }

    /** Called with the app's UniSDK config before init: a channel copies the keys it reads. */
    protected void doSepcialConfigVal(JSONObject config) {
    }

    // ---- identity

    public String getAppChannel() {
        return getPropStr("APP_CHANNEL", getChannel());
    }

    /** The first channel that takes payments (no INNER_MODE_NO_PAY), else the login channel. */
    public String getPayChannel() {
        for (SdkBase sdk : channels()) {
            if (!sdk.hasFeature("INNER_MODE_NO_PAY")) {
                return sdk.getChannel();
            }
        }
        return getChannel();
    }

    /** The app configures no channel per product, so every product is paid through the pay channel. */
    public String getPayChannelByPid(String pid) {
        return getPayChannel();
    }

    public String getPlatform() {
        return "ad";
    }

    public Context getContext() {
        return myCtx;
    }

    public String getDeviceId() {
        return UniSdkUtils.getUnisdkDeviceId(myCtx);
    }

    public String getUdid() {
        return getPropStr("UDID", getDeviceId());
    }

    public boolean hasLogin() {
        return getPropInt("LOGIN_STAT", 0) == 1;
    }

    /** Whether the platform's app can be used: the second-level channels answer for their own apps. */
    public boolean hasPlatform(String platform) {
        for (SdkBase sdk : new ArrayList<>(sdkInstMap.values())) {
            if (sdk.hasPlatform(platform)) {
                return true;
            }
        }
        return false;
    }

    // ---- the game's calls, to every channel

    /** Inits the second-level channels, then this one, whose result goes to the game. */
    public void ntInit(OnFinishInitListener listener) {
        for (final SdkBase sdk : new ArrayList<>(sdkInstMap.values())) {
            sdk.init(new OnFinishInitListener() {
                @Override
                public void finishInit(int code) {
                    UniSdkUtils.i(TAG, sdk.getChannel() + " finishInit: " + code);
                }
            });
        }
        init(listener);
    }

    public void ntLogin() {
        login();
    }

    public void ntOpenManager() {
        openManager();
    }

    /**
     * Hands the call to every channel; the one that handles its methodId replies through extendFuncCall. A login
     * plug-in's answer (loginPluginCallback {loginDoneCode}) goes on with the ending login instead.
     */
    public void ntExtendFunc(String json) {
        try {
            JSONObject call = new JSONObject(json);
            if (loginPlugins != null && "loginPluginCallback".equals(call.optString("methodId"))) {
                nextLoginPlugin(call.getInt("loginDoneCode"));
                return;
            }
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "ntExtendFunc: " + e.getMessage());
        }
        for (SdkBase sdk : channels()) {
            sdk.extendFunc(json);
        }
    }

    /** The second-level channel that claims the share's channel shares it, else this channel. */
    public void ntShare(ShareInfo shareInfo) {
        for (SdkBase sdk : new ArrayList<>(sdkInstMap.values())) {
            if (sdk.getChannel().equals(sdk.specialShareChannel(shareInfo))) {
                sdk.share(shareInfo);
                return;
            }
        }
        share(shareInfo);
    }

    /** The game's role has logged in. */
    public void ntGameLoginSuccess() {
        for (SdkBase sdk : channels()) {
            sdk.gameLoginSuccess();
        }
    }

    /** Data the channels report for the game's data platform, kept in the client log. */
    public void DRPF(String json) {
        ClientLog.getInst().save("DRPF", json);
    }

    // ---- what a channel overrides

    public void extendFunc(String json) {
    }

    public void extendFunc(String json, Object... args) {
    }

    public void share(ShareInfo shareInfo) {
    }

    /** The channel's own name if it shares on the share's channel, else "". */
    protected String specialShareChannel(ShareInfo shareInfo) {
        return "";
    }

    protected void gameLoginSuccess() {
    }

    public void sdkOnCreate(Bundle savedInstanceState) {
    }

    public void sdkOnStart() {
    }

    public void sdkOnRestart() {
    }

    public void sdkOnResume() {
    }

    public void sdkOnPause() {
    }

    public void sdkOnStop() {
    }

    public void sdkOnNewIntent(Intent intent) {
    }

    public void sdkOnWindowFocusChanged(boolean hasFocus) {
    }

    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void exit() {
    }

    // ---- the game activity's lifecycle, to every channel

    public void handleOnCreate(Bundle savedInstanceState) {
        for (SdkBase sdk : channels()) {
            sdk.sdkOnCreate(savedInstanceState);
        }
    }

    public void handleOnStart() {
        for (SdkBase sdk : channels()) {
            sdk.sdkOnStart();
        }
    }

    public void handleOnRestart() {
        for (SdkBase sdk : channels()) {
            sdk.sdkOnRestart();
        }
    }

    public void handleOnResume() {
        for (SdkBase sdk : channels()) {
            sdk.sdkOnResume();
        }
    }

    public void handleOnPause() {
        for (SdkBase sdk : channels()) {
            sdk.sdkOnPause();
        }
    }

    public void handleOnStop() {
        for (SdkBase sdk : channels()) {
            sdk.sdkOnStop();
        }
    }

    public void handleOnNewIntent(Intent intent) {
        for (SdkBase sdk : channels()) {
            sdk.sdkOnNewIntent(intent);
        }
    }

    public void handleOnWindowFocusChanged(boolean hasFocus) {
        for (SdkBase sdk : channels()) {
            sdk.sdkOnWindowFocusChanged(hasFocus);
        }
    }

    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        for (SdkBase sdk : channels()) {
            sdk.sdkOnActivityResult(requestCode, resultCode, data);
        }
    }

    public void handleOnExit() {
        for (SdkBase sdk : channels()) {
            sdk.exit();
        }
    }

    // ---- results, to the game's listeners

    public void setLoginListener(OnLoginDoneListener listener) {
        loginListener = listener;
    }

    public void setShareListener(OnShareListener listener) {
        shareListener = listener;
    }

    public void setExtendFuncListener(OnExtendFuncListener listener) {
        extendFuncListener = listener;
    }

    /**
     * The channel's login result. A successful login of the login channel goes to the game server's check first
     * (when the game has set UNISDK_JF_GAS3_URL), which ends in jfCheckRealNameDone; any other result goes to the
     * game.
     */
    public void loginDone(int code) {
        UniSdkUtils.i(TAG, getChannel() + " loginDone: " + code);
        if (code == 0 && main() == this && !TextUtils.isEmpty(getPropStr("UNISDK_JF_GAS3_URL"))) {
            setJFSauth(getLoginUid(), getLoginSession(), false);
        } else {
            jfCheckRealNameDone(code);
        }
    }

    /**
     * The channel's user and session, for the game server's login check (SAUTH_JSON, with the login channel's own
     * fields), which starts at once. isRegister: the user was created by this login.
     */
    public void setJFSauth(String userId, String token, boolean isRegister) {
        try {
            JSONObject sauth = new JSONObject().put("gameid", getPropStr("JF_GAMEID")).put("login_channel", getChannel())
                    .put("app_channel", getAppChannel()).put("platform", getPlatform()).put("sdkuid", userId)
                    .put("udid", getUdid()).put("sessionid", token).put("sdk_version", getSDKVersion())
                    .put("aim_info", getPropStr("JF_AIM_INFO", "{}")).put("is_register", isRegister ? 1 : 0);
            for (Map.Entry<String, String> field : jfSauthChannelMap.entrySet()) {
                sauth.put(field.getKey(), field.getValue());
            }
            setPropStr("SAUTH_JSON", sauth.toString());
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "setJFSauth: " + e);
        }
        UniSauthHelper.startUniSauth(myCtx, this, 0);
    }

    /** The game server's answer to the login check: its access token is kept for the channels' calls to it. */
    public void setBackSauthLoginJson(String loginJson) {
        try {
            JSONObject login = new JSONObject(new String(Base64.decode(loginJson, Base64.DEFAULT), "UTF-8"));
            setPropStr("UNISDK_JF_ACCESS_TOKEN", login.optString("access_token", null));
        } catch (Exception e) {
            UniSdkUtils.w(TAG, "setBackSauthLoginJson: " + e);
        }
    }

    /** The game server has checked the login. */
    public void setLoginSauthInfo() {
        setPropInt("LOGIN_STAT", 1);
    }

    /** The realname check that the game asks of the login; the app's is the anti-addiction channel's own. */
    public void checkRealName(int code) {
        jfCheckRealNameDone(code);
    }

    /**
     * The login's end: each login plug-in in turn (the lowest LOGIN_PLUGIN_PRIORITY first) gets the code (loginPlugin
     * {loginDoneCode}) and answers with the code that goes on; the game gets the last.
     */
    public void jfCheckRealNameDone(int code) {
        UniSdkUtils.i(TAG, "login done: " + code);
        SdkBase main = main();
        List<SdkBase> plugins = new ArrayList<>();
        for (SdkBase sdk : main.channels()) {
            if (sdk.getPropStr("LOGIN_PLUGIN_PRIORITY") != null) {
                plugins.add(sdk);
            }
        }
        plugins.sort(Comparator.comparingInt(sdk -> sdk.getPropInt("LOGIN_PLUGIN_PRIORITY", 0)));
        main.loginPlugins = new ArrayDeque<>(plugins);
        main.nextLoginPlugin(code);
    }

    private void nextLoginPlugin(int code) {
        SdkBase plugin = loginPlugins.poll();
        if (plugin != null) {
            plugin.extendFunc("{\"methodId\":\"loginPlugin\",\"loginDoneCode\":" + code + "}");
            return;
        }
        loginPlugins = null;
        UniSdkUtils.i(TAG, "login plug-ins done: " + code);
        if (loginListener != null) {
            loginListener.loginDone(code);
        }
    }

    public void shareFinished(boolean success) {
        UniSdkUtils.i(TAG, getChannel() + " shareFinished: " + success);
        OnShareListener listener = main().shareListener;
        if (listener != null) {
            listener.onShareFinished(success);
        }
    }

    public void extendFuncCall(String json) {
        UniSdkUtils.i(TAG, getChannel() + " extendFuncCall: " + json);
        OnExtendFuncListener listener = main().extendFuncListener;
        if (listener != null) {
            listener.onExtendFuncCall(json);
        }
    }

    /** Saves a client log entry, with the order's fields when there is an order. */
    public void saveClientLog(OrderInfo orderInfo, String json) {
        if (orderInfo != null) {
            try {
                JSONObject entry = new JSONObject(json);
                ClientLogUtils.addOrderInfo2Json(orderInfo, entry);
                json = entry.toString();
            } catch (Exception e) {
                UniSdkUtils.w(TAG, "saveClientLog: " + e.getMessage());
            }
        }
        ClientLog.getInst().save(getChannel(), json);
    }

    // ---- the channels

    /** The login channel: the one the game holds, or this one when the UniSDK is not started. */
    private SdkBase main() {
        GamerInterface inst = SdkMgr.getInst();
        return inst instanceof SdkBase ? (SdkBase) inst : this;
    }

    /** This channel and its second-level channels. */
    private List<SdkBase> channels() {
        List<SdkBase> all = new ArrayList<>();
        all.add(this);
        all.addAll(sdkInstMap.values());
        return all;
    }
}
