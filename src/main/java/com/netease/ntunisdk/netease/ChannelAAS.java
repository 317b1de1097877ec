package com.netease.ntunisdk.netease;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.aas.AASProxy;
import com.netease.ntunisdk.aas.AASCallback;
import com.netease.ntunisdk.aas.AntiAddiction;
import com.netease.ntunisdk.aas.ConstTable;
import com.netease.ntunisdk.aas.GameEvent;
import com.netease.ntunisdk.aas.RealNameDialog;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The anti-addiction part of the netease channel (channel "channel_aas"). On login it starts
 * AntiAddiction with the channel's properties (JF_GAMEID, AAS_API_KEY, CHANNEL_AAS_HOST) and
 * gives the login a new client login sn. The game's role login (ntGameLoginSuccess, with the role
 * in the USERINFO_* properties) enters the role, a new login quits it (reason 5) and the game's exit
 * too (reason 6), through mpay's AASProxy: this client, or mpay's local engine once rolled back to it.
 * The AAS calls that reach the channel through ntExtendFunc (checkRealnameWithSn,
 * updateRealnameStatus, queryAASLeftTime, and any of them wrapped as unisdkChannelAAS) go to
 * AntiAddiction, and its events go to the game through extendFuncCall, with the callback's name as
 * methodId and channel_aas as channel.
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
        AASProxy.getInstance().roleQuit(GameEvent.QUIT_SWITCH_ACCOUNT);
        genClientLoginSn();
        super.ntLogin();
    }

    /**
     * The role the game has logged in: the client login sn, aid, sdk uid, role id, host id,
     * platform and user name.
     */
    @Override
    protected void gameLoginSuccess() {
        super.gameLoginSuccess();
        AASProxy.getInstance().roleEnter(getPropStr("CLIENT_LOGIN_SN"), getPropInt("USERINFO_AID", 0), getPropStr("UIN"),
                getPropStr("USERINFO_UID"), getPropInt("USERINFO_HOSTID", 0), getPlatform(), getPropStr("USERINFO_NAME"));
    }

    @Override
    public void exit() {
        AASProxy.getInstance().roleQuit(GameEvent.QUIT_ROLE_QUIT);
        super.exit();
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
                        aasEvent("onAASLeftTime", "inGame", needAAS, "leftTime", leftTime);
                    }

                    @Override
                    public void onTimeOut() {
                        aasEvent("onTimeOut");
                    }

                    @Override
                    public void onLogout() {
                        aasEvent("onLogout");
                    }

                    @Override
                    public void onError(int code, String cause) {
                        aasEvent("onError", "code", code, "cause", cause);
                    }

                    @Override
                    public void onCheckResult(boolean real, boolean realAndMinor, HashMap<String, String> status) {
                        aasEvent("onCheckResult", "realname", real, "adult", realAndMinor,
                                "status", status == null ? null : new JSONObject(status));
                    }

                    @Override
                    public void onRefreshRealname() {
                        aasEvent("onRefreshRealname");
                    }

                    @Override
                    public void onRefillRealname(boolean logout, boolean interruptFlow) {
                        aasEvent("onRefillRealname", "logout", logout, "interruptFlow", interruptFlow);
                    }
                });
    }

    /**
     * The game opens its realname screen; it reports the result back with updateRealnameStatus.
     */
    @Override
    public boolean showRealName(boolean forceShow, boolean force, String msg) {
        aasEvent("showRealName", "force", force, "msg", msg);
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
                    aasEvent("queryAASLeftTime", "result", TextUtils.isEmpty(leftTime) ? null : new JSONObject(leftTime));
                    break;
                default:
            }
        } catch (Exception e) {
            UniSdkUtils.d(TAG, "extendFunc: " + e.getMessage());
        }
    }

    /**
     * The channel's own answer to the game, under the channel's name. keyValues: a key, then its
     * value, in turn.
     */
    protected void callGame(String methodId, Object... keyValues) {
        reply(getChannel(), methodId, keyValues);
    }

    /** An anti-addiction event (of this client or of mpay's engine) to the game, under channel_aas. */
    protected void aasEvent(String methodId, Object... keyValues) {
        reply(CHANNEL, methodId, keyValues);
    }

    private void reply(String channel, String methodId, Object[] keyValues) {
        try {
            JSONObject reply = new JSONObject();
            reply.put("channel", channel);
            reply.put("methodId", methodId);
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                reply.put((String) keyValues[i], keyValues[i + 1]);
            }
            extendFuncCall(reply.toString());
        } catch (Exception e) {
            UniSdkUtils.d(TAG, "reply: " + e.getMessage());
        }
    }
}
