/*
 * Wraps the QuickLogin client as a secondary channel. Its main job is to prefetch the device's
 * mobile number on request and report it, together with account and device details, through
 * SdkMgr.DRPF. init resolves ONE_PASSID (the global property first, then this plugin's own
 * property) and creates the QuickLogin instance that uploadOnePassPhoneMask later uses, so init
 * must run before that extendFunc call. login reports success at once.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.text.TextUtils;

import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkOnePass extends SdkBase {
    private static final String SDK_VERSION = "1.7.3";
    private static final String TAG = "UniSDK OnePass";
    private QuickLogin quickLogin;

    public SdkOnePass(Context context) {
        super(context);
        this.setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
        this.setPropInt("INNER_MODE_NO_PAY", 1);
    }

    public void init(OnFinishInitListener onFinishInitListener) {
        UniSdkUtils.d(TAG, "init...");
        UniSdkUtils.d(TAG, "Channel:" + SdkMgr.getInst().getChannel());
        String onePassId = SdkMgr.getInst().getPropStr("ONE_PASSID");
        UniSdkUtils.d(TAG, "onePassId1:" + onePassId);
        // Falls back only when the global value is null; an empty string is kept as it is.
        if (onePassId == null) {
            onePassId = this.getPropStr("ONE_PASSID");
        }

        UniSdkUtils.d(TAG, "onePassId:" + onePassId);
        // uploadOnePassPhoneMask relies on this instance, so init must run before it.
        quickLogin = QuickLogin.getInstance(this.myCtx, onePassId);
        onFinishInitListener.finishInit(0);
        UniSdkUtils.d(TAG, "init finish...");
    }

    /**
     * ONE_PASSID is the one special config key this plugin passes to doConfigVal.
     */
    protected void doSepcialConfigVal(JSONObject config) {
        doConfigVal(config, "ONE_PASSID");
    }

    public void checkOrder(OrderInfo orderInfo) {
    }

    public void upLoadUserInfo() {
    }

    public void openManager() {
    }

    /**
     * Calls loginDone(0) immediately; this plugin shows no login UI of its own.
     */
    public void login() {
        loginDone(0);
    }

    public void logout() {
    }

    public String getChannel() {
        return "netease_one_pass";
    }

    public String getSDKVersion() {
        return "1.7.3";
    }

    protected String getUniSDKVersion() {
        return "1.7.3";
    }

    /**
     * Before login it returns an empty uid and, from getLoginSession, the literal "not_login".
     */
    public String getLoginUid() {
        return this.hasLogin() ? this.getPropStr("UIN") : "";
    }

    public String getLoginSession() {
        return this.hasLogin() ? this.getPropStr("SESSION") : "not_login";
    }

    /**
     * Requests addressed to another channel are ignored. A request naming this channel with an
     * unknown methodId gets a reply through extendFuncCall with respCode 1. If params itself fails
     * to parse, channel is still empty, so no error reply is sent; respCode 10000 goes out only
     * when a JSONException occurs after channel was read.
     */
    public void extendFunc(String params) {
        String channel = "";
        try {
            JSONObject jo = new JSONObject(params);
            String methodId = jo.optString("methodId");
            UniSdkUtils.d("UniSDK OnePass", "extendFunc:" + methodId);
            channel = jo.optString("channel");
            if (!TextUtils.isEmpty(channel) && !this.getChannel().equalsIgnoreCase(channel)) {
                return;
            }
            // Dispatched whether or not a channel is given. The raw params are passed on but are
            // only used for logging.
            if ("uploadOnePassPhoneMask".equals(methodId)) {
                this.uploadOnePassPhoneMask(params);
            } else if (!TextUtils.isEmpty(channel)) {
                jo.put("respCode", 1);
                jo.put("respMsg", "methodId not exist");
                this.extendFuncCall(jo.toString());
            }
        } catch (JSONException e) {
            UniSdkUtils.d("UniSDK OnePass", "extendFunc JSONException:" + e.getMessage());
            if (!TextUtils.isEmpty(channel)) {
                try {
                    JSONObject jo = new JSONObject(params);
                    jo.put("respCode", 10000);
                    jo.put("respMsg", "未知错误");
                    this.extendFuncCall(jo.toString());
                } catch (JSONException e1) {
                }
            }
        }
    }

    /**
     * Asynchronous: the method returns at once, and the listener builds and sends the report only
     * on success, while errors are only logged. No result goes back through extendFuncCall.
     */
    private void uploadOnePassPhoneMask(String params) {
        UniSdkUtils.d("UniSDK OnePass", "uploadOnePassPhoneMask:" + params);
        quickLogin.prefetchMobileNumber(new QuickLoginPreMobileListener() {
            @Override
            public void onGetMobileNumberSuccess(String YDToken, String mobileNumber) {
                String logTag = "UniSDK OnePass";
                try {
                    UniSdkUtils.i(logTag, "mobileNumber:" + mobileNumber);
                    UniSdkUtils.i(logTag, "YDToken received: " + (YDToken != null));
                    JSONObject otherParams = new JSONObject();
                    otherParams.put("type", "SDKPhoneMask");
                    otherParams.put("project", SdkMgr.getInst().getPropStr("JF_GAMEID"));
                    otherParams.put("source", "netease_p1");
                    otherParams.put("p_mask", mobileNumber);
                    otherParams.put("account_id", SdkMgr.getInst().getPropStr("UIN") + "@" + SdkOnePass.this.getPlatform() + "." + SdkMgr.getInst().getChannel() + ".accounts.example");
                    // Null properties are replaced with "" so the key stays in the report, because
                    // JSONObject.put with a null value removes the key.
                    if (SdkMgr.getInst().getPropStr("ORIGIN_GUEST_UID") == null) {
                        otherParams.put("old_accountid", "");
                    } else {
                        otherParams.put("old_accountid", SdkMgr.getInst().getPropStr("ORIGIN_GUEST_UID") + "@" + SdkOnePass.this.getPlatform() + "." + SdkMgr.getInst().getChannel() + ".accounts.example");
                    }
                    otherParams.put("role_id", SdkMgr.getInst().getPropStr("USERINFO_UID"));
                    otherParams.put("transid", UnisdkDeviceUtil.getTransId());
                    otherParams.put("udid", UnisdkDeviceUtil.getUDID());
                    // first_udid is filled with the current UDID.
                    otherParams.put("first_udid", UnisdkDeviceUtil.getUDID());
                    otherParams.put("imei", UnisdkDeviceUtil.getMobileIMEI());
                    if (SdkMgr.getInst().getPropStr("OAID") == null) {
                        otherParams.put("oaid", "");
                    } else {
                        otherParams.put("oaid", SdkMgr.getInst().getPropStr("OAID"));
                    }
                    if (UniSdkUtils.getUnisdkDeviceId(SdkOnePass.this.myCtx) == null) {
                        otherParams.put("unisdk_deviceid", "");
                    } else {
                        otherParams.put("unisdk_deviceid", UniSdkUtils.getUnisdkDeviceId(SdkOnePass.this.myCtx));
                    }
                    otherParams.put("device_model", UnisdkDeviceUtil.getMobileModel());
                    otherParams.put("os_name", SdkMgr.getInst().getPlatform());
                    otherParams.put("os_ver", SdkMgr.getInst().getPropStr("SDC_LOG_OS_VER"));
                    otherParams.put("engine_ver", SdkMgr.getInst().getPropStr("ENGINE_VERSION"));
                    otherParams.put("is_emulator", UniSdkUtils.isEmulator(SdkOnePass.this.myCtx));
                    otherParams.put("is_root", UniSdkUtils.isDeviceRooted());
                    otherParams.put("app_ver", SdkMgr.getInst().getPropStr("SDC_LOG_APP_VER"));
                    otherParams.put("network", SdkMgr.getInst().getPropStr("SDC_LOG_APP_NETWORK"));
                    otherParams.put("app_channel", SdkMgr.getInst().getAppChannel());
                    otherParams.put("server", SdkMgr.getInst().getPropStr("USERINFO_HOSTID"));
                    UniSdkUtils.i(logTag, "otherParams:" + otherParams);
                    SdkMgr.getInst().DRPF(otherParams.toString());
                } catch (Exception e) {
                    UniSdkUtils.i(logTag, "e:" + e);
                }
            }

            @Override
            public void onGetMobileNumberError(String YDToken, String msg) {
                UniSdkUtils.i("UniSDK OnePass", "onGetMobileNumberError:" + msg);
            }
        });
    }
}
