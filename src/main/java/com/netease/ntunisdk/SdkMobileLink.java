/*
 * Connects a phone-number binding library to the SDK manager as a secondary-channel plugin. init
 * reads the game id and the host, one-pass, skin and debug settings from plugin and global
 * properties, then starts the MobileLink singleton on the Activity. Every init path ends with
 * finishInit: 0 on success, 1 when the game id is missing. After that, extendFunc routes JSON
 * commands. bindMobile and the login guide check both build a UserData from the Base64 login JSON
 * via getUserData, and they answer through extendFuncCall and ntExtendFunc respectively.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.mobile.link.Callback;
import com.netease.mobile.link.MobileLink;
import com.netease.mobile.link.UserData;
import com.netease.mobile.link.relatelogin.CheckGuideCallback;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.h5payment.StubSdkBase;
import com.netease.ntunisdk.utils.MobileLinkUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkMobileLink extends StubSdkBase {
    private static final String TAG = "UniSDK bindMobile";
    private static final String CHANNEL = "netease_bind_mobile";
    private static final String VER = "1.11.0";
    private static final String FEATURE_HAS_BIND_MOBILE = "FEATURE_HAS_BIND_MOBILE";

    public SdkMobileLink(Context context) {
        super(context);
        setPropInt("LOGIN_PLUGIN_PRIORITY", 5);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature("INNER_MODE_NO_PAY", true);
    }

    @Override
    public void init(final OnFinishInitListener listener) {
        UniSdkUtils.i(TAG, "init");
        // Set on the global manager before the game-id check, so the flag is 1 even when init ends
        // with code 1.
        SdkMgr.getInst().setPropInt(FEATURE_HAS_BIND_MOBILE, 1);
        final String gamId = SdkMgr.getInst().getPropStr("JF_GAMEID");
        // Without JF_GAMEID, none of the MobileLink setup runs, but the listener is still called
        // so the init chain can go on.
        if (TextUtils.isEmpty(gamId)) {
            UniSdkUtils.d(TAG, "bindMobile.onInitFinish: gameId is empty");
            listener.finishInit(1);
            return;
        }
        // The static host, one-pass and skin setters run before MobileLink.getInst().init, keeping
        // that order.
        configMobileLinkHosts();
        configOnePass();
        configSkin();
        final String appChannel = SdkMgr.getInst().getAppChannel();
        final String loginChannel = SdkMgr.getInst().getChannel();
        final int dm = SdkMgr.getInst().getPropInt("DEBUG_MODE", 0);
        // Only a DEBUG_MODE of exactly 1 turns debug on; for example, 2 or the default 0 gives
        // false.
        boolean bDm = 1 == dm;
        MobileLink.getInst().setDebug(bDm);
        UniSdkUtils.i(TAG, "bindMobile：gameId:" + gamId + ",appChannel:" + appChannel + ",loginChannel:" + loginChannel + ",dm:" + dm);
        // myCtx must be an Activity, or this cast throws.
        MobileLink.getInst().init((Activity) myCtx, gamId, appChannel, loginChannel);

        UniSdkUtils.d(TAG, "bindMobile.onInitFinish: OK");
        listener.finishInit(0);
    }

    private void configSkin() {
        // The plugin's own property wins, and the global one is the fallback; configOnePass
        // follows the same order.
        String skinType = getPropStr("SKIN_TYPE");
        if (TextUtils.isEmpty(skinType)) {
            skinType = SdkMgr.getInst().getPropStr("SKIN_TYPE");
        }
        UniSdkUtils.d(TAG, "SKIN_TYPE: " + skinType);
        MobileLink.setSkin(skinType);
    }

    private void configOnePass() {
        String onePassId = getPropStr("ONE_PASSID");
        if (TextUtils.isEmpty(onePassId)) {
            onePassId = SdkMgr.getInst().getPropStr("ONE_PASSID");
        }
        UniSdkUtils.d(TAG, "ONE_PASSID: " + onePassId);
        MobileLink.enableOnePass(onePassId);
    }

    private void configMobileLinkHosts() {
        String mobileLinkHost = SdkMgr.getInst().getPropStr("CHANNEL_BIND_MOBILE_HOST");
        String mCountHost = SdkMgr.getInst().getPropStr("CHANNEL_ANALYSIS_HOST");
        String httpDnsEntryHost = SdkMgr.getInst().getPropStr("CHANNEL_HTTPDNS_ENTRY_HOST");
        String httpDnsDefaultAnycastIp = SdkMgr.getInst().getPropStr("CHANNEL_HTTPDNS_DEFAULT_ANYCAST_IP");
        String httpDnsDefaultAnycastHostName = SdkMgr.getInst().getPropStr("CHANNEL_HTTPDNS_DEFAULT_ANYCAST_HOST_NAME");
        UniSdkUtils.d(TAG, String.format("Enter configMobileLinkHosts : %s, %s, %s, %s, %s", mCountHost, mobileLinkHost, httpDnsEntryHost, httpDnsDefaultAnycastIp, httpDnsDefaultAnycastHostName));
        mobileLinkHost = stripHttps(mobileLinkHost);
        MobileLink.setMobileLinkHost(mobileLinkHost);
        MobileLink.setMCountHost(mCountHost, httpDnsEntryHost, httpDnsDefaultAnycastIp, httpDnsDefaultAnycastHostName);
    }

    private String stripHttps(String mobileLinkHost) {
        if (!TextUtils.isEmpty(mobileLinkHost)) {
            mobileLinkHost = mobileLinkHost.replace("https://", "");
        }
        return mobileLinkHost;
    }

    private void bindMobile(final JSONObject obj) {
        UniSdkUtils.d(TAG, "bindMobile-onStart");
        Callback callback = new Callback() {
            @Override
            public void onFinish(int code, int bindStatus) {
                UniSdkUtils.d(TAG, "bindMobile-onFinish:" + code + " " + bindStatus);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", code);
                    jsonObject.put("bindStatus", bindStatus);
                    // The caller's own request object, including its methodId, is sent back with
                    // the result both nested under "result" and copied flat as code and
                    // bindStatus.
                    obj.put("result", jsonObject);
                    obj.put("code", code);
                    obj.put("bindStatus", bindStatus);
                    extendFuncCall(obj.toString());
                } catch (JSONException e) {
                    UniSdkUtils.d(TAG, "bindMobile-onFinish JSONException:" + e.getMessage());
                }
            }
        };
        int scene = obj.optInt("scene");
        // optString yields "" when the key is absent, so this path never passes a null ticket;
        // onLoginPlugin passes null.
        String forceUpdateTicket = obj.optString("forceUpdateTicket");
        UserData userData = getUserData(forceUpdateTicket);
        // Missing or unparsable login data is reported as code 2 with bindStatus 0, through the
        // same callback, so the reply keeps one shape.
        if (userData == null) {
            callback.onFinish(2, 0);
            return;
        }
        MobileLink.getInst().linkMobile(scene, userData, callback);
    }

    private UserData getUserData(String forceUpdateTicket) {
        String loginJson = SdkMgr.getInst().getPropStr("UNISDK_LOGIN_JSON");
        if (TextUtils.isEmpty(loginJson)) {
            UniSdkUtils.d(TAG, "UNISDK_LOGIN_JSON is empty!");
            return null;
        }

        try {
            // The property holds Base64 of UTF-8 JSON; a bad Base64 or JSON error falls into the
            // catch below and yields null.
            loginJson = new String(Base64.decode(loginJson, Base64.DEFAULT), "UTF-8");
            if (TextUtils.isEmpty(loginJson)) {
                UniSdkUtils.d(TAG, "loginJsonStr is empty!");
                return null;
            }
            JSONObject jsonObject = new JSONObject(loginJson);
            String chl_sdk_json = jsonObject.optString("chl_sdk_json");
            String name = jsonObject.optString("username");
            // The username in the login JSON takes priority over USERINFO_NAME.
            if (TextUtils.isEmpty(name)) {
                name = SdkMgr.getInst().getPropStr("USERINFO_NAME");
            }
            String roleId = SdkMgr.getInst().getPropStr("USERINFO_UID");
            // An unset host id becomes "0" in UserData; roleId may be empty because it is not
            // checked.
            int hostId = SdkMgr.getInst().getPropInt("USERINFO_HOSTID", 0);
            UniSdkUtils.d(TAG, String.format(Locale.CHINA, "bindMobile chl_sdk_json:%s, username:%s, roleId:%s, hostId:%d", chl_sdk_json, name, roleId, hostId));
            // Only the username and chl_sdk_json are required; either one empty means no UserData.
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(chl_sdk_json)) {
                UniSdkUtils.d(TAG, "username or chlSdkJson is empty!");
                return null;
            }
            return new UserData(name, chl_sdk_json, roleId, String.valueOf(hostId), forceUpdateTicket);
        } catch (Exception e) {
            UniSdkUtils.d(TAG, "parse UNISDK_LOGIN_JSON exception:" + e.getMessage());
        }
        return null;
    }

    @Override
    public void extendFunc(final String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            final String methodId = json.optString("methodId");
            UniSdkUtils.d(TAG, "extendFunc:" + methodId);
            // bindMobile and setLoadingUIVisible match case-insensitively, while loginPlugin and
            // setSkin need an exact match; unknown ids are ignored.
            if ("bindMobile".equalsIgnoreCase(methodId)) {
                // This flag can only switch debug on, never off.
                boolean debugMode = json.optBoolean("_debugMode");
                if (debugMode) {
                    MobileLink.getInst().setDebug(true);
                }
                bindMobile(json);
            } else if ("loginPlugin".equals(methodId)) {
                // getInt throws when loginDoneCode is absent, so the catch below runs and no
                // loginPluginCallback is sent.
                int code = json.getInt("loginDoneCode");
                // The guide check runs only after a successful login on a netease channel; every
                // other code is passed back unchanged.
                if (code == 0 && MobileLinkUtils.isNeteaseChannel()) {
                    onLoginPlugin();
                } else {
                    onLoginDone(code);
                }
            } else if ("setSkin".equals(methodId)) {
                setSkin(json);
            } else if ("setLoadingUIVisible".equalsIgnoreCase(methodId)) {
                setLoadingUIVisible(json);
            }
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "extendFunc JSONException:" + e.getMessage());
        }
    }

    private void onLoginPlugin() {
        UniSdkUtils.d(TAG, "onLoginPlugin...");
        UserData userData = getUserData(null);
        // Without usable login data, login is treated as passed (code 0) and no logs are written.
        if (userData == null) {
            onLoginDone(0);
            return;
        }
        saveClientLog(new HashMap<String, Object>() {{
            put("step", "netease_bind_mobile_start");
        }});
        MobileLink.getInst().checkGuideInLogin(userData, new CheckGuideCallback() {
            @Override
            public void onResult(final boolean passed) {
                UniSdkUtils.d(TAG, "onLoginPlugin onResult: " + passed);
                saveClientLog(new HashMap<String, Object>() {{
                    put("step", "netease_bind_mobile_done");
                    HashMap<String, String> rawInfo = new HashMap<>();
                    rawInfo.put("code", passed ? "0" : "1");
                    put("raw_info", rawInfo);
                }});
                // A passed check reports 0 and a failed one reports 10, while the log records "0"
                // or "1".
                onLoginDone(passed ? 0 : 10);
            }

        });
    }

    private void onLoginDone(int code) {
        UniSdkUtils.d(TAG, "onLoginDone code: " + code);
        try {
            JSONObject json = new JSONObject();
            json.put("methodId", "loginPluginCallback");
            json.put("loginDoneCode", code);
            // The answer goes to the manager's ntExtendFunc, not to extendFuncCall as in
            // bindMobile.
            SdkMgr.getInst().ntExtendFunc(json.toString());
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, e.getMessage());
        }
    }

    private void setSkin(JSONObject json) {
        String channelSkin = getPropStr("SKIN_TYPE");
        String defaultSkin = TextUtils.isEmpty(channelSkin) ? SdkMgr.getInst().getPropStr("SKIN_TYPE") : channelSkin;
        // A "path" in the request overrides the configured skin; if both are empty, updateSkin is
        // skipped.
        String skinPath = json.optString("path", defaultSkin);
        UniSdkUtils.d(TAG, "SKIN_TYPE_2: " + skinPath);
        if (!TextUtils.isEmpty(skinPath)) {
            MobileLink.updateSkin((Activity) myCtx, skinPath);
        }
    }

    private void setLoadingUIVisible(JSONObject json) {
        String visible = json.optString("visible");
        // Only the exact string "0" hides the loading UI; a missing key gives "", which shows it.
        MobileLink.setLoadingUIVisible(!"0".equals(visible));
    }

    @Override
    protected void doSepcialConfigVal(JSONObject jsonObject) {
        // ONE_PASSID is the only key this plugin hands to doConfigVal.
        doConfigVal(jsonObject, "ONE_PASSID");
    }

    @Override
    public String getSDKVersion() {
        return VER;
    }

    @Override
    protected String getUniSDKVersion() {
        // The reported UniSDK version is the same constant as the SDK version.
        return getSDKVersion();
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    private void saveClientLog(Map<String, Object> jsonObject) {
        if (null == jsonObject) {
            return;
        }
        // The log goes through MobileLinkUtils when IS_MCOUNT_EXIST is set; otherwise the map,
        // including the nested raw_info map, is serialized to a JSON string for the base class.
        if (MobileLinkUtils.IS_MCOUNT_EXIST) {
            MobileLinkUtils.saveClientLog(myCtx, jsonObject);
        } else {
            super.saveClientLog(null, (new JSONObject(jsonObject)).toString());
        }
    }
}
