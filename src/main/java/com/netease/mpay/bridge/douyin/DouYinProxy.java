/*
 * Front for the link SDK: a singleton whose enabled flag ChannelSupport fixes at construction, and
 * whose getters return empty values instead of calling CloudGame when disabled. LoginCache turns
 * the last login type into JSON and back. CloudDataHelper stores and reads that JSON through
 * CloudGame's cloud data, but only in the cloud and outside quickApp mode. cacheLoginTypeFromLogin
 * saves the type of the stored "login" record, and getCloudData reads it back for checks such as
 * isLoginTypeValid. startDoulinkAuth relays a Doulink auth result to a DeviceIdCallback.
 */
package com.netease.mpay.bridge.douyin;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.ChannelSupport;
import com.netease.mpay.Logger2;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.callback.DeviceIdCallback;
import com.netease.mpay.login.LoginContext;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.storage.module.AccountInfo2;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.widget.SdkBaseUtils;
import com.netease.ntunisdk.netease_douyinlink.ttgame.CloudGame;
import com.netease.ntunisdk.netease_douyinlink.ttgame.Doulink;

import org.json.JSONException;
import org.json.JSONObject;

public class DouYinProxy {
    private static volatile DouYinProxy instance;
    private Activity activity;
    private String appKey;
    private String gameId;
    private MpayConfig config;
    private StorageManager2 storage;
    private boolean enabled = false;

    private DouYinProxy() {
        enabled = ChannelSupport.hasDouyinLink();
    }

    public static DouYinProxy getInst() {
        if (instance == null) {
            synchronized (DouYinProxy.class) {
                if (instance == null)
                    instance = new DouYinProxy();
            }
        }
        return instance;
    }

    public String getCloudRiskInfo() {
        if (!enabled) {
            return "";
        }
        String riskInfo = CloudGame.getInst().getCloudRiskInfo();
        // A null or empty value from the SDK becomes "", so this method never returns null.
        return !TextUtils.isEmpty(riskInfo) ? riskInfo : "";
    }

    public AccountInfo getConfig() {
        return storage.getPrefStore().getAccountInfo();
    }

    public AccountInfo2 getDeviceInfo() {
        return storage.getAccountInfoStore().getAccount();
    }

    /**
     * @return 抖音 open_id
     */
    public String getDouyinOpenId() {
        if (!enabled) {
            return "";
        }
        // Unlike getCloudRiskInfo, the SDK value is returned without normalizing.
        return CloudGame.getInst().getDouyinOpenId();
    }

    public int getOsdkPkgType() {
        if (!enabled) {
            return 0;
        }
        return CloudGame.getInst().getOsdkPkgType();
    }

    /**
     * 获取游戏内的user_id，未启用时返回空字符串
     */
    public String getGameUserId() {
        if (!enabled) {
            return "";
        }
        // Reads the USERINFO_AID property, which defaults to empty; DataLinkHelper reports this as
        // the user id.
        return SdkBaseUtils.getProp("USERINFO_AID", "");
    }

    /**
     * Must run before getConfig or getDeviceInfo, which dereference the storage created here.
     */
    public void init(Activity activity, String appKey, String gameId, MpayConfig config) {
        this.activity = activity;
        this.appKey = appKey;
        this.gameId = gameId;
        this.config = config;
        this.storage = new StorageManager2(activity, appKey);
    }

    public boolean isCloud() {
        if (!enabled) {
            return false;
        }
        return CloudGame.getInst().isRunningCloud();
    }

    public boolean isEnable() {
        return enabled;
    }

    public static class LoginCache {
        /**
         * -1 means no cached type; resetLoginType writes -1 back.
         */
        public int lastLoginType = -1;
        public String extraFrom = null; // 额外标记

        /**
         * Only types 21 and 30 can pass, and then only if LoginContext still has that mode
         * enabled; -1 and every other value give false.
         */
        public boolean isLoginTypeValid() {
            if (lastLoginType == 21
                    || lastLoginType == 30) {
                return LoginContext.getInstance().isModeEnabled(lastLoginType);
            }
            return false;
        }

