package com.netease.ntunisdk.netease;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.aas.AASCallback;
import com.netease.ntunisdk.aas.AntiAddiction;
import com.netease.ntunisdk.aas.ConstTable;
import com.netease.ntunisdk.aas.RealNameDialog;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The anti-addiction part of the netease channel (channel "channel_aas"). On login it starts
 * AntiAddiction with the channel's properties (JF_GAMEID, AAS_API_KEY, CHANNEL_AAS_HOST) and
 * gives the login a new client login sn. The AAS calls that reach the channel through
 * ntExtendFunc (checkRealnameWithSn, updateRealnameStatus, queryAASLeftTime, and any of them
 * wrapped as unisdkChannelAAS) go to AntiAddiction, and its events go to the game through
 * extendFuncCall, with the callback's name as methodId.
 */
public abstract class ChannelAAS extends SdkBase implements RealNameDialog {
    private static final String TAG = "UniSDK SdkChannelAAS";
    private static final String CHANNEL = "channel_aas";

    public ChannelAAS(Context ctx) {
        super(ctx);
    }

    @Override
    public void ntLogin() {
        initAntiAddiction();
        genClientLoginSn();
        super.ntLogin();
    }

    /**
     * Each login is a new AAS session.
     */
    protected void genClientLoginSn() {
        String sn = UUID.randomUUID().toString().replace("-", "");
        setPropStr("CLIENT_LOGIN_SN", sn);
        AntiAddiction.getInstance().updateAasClientLoginSn(sn);
    }

    /**
     * AntiAddiction.init runs once; its third to sixth arguments are the api key, login channel,
     * app channel and udid, and its last the sdk version.
     */
    private void initAntiAddiction() {
        if (!(myCtx instanceof Activity)) {
            UniSdkUtils.e(TAG, "no game activity, anti-addiction not started");
            return;
        }
        AntiAddiction aas = AntiAddiction.getInstance();
        aas.setRealNameDialog(this);
        aas.setRealNameDialogStatus(hasFeature("FEATURE_HAS_REALNAME_DIALOG"), false, false);
        aas.init((Activity) myCtx, getPropStr("JF_GAMEID"), getPropStr("AAS_API_KEY"), getChannel(), getAppChannel(),
                getUdid(), getPropStr("CHANNEL_AAS_HOST"), ConstTable.SDK_VERSION, new AASCallback() {
                    @Override
                    public void onAASLeftTime(boolean needAAS, long leftTime) {
                        callGame("onAASLeftTime", "inGame", needAAS, "leftTime", leftTime);
                    }

                    @Override
                    public void onTimeOut() {
                        callGame("onTimeOut");
                    }

                    @Override
                    public void onLogout() {
                        callGame("onLogout");
                    }

                    @Override
                    public void onError(int code, String cause) {
                        callGame("onError", "code", code, "cause", cause);
                    }

                    @Override
                    public void onCheckResult(boolean real, boolean realAndMinor, HashMap<String, String> status) {
                        callGame("onCheckResult", "realname", real, "adult", realAndMinor,
                                "status", status == null ? null : new JSONObject(status));
                    }

                    @Override
                    public void onRefreshRealname() {
                        callGame("onRefreshRealname");
                    }

                    @Override
                    public void onRefillRealname(boolean logout, boolean interruptFlow) {
                        callGame("onRefillRealname", "logout", logout, "interruptFlow", interruptFlow);
                    }
                });
    }

    /**
     * The game opens its realname screen; it reports the result back with updateRealnameStatus.
     */
    @Override
    public boolean showRealName(boolean forceShow, boolean force, String msg) {
        callGame("showRealName", "force", force, "msg", msg);
        return true;
    }

    @Override
    public void extendFunc(String json) {
        super.extendFunc(json);
        try {
            JSONObject data = new JSONObject(json);
            String methodId = data.optString("methodId");
            if ("unisdkChannelAAS".equals(methodId)) {
                methodId = data.optString("sourceMethodId");
            }
            String sdkUid = data.optString("sdkUid", getPropStr("UIN"));
            AntiAddiction aas = AntiAddiction.getInstance();
            switch (methodId) {
                case "checkRealnameWithSn":
                    aas.checkRealnameWithSn(getPropStr("CLIENT_LOGIN_SN"), data.optInt("aid"), sdkUid, data.optString("roleId"),
                            data.optInt("hostId"), data.optString("platform", getPlatform()), data.optString("username"));
                    break;
                case "updateRealnameStatus":
                    aas.updateRealnameStatus(sdkUid, data.optString("username"), data.optString("platform", getPlatform()),
                            data.optBoolean("isFromRealnameVerify"), false, true, data.optBoolean("hasRealNameSet"), 0);
                    break;
                case "queryAASLeftTime":
                    String leftTime = aas.queryAASLeftTime();
                    callGame("queryAASLeftTime", "result", TextUtils.isEmpty(leftTime) ? null : new JSONObject(leftTime));
                    break;
                default:
            }
        } catch (Exception e) {
            UniSdkUtils.d(TAG, "extendFunc: " + e.getMessage());
        }
    }

    /**
     * keyValues: a key, then its value, in turn.
     */
    protected void callGame(String methodId, Object... keyValues) {
        try {
            JSONObject reply = new JSONObject();
            reply.put("channel", CHANNEL);
            reply.put("methodId", methodId);
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                reply.put((String) keyValues[i], keyValues[i + 1]);
            }
            extendFuncCall(reply.toString());
        } catch (Exception e) {
            UniSdkUtils.d(TAG, "callGame: " + e.getMessage());
        }
    }
}
