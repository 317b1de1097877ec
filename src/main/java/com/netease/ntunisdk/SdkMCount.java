/*
 * Starts the mcount ClientLogAgent and then configures it with this game's ids and channels. The
 * constructor sets feature flags and calls init on the agent's instance with a null second
 * argument, so the agent is initialized as soon as this object is built. init later runs fullInit,
 * which sends a MCountConfig built from SdkMgr properties unless NeteaseUtils.isNeteaseChannel is
 * true, and then reports code 0.
 */
package com.netease.ntunisdk;

import android.content.Context;

import com.netease.mcount.ClientLogAgent;
import com.netease.mcount.MCountConfig;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.h5payment.StubSdkBase;
import com.netease.ntunisdk.utils.NeteaseUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkMCount extends StubSdkBase {

    public static final String TAG = "UniSDK NeteaseMCount";
    private static final String CHANNEL = "netease_mcount";
    /**
     * Read from ClientLogAgent once, when the class loads, and returned for both version queries.
     */
    private static final String VER = ClientLogAgent.getSDKVersion();

    private static final String INNER_MODE_SECOND_CHANNEL_PREINIT = "INNER_MODE_SECOND_CHANNEL_PREINIT";
    private static final String INNER_MODE_SECOND_CHANNEL_PREINIT_PRIORITY = "INNER_MODE_SECOND_CHANNEL_PREINIT_PRIORITY";
    private static final String MODE_HAS_MCOUNT_CLIENT_LOG_INITED = "MODE_HAS_MCOUNT_CLIENT_LOG_INITED";

    public SdkMCount(Context ctx) {
        super(ctx);
        setFeature("INNER_MODE_NO_PAY", true);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature(MODE_HAS_MCOUNT_CLIENT_LOG_INITED, true);

        // 构造时即初始化 ClientLogAgent
        preInit(ctx);
    }

    private void preInit(Context context) {
        ClientLogAgent.getInst().init(context, null);
    }

    @Override
    public void init(OnFinishInitListener l) {
        UniSdkUtils.d(TAG, "init... " + VER);
        fullInit();
        UniSdkUtils.d(TAG,  "NeteaseMCount.onInitFinish: OK");
        onInitFinish(l, 0);
    }

    private void fullInit() {
        // On this path the config update is skipped, and the agent keeps only the setup done in
        // the constructor.
        if (NeteaseUtils.isNeteaseChannel()) {
            return;
        }

        // When APPID or JF_GAMEID is missing, the literal "none" is sent instead of null.
        String appKey = SdkMgr.getInst().getPropStr("APPID","none");
        String appUniqueId = SdkMgr.getInst().getPropStr("JF_GAMEID","none");

        MCountConfig config = new MCountConfig.Builder()
                .subAppKey(appKey)
                .appUniqueId(appUniqueId)
                .appChannel(SdkMgr.getInst().getAppChannel())
                .loginChannel(SdkMgr.getInst().getChannel())
                .build();
        ClientLogAgent.getInst().updateConfig(config);
    }

    /**
     * A null listener is accepted, and the code is then dropped.
     */
    private void onInitFinish(OnFinishInitListener l, int errCode) {
        if (l == null) {
            return;
        }
        l.finishInit(errCode);
    }

    private void innerExtendFunc(String params) throws Exception {
        JSONObject reqJs = new JSONObject(params);
        String channel = reqJs.optString("channel");
        // getString throws when methodId is missing, while a missing channel becomes an empty
        // string; as the throws clause declares, the exception passes to the caller.
        String methodId = reqJs.getString("methodId");
        UniSdkUtils.d(TAG, "innerExtendFunc: " + methodId + " " + channel);
    }

    private void onExtendFuncCall(String methodId, JSONObject result, int errCode, String errMsg) {
        // respCode is always 0 with "success", separate from the errCode and errMsg passed in. For
        // example, errCode 2 gives respCode 0 alongside errorCode 2, and a null result leaves out
        // the result key.
        try {
            JSONObject respJs = new JSONObject();
            respJs.put("channel", getChannel());
            respJs.put("methodId", methodId);
            if (result != null) {
                respJs.put("result", result);
            }
            respJs.put("respCode", 0);
            respJs.put("respMsg", "success");
            respJs.put("errorCode", errCode);
            respJs.put("errorMsg", errMsg);
            UniSdkUtils.d(TAG, "onExtendFuncCall: " + respJs.toString());
            extendFuncCall(respJs.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getSDKVersion() {
        return VER;
    }

    @Override
    protected String getUniSDKVersion() {
        return VER;
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }
}