        public boolean isMapplay() {
            return "mapplay".equals(extraFrom);
        }


        public static LoginCache fromJson(String json) {
            LoginCache data = new LoginCache();
            // Empty or malformed input yields the defaults, -1 and null; parsing is all-or-nothing
            // because the JSONObject constructor throws before any field is set.
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    data.lastLoginType = jsonObject.optInt("lastLoginType", -1);
                    data.extraFrom = jsonObject.optString("extraFrom", null);
                } catch (JSONException e) {
                    Logger2.logException(e);
                }
            }
            return data;
        }

        /**
         * Writes lastLoginType only; fromJson reads extraFrom but nothing writes it here, so a
         * saved cache reads back with extraFrom null.
         */
        public static String toJson(LoginCache data) {
            if (data == null) {
                return "";
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("lastLoginType", data.lastLoginType);
            } catch (JSONException e) {
                Logger2.logException(e);
            }
            return jsonObject.toString();
        }
    }

    public void startDoulinkAuth(String paramValue, DeviceIdCallback callback) {
        if (!ChannelSupport.hasDoulinkSdk()) {
            Logger2.d("DouYinProxy: showOAuthAlert: not enable");
            // callback must be non-null on this path too, because it is called before returning.
            callback.onFailure(-1, "not support");
            return;
        }
        // Doulink's code and message, or its raw result string, go to the caller's callback
        // unchanged.
        Doulink.getInst().execute(paramValue, new Doulink.DoulinkAuthCallback() {
            @Override
            public void onFailure(int i, String s) {
                Logger2.d("DouYinProxy: onFailure: code: " + i + ", msg: " + s);
                callback.onFailure(i, s);
            }

            @Override
            public void onSuccess(String s) {
                Logger2.d("DouYinProxy: onSuccess: rawResult: " + s);
                callback.onSuccess(s);
            }
        });
    }

    public static abstract class CloudDataHelper {

        public static void resetLoginType() {
            saveLoginType(-1);
        }

        private static void saveLoginType(int lastLoginType) {
            if (isCloudDisabled()) {
                return;
            }
            LoginCache data = new LoginCache();
            data.lastLoginType = lastLoginType;
            saveCloudData(data);
        }

        public static void cacheLoginTypeFromLogin() {
            // Does nothing when no record named "login" exists; otherwise its loginType is cached,
            // subject to the cloud checks in saveLoginType.
            AccountRecord record = LoginContext.getInstance().getUserByName("login");
            if (record == null) {
                return;
            }
            saveLoginType(record.loginType);
        }

        /**
         * Returns a default LoginCache with type -1 when cloud storage is off or the SDK throws,
         * so callers never get null.
         */
        public static LoginCache getCloudData() {
            if (isCloudDisabled()) {
                return new LoginCache(); // 返回空数据
            }
            try {
                String cache = CloudGame.getInst().getCloudDataCache();
                return LoginCache.fromJson(cache);
            } catch (Throwable e) {
                Logger2.logException(e);
            }
            return new LoginCache();
        }

        /**
         * True outside the cloud, which includes a disabled proxy since isCloud checks enabled, or
         * when quickApp login is on.
         */
        private static boolean isCloudDisabled() {
            if (!DouYinProxy.getInst().isCloud()) {
                return true;
            }
            if (LoginContext.getInstance().getLoginSettings().quickApp) {
                return true;
            }
            return false;
        }

        private static void saveCloudData(LoginCache data) {
            if (isCloudDisabled()) {
                return;
            }
            // Catching Throwable also covers errors raised by the SDK, so a failed save is logged
            // and dropped.
            try {
                String json = LoginCache.toJson(data);
                CloudGame.getInst().setCloudData(json);
            } catch (Throwable e) {
                Logger2.logException(e);
            }
        }

        public static void clearCloudData() {
            if (isCloudDisabled()) {
                return;
            }
            try {
                CloudGame.getInst().clearCloudDataCache();
            } catch (Throwable e) {
                Logger2.logException(e);
            }
        }
    }
}
