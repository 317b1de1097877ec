/*
 * Turns a QR-code login result into SDK properties and shared static state. processQrCodeLogin
 * parses the user's extInfo JSON first and copies source client type, channel, udid and device id
 * into SdkMgr properties and into sUserQRInfo. It then sets LOGIN_MODE, PRI_SP and, for
 * third-party channels, SESSION. Inside extInfo, a nested SAUTH_JSON is URL-decoded and
 * Base64-decoded to set REAL_NAME_VERIFIED, and its non-blacklisted keys are forwarded through
 * setJFSauth. Each forwarded key is recorded in sCachedKeys so that cleanUniSDKSauthJsonKeys can
 * later remove those keys from a map.
 */
package com.netease.ntunisdk.netease;

import android.text.TextUtils;
import android.util.Base64;

import com.netease.mpay.MpayApi;
import com.netease.mpay.User;
import com.netease.ntunisdk.SdkNetease;
import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.utils.NeteaseUtils;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {
    private static final String TAG = "UniSDK netease";
    /**
     * Gathers every key forwarded to setJFSauth across logins until cleanUniSDKSauthJsonKeys
     * clears it; being a set, a key forwarded twice is stored once.
     */
    private static final Set<String> sCachedKeys = new HashSet<>();
    /**
     * Public mutable state shared across calls; it is filled by processQrExtInfo and
     * processQrAppChannel, and processQrCodeLogin resets qrPayWebUid.
     */
    public static final UserQRInfo sUserQRInfo = new UserQRInfo();
    /**
     * Keys listed here are never forwarded from the sauth JSON; contains scans the fixed list of
     * 14 entries.
     */
    private static final List<String> mBlackList = Arrays.asList(
            "gameid", "login_channel", "app_channel",
            "platform", "sdkuid", "udid", "sessionid",
            "sdk_version", "is_unisdk_guest", "ip",
            "aim_info", "source_app_channel", "source_platform", "client_login_sn");

    public static class UserQRInfo {
        public String qrPayChannel;
        public String qrPayWebUid;
        public String qrAppChannel;
        /**
         * -1 marks that nothing was parsed, but optInt yields 0 when src_client_type is missing,
         * so after any parse the field is 0 rather than -1.
         */
        public int qrPlatform = -1;
        public String qrSdkVersion;

        public void reset() {
            qrPlatform = -1;
            qrPayChannel = null;
            qrAppChannel = null;
            qrSdkVersion = null;
            qrPayWebUid = null;
        }
    }

    /**
     * The set is cleared even when map is null, so recorded keys are dropped either way; only keys
     * recorded since the last clear are removed.
     */
    public static void cleanUniSDKSauthJsonKeys(Map<String, String> map) {
        if (map != null) {
            for (String key : sCachedKeys) {
                map.remove(key);
            }
        }
        sCachedKeys.clear();
    }

    /**
     * True only when the ext config value is exactly "1"; null or any other value gives false.
     */
    public static boolean isConfigMuMuDevice() {
        return "1".equals(MpayApi.getInst().getMpayExtConfig("isMuMuDevice"));
    }

    /**
     * user must be non-null. extInfo is handled first, then LOGIN_MODE becomes "4" for a QR-code
     * login type and "3" otherwise.
     */
    public static void processQrCodeLogin(User user) {
        processQrExtInfo(user.extInfo);
        SdkMgr.getInst().setPropStr("LOGIN_MODE", user.isLoginTypeQrCode() ? "4" : "3");
        // Cleared on every call so a previous login's uid cannot linger; it is set only for a
        // third-party login channel.
        sUserQRInfo.qrPayWebUid = null;
        if (NeteaseUtils.is3rdLoginChannel()) {
            sUserQRInfo.qrPayWebUid = user.uid;
        }
        GamerInterface ext = SdkMgr.getInst();
        // "ad" is the default and is overwritten with "pc" for a third-party channel.
        ext.setPropStr("PRI_SP", "ad");
        if (NeteaseUtils.is3rdLoginChannel()) {
            ext.setPropStr("PRI_SP", "pc");
            try {
                String token = user.token;
                // The token is URL-decoded, Base64-decoded and turned into a string with the
                // default charset; on any failure the error is logged, SESSION is left unchanged
                // and PRI_SP stays "pc".
                String token_utf8 = URLDecoder.decode(token, "UTF-8");
                ext.setPropStr("SESSION", new String(Base64.decode(token_utf8, Base64.DEFAULT)));
            } catch (Exception e) {
                UniSdkUtils.d(TAG, "onLoginSuccess-3rd.SESSION Exception:" + e.getMessage());
            }
        }
    }

    private static void processQrExtInfo(String extInfo) {
        GamerInterface mgr;
        // Null or empty extInfo leaves every property and sUserQRInfo unchanged.
        if (TextUtils.isEmpty(extInfo)) {
            return;
        }
        UniSdkUtils.i(TAG, "extInfo length:" + extInfo.length());
        try {
            mgr = SdkMgr.getInst();
            // Malformed JSON throws here, before VERIFY_TYPE or any other property is set.
            JSONObject extInfoJson = new JSONObject(extInfo);
            mgr.setPropStr("VERIFY_TYPE", "qrcode");
            // Missing keys give 0 from optInt and "" from optString, so string fields become
            // empty, not null.
            sUserQRInfo.qrPlatform = extInfoJson.optInt("src_client_type");
            sUserQRInfo.qrPayChannel = extInfoJson.optString("src_pay_channel");
            sUserQRInfo.qrSdkVersion = extInfoJson.optString("src_sdk_version");
            mgr.setPropInt("USER_TYPE", extInfoJson.optInt("src_client_type"));
            mgr.setPropStr("UDID", extInfoJson.optString("src_udid"));
            mgr.setPropStr("SRC_DEVICE_ID", extInfoJson.optString("src_device_id"));
            processQrAppChannel(extInfoJson);
            processQrUniSDKExtraData(extInfoJson);
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "extInfoJson JSONException:" + e.getMessage());
        }
    }

    private static void processQrAppChannel(JSONObject extInfoJson) {
        // src_app_channel2 wins when it is non-empty; for example
        // {"src_app_channel":"a","src_app_channel2":""} gives "a", and both missing gives "".
        String src_app_channel = extInfoJson.optString("src_app_channel");
        String src_app_channel2 = extInfoJson.optString("src_app_channel2");
        if (!TextUtils.isEmpty(src_app_channel2)) {
            sUserQRInfo.qrAppChannel = src_app_channel2;
        } else {
            sUserQRInfo.qrAppChannel = src_app_channel;
        }
        SdkMgr.getInst().setPropStr("DERIVE_CHANNEL", sUserQRInfo.qrAppChannel);
        SdkMgr.getInst().setPropStr("APP_CHANNEL", sUserQRInfo.qrAppChannel);
    }

    /**
     * extra_unisdk_data is a JSON string, and its SAUTH_JSON is URL-encoded Base64 of another
     * JSON. Any exception at any step skips both realname and key handling.
     */
    private static void processQrUniSDKExtraData(JSONObject extInfoJson) {
        try {
            String extra_unisdk_data = extInfoJson.optString("extra_unisdk_data");
            if (TextUtils.isEmpty(extra_unisdk_data)) {
                return;
            }
            JSONObject extraDataJson = new JSONObject(extra_unisdk_data);
            String SAUTH_JSON = extraDataJson.optString("SAUTH_JSON");
            String url = URLDecoder.decode(SAUTH_JSON, "UTF-8");
            String sauthJsonStr = new String(Base64.decode(url, Base64.DEFAULT));
            // the sauth json carries session data, so only its size is logged
            UniSdkUtils.d(TAG, "processQrUniSDKExtraData sauthJson length:" + sauthJsonStr.length());
            if (TextUtils.isEmpty(sauthJsonStr)) {
                return;
            }
            JSONObject jSauth = new JSONObject(sauthJsonStr);
            String realnameJsonStr = jSauth.optString("realname");
            UniSdkUtils.d(TAG, "processQrUniSDKExtraData sauthJson realname:" + realnameJsonStr);
            // Realname handling runs before the sauth keys are forwarded.
            if (!TextUtils.isEmpty(realnameJsonStr)) {
                processQrRealnameInfo(realnameJsonStr);
            }
            processQrUniSDKSauthJson(jSauth);
        } catch (Exception e) {
            UniSdkUtils.d(TAG, "processQrUniSDKExtraData Exception:" + e.getMessage());
        }
    }

    private static void processQrUniSDKSauthJson(JSONObject sauthJson) {
        UniSdkUtils.d(TAG, "processQrUniSDKSauthJson");
        try {
            Iterator<String> iter = sauthJson.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                if (mBlackList.contains(key)) {
                    continue;
                }
                // A JSONException here ends the loop, but keys already forwarded stay forwarded
                // and cached.
                String jsv = sauthJson.getString(key);
                // Empty values are neither forwarded nor cached.
                if (!TextUtils.isEmpty(jsv)) {
                    UniSdkUtils.d(TAG, String.format("processQrUniSDKSauthJson: %s, length:%d", key, jsv.length()));
                    SdkNetease.getInst().setJFSauth(key, jsv, false);
                    sCachedKeys.add(key);
                }
            }
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "processQrUniSDKSauthJson JSONException:" + e.getMessage());
        }
    }

    private static void processQrRealnameInfo(String realnameJsonStr) {
        try {
            JSONObject realnameJson = new JSONObject(realnameJsonStr);
            // -1 defaults mark absent fields; realname_type, when it is non-negative, takes
            // precedence over age.
            int realnameType = realnameJson.optInt("realname_type", -1);
            int age = realnameJson.optInt("age", -1);
            int realnameVerified;
            if (realnameType >= 0) {
                UniSdkUtils.d(TAG, "processQrRealnameInfo realnameType:" + realnameType);
                // Mapping: type 0 gives 2, type 1 gives 1, type 2 gives 0, and any other
                // non-negative type gives -1.
                switch (realnameType) {
                    case 0:
                        realnameVerified = 2;
                        break;
                    case 1:
                        realnameVerified = 1;
                        break;
                    case 2:
                        realnameVerified = 0;
                        break;
                    default:
                        realnameVerified = -1;
                }
            } else {
                // Age is used only without a type: age 15 gives 1, age 18 gives 2, and an absent
                // age or 0 gives -1.
                if (age <= 0) {
                    realnameVerified = -1;
                } else {
                    UniSdkUtils.d(TAG, "processQrRealnameInfo age:" + age);
                    if (age < 18) {
                        realnameVerified = 1;
                    } else {
                        realnameVerified = 2;
                    }
                }
            }
            // -1 is written as 0, so the property is set whenever the realname JSON parses; type 2
            // and an unknown type both end as 0.
            if (realnameVerified != -1) {
                SdkMgr.getInst().setPropInt("REAL_NAME_VERIFIED", realnameVerified);
            } else {
                SdkMgr.getInst().setPropInt("REAL_NAME_VERIFIED", 0);
            }
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "processQrRealnameInfo JSONException:" + e.getMessage());
        }
    }
}
