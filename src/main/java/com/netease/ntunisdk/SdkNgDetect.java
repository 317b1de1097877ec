/*
 * Connects a game's extendFunc JSON calls to a DetectProxy diagnosis engine. The plugin registers
 * as a secondary channel with payment turned off. init builds the proxy, applies any configured
 * custom hosts and resolves the product id, but the engine is only initialised later, inside
 * tryGetInfoAndInit, the first time a detect_model payload supplies a non-empty group_id.
 * detectSetProps and detectDiagnose share the groupId, oversea and mHasInited state and are both
 * synchronized, so initialisation and property writes from concurrent calls run one at a time. A
 * diagnose call pushes device, user and timestamp properties before handing the scene and payload
 * to the proxy.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.ngdetect.jni.DetectProxy;
import com.netease.ngdetect.jni.listener.SetLogHookCallback;
import com.netease.ngdetect.jni.listener.UploadDataCallback;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkNgDetect extends SdkBase {
    private static final String TAG = "UniSDK ngDetect";
    private static final String VER = "1.5.0";
    private static final String CHANNEL = "ngdetect";
    private DetectProxy mDetectProxy;
    /**
     * Set once detectInit has run and never cleared, so the engine is initialised at most once per
     * instance, with the first usable group id and oversea value.
     */
    private boolean mHasInited = false;
    /**
     * Kept across calls: a later payload without group_id reuses the last value, while one that
     * carries group_id replaces it.
     */
    private String groupId;
    private String product;
    private boolean mDebugMode = false;
    /**
     * Null until the first tryGetInfoAndInit; after that it is always true or false, because every
     * call assigns it from the payload or from the EB property.
     */
    private Boolean oversea = null;
    private static final String DETECT_MODEL = "detect_model";
    private static final String SCENE = "scene";
    private static final String GROUP_ID = "group_id";
    private static final String OVERSEA = "oversea";
    private static final String PUSH_TIME = "push_time";
    private static final String DCTOOL_DEVICEINFO = "DCTOOL_DEVICEINFO";

    public SdkNgDetect(Context context) {
        super(context);
        this.setFeature("INNER_MODE_SECOND_CHANNEL", true);
        this.setFeature("INNER_MODE_NO_PAY", true);
    }

    /**
     * Finishes synchronously with code 0 without contacting the engine, since detectInit needs a
     * group id that only arrives through extendFunc. JF_GAMEID is used only when XM_GAMEID is null
     * or empty.
     */
    public void init(OnFinishInitListener onFinishInitListener) {
        UniSdkUtils.i(TAG, "init");
        this.mDebugMode = 1 == SdkMgr.getInst().getPropInt("DEBUG_MODE", 0);
        // The proxy must exist before configNgDetectHosts, which writes the custom domains into
        // it.
        this.mDetectProxy = new DetectProxy(this.myCtx);
        this.configNgDetectHosts();
        this.product = SdkMgr.getInst().getPropStr("XM_GAMEID");
        if (TextUtils.isEmpty(this.product)) {
            this.product = SdkMgr.getInst().getPropStr("JF_GAMEID");
        }
        UniSdkUtils.d(TAG, "ngdetect.onInitFinish: " + "OK");
        this.onInitFinish(onFinishInitListener, 0);
    }

    /**
     * A null listener is ignored. Off the main thread the callback is posted with runOnUiThread,
     * which requires myCtx to be an Activity.
     */
    private void onInitFinish(final OnFinishInitListener onFinishInitListener, final int ret) {
        if (onFinishInitListener != null) {
            if (this.isMainThread()) {
                onFinishInitListener.finishInit(ret);
            } else {
                ((Activity) this.myCtx).runOnUiThread(new Runnable() {
                    public void run() {
                        onFinishInitListener.finishInit(ret);
                    }
                });
            }

        }
    }

    private boolean isMainThread() {
        // True only on the thread that owns the main Looper; thread ids are compared rather than
        // Looper instances.
        return Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId();
    }

    /**
     * Each of the three domains is forwarded only when non-empty, so a missing config entry leaves
     * that proxy property unset.
     */
    private void configNgDetectHosts() {
        String uploadDomain = SdkMgr.getInst().getPropStr("DETECT_UPLOAD_DOMAIN");
        String gameStatusDomain = SdkMgr.getInst().getPropStr("DETECT_GAME_STATUS_DOMAIN");
        String dnsUpDomain = SdkMgr.getInst().getPropStr("DETECT_DNS_UP_DOMAIN");
        UniSdkUtils.d(TAG, String.format("Enter configNgDetectHosts : %s, %s, %s", uploadDomain, gameStatusDomain, dnsUpDomain));
        if (!TextUtils.isEmpty(uploadDomain)) {
            this.mDetectProxy.setPropStr("custom_upload_domain", uploadDomain);
        }

        if (!TextUtils.isEmpty(gameStatusDomain)) {
            this.mDetectProxy.setPropStr("custom_game_status_domain", gameStatusDomain);
        }

        if (!TextUtils.isEmpty(dnsUpDomain)) {
            this.mDetectProxy.setPropStr("custom_dns_up_domain", dnsUpDomain);
        }

    }

    /**
     * Only logs and returns if detect_model is missing or unparseable. It may trigger the one-time
     * engine init, then copies every detect_model key into the proxy even when the engine has not
     * been initialised yet.
     */
    private synchronized void detectSetProps(JSONObject params) {
        UniSdkUtils.d(TAG, "detectSetProps-onStart");
        JSONObject detectModelJson = null;

        try {
            detectModelJson = new JSONObject(params.getString(DETECT_MODEL));
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "detectModelJson parse error: " + e.getMessage());
            return;
        }

        // Checked after parsing; it is null only when extendFunc arrives before init.
        if (this.mDetectProxy == null) {
            UniSdkUtils.d(TAG, "detectSetProps: detect not init");
            return;
        }

        this.tryGetInfoAndInit(detectModelJson);
        this.setGameCustomProps(detectModelJson);
    }

    /**
     * Unlike detectSetProps, this requires an initialised engine and a positive scene. Example:
     * detect_model "{\"group_id\":\"g1\",\"scene\":2}" first initialises the engine with g1, then
     * pushes properties and calls diagnose(2, payload).
     */
    private synchronized void detectDiagnose(JSONObject params) {
        UniSdkUtils.d(TAG, "detectDiagnose-onStart");
        JSONObject detectModelJson = null;

        try {
            detectModelJson = new JSONObject(params.getString(DETECT_MODEL));
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "detectModelJson parse error: " + e.getMessage());
            return;
        }

        if (this.mDetectProxy == null) {
            UniSdkUtils.d(TAG, "detectDiagnose: detect not init");
            return;
        }

        this.tryGetInfoAndInit(detectModelJson);
        if (!this.mHasInited) {
            UniSdkUtils.d(TAG, "detectDiagnose: detect not init: groupId = " + this.groupId + ", oversea = " + this.oversea);
            return;
        }

        // A missing or non-numeric scene yields -1; zero and negative values are rejected as well.
        int scene = detectModelJson.optInt(SCENE, -1);
        if (scene <= 0) {
            UniSdkUtils.d(TAG, "detectDiagnose: scene is invalid");
            return;
        }

        // Order matters: game-supplied keys are written after the basic and extra properties, so a
        // detect_model key with the same name, such as os or push_time, is written last.
        this.setBasicProps();
        this.setExtraProps();
        this.setGameCustomProps(detectModelJson);
        // The whole detect_model, including group_id and scene, is passed as the payload string.
        this.mDetectProxy.diagnose(scene, detectModelJson.toString());
    }

    /**
     * Each value goes through optString, so numbers and booleans become strings; empty values are
     * skipped by setPropStrIfNotEmpty.
     */
    private void setGameCustomProps(JSONObject detectModelJson) {
        Iterator keys = detectModelJson.keys();

        while (keys.hasNext()) {
            String key = (String) keys.next();
            String value = detectModelJson.optString(key);
            this.setPropStrIfNotEmpty(key, value);
        }

    }

    /**
     * oversea is re-evaluated on every call. A payload value of "1" (or the number 1) means true
     * and any other value means false; without the key, EB equal to 1 decides. Only the values
     * present at the first successful init reach detectInit.
     */
    private void tryGetInfoAndInit(JSONObject detectModelJson) {
        if (detectModelJson.has(GROUP_ID)) {
            this.groupId = detectModelJson.optString(GROUP_ID, (String) null);
        }

        if (detectModelJson.has(OVERSEA)) {
            this.oversea = "1".equals(detectModelJson.optString(OVERSEA, "0"));
        } else {
            this.oversea = 1 == SdkMgr.getInst().getPropInt("EB", 0);
        }

        // oversea was assigned just above, so in practice this is gated on a non-empty groupId.
        if (!this.mHasInited && !TextUtils.isEmpty(this.groupId) && this.oversea != null) {
            this.mDetectProxy.detectInit(this.product, this.groupId, this.oversea);
            UniSdkUtils.d(TAG, String.format("detectInit: product = %s, groupId = %s, oversea = %s", this.product, this.groupId, this.oversea));
            this.mHasInited = true;
            // The log and upload callbacks are registered once, right after detectInit, and they
            // only log what they receive.
            this.mDetectProxy.setLogHook(new SetLogHookCallback() {
                public void send(String msg) {
                    UniSdkUtils.d(TAG, "msg = " + msg);
                }
            });
            this.mDetectProxy.setUploadCallback(new UploadDataCallback() {
                public void upload(boolean success, String operateCode, String errMsg) {
                    UniSdkUtils.d(TAG, "success = " + success + ", operateCode = " + operateCode + ", errMsg = " + errMsg);
                }
            });
        }

    }

    /**
     * A null or empty key or value is skipped, so fields missing from device info never reach the
     * proxy.
     */
    private void setPropStrIfNotEmpty(String key, String value) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            this.mDetectProxy.setPropStr(key, value);
            UniSdkUtils.d(TAG, "setPropStrIfNotEmpty: key = " + key + ", value = " + value);
        }
    }

    private void setExtraProps() {
        // Whole seconds since the epoch; for example 12345678 ms becomes "12345".
        long second = System.currentTimeMillis() / 1000L;
        this.setPropStrIfNotEmpty("push_time", String.valueOf(second));
    }

    /**
     * If DCTOOL_DEVICEINFO is empty or malformed, the JSONException skips all device fields, but
     * channel, UIN and user name are still set.
     */
    private void setBasicProps() {
        String dctoolDeviceInfo = this.getPropStr(DCTOOL_DEVICEINFO, "");

        try {
            JSONObject jo = new JSONObject(dctoolDeviceInfo);
            this.setPropStrIfNotEmpty("transid", jo.optString("transid"));
            this.setPropStrIfNotEmpty("device_id", jo.optString("device_id"));
            this.setPropStrIfNotEmpty("os", jo.optString("os"));
            this.setPropStrIfNotEmpty("os_version", jo.optString("os_version"));
            this.setPropStrIfNotEmpty("network_type", jo.optString("network_type"));
            this.setPropStrIfNotEmpty("mobile_type", jo.optString("mobile_type"));
            this.setPropStrIfNotEmpty("mem_total", jo.optString("mem_total"));
            this.setPropStrIfNotEmpty("mem_idle", jo.optString("mem_idle"));
            this.setPropStrIfNotEmpty("cpu_clockspeed", jo.optString("cpu_clockspeed"));
            this.setPropStrIfNotEmpty("cpu_model", jo.optString("cpu_model"));
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "setBasicProps.dctoolDeviceInfo JSONException:" + e.getMessage());
        }

        this.setPropStrIfNotEmpty("channel_name", SdkMgr.getInst().getChannel());
        this.setPropStrIfNotEmpty("user_id", SdkMgr.getInst().getPropStr("UIN"));
        this.setPropStrIfNotEmpty("user_name", SdkMgr.getInst().getPropStr("USERINFO_NAME"));
    }

    /**
     * methodId is matched case-insensitively. Unknown ids and malformed params only produce a log
     * line.
     */
    public void extendFunc(String params) {
        try {
            JSONObject json = new JSONObject(params);
            String methodId = json.optString("methodId");
            UniSdkUtils.d(TAG, "extendFunc:" + methodId);
            if ("detectSetProps".equalsIgnoreCase(methodId)) {
                this.detectSetProps(json);
            } else if ("detectDiagnose".equalsIgnoreCase(methodId)) {
                this.detectDiagnose(json);
            }
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "extendFunc JSONException:" + e.getMessage());
        }

    }

    /**
     * Reports the same version string as getSDKVersion.
     */
    protected String getUniSDKVersion() {
        return this.getSDKVersion();
    }

    protected void doSepcialConfigVal(JSONObject config) {
    }

    public void checkOrder(OrderInfo orderInfo) {
    }

    public void upLoadUserInfo() {
    }

    public void openManager() {
    }

    public void login() {
    }

    public String getChannel() {
        return "ngdetect";
    }

    public String getSDKVersion() {
        return "1.5.0";
    }

    public String getLoginUid() {
        return null;
    }

    public String getLoginSession() {
        return null;
    }

    public void logout() {
    }
}
