package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;

import com.netease.mpay.AuthenticationCallback;
import com.netease.mpay.ChannelSupport;
import com.netease.mpay.MpayApi;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.PaymentCallback;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.User;
import com.netease.mpay.UserTicketCallback;
import com.netease.mpay.auth.AppCredentials;
import com.netease.mpay.auth.WeiboCredentials;
import com.netease.mpay.deeplink.DeeplinkUtils;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OnLoginDoneListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.netease.LoginManager;
import com.netease.ntunisdk.netease.NeteaseBase;
import com.netease.ntunisdk.netease.NeteaseConsts;
import com.netease.ntunisdk.utils.LoginDoneHandler;

import org.json.JSONObject;

/**
 * The netease channel: the game's login, logout, user centre and orders go to the mpay SDK, and its
 * results to the game's listeners. The user's uid and session are the channel's UIN and SESSION.
 */
public class SdkNetease extends NeteaseBase {
    private static final String TAG = "UniSDK netease";
    private static final String CHANNEL = "netease";
    /** Codes of loginDone: 0 logged in, 1 failed, 2 the user left the login screen. */
    private static final int LOGIN_FAILED = 1;
    private static final int LOGIN_CANCELLED = 2;

    private static SdkNetease inst;
    private boolean loginPending;

    private final AuthenticationCallback authCallback = new AuthenticationCallback() {
        @Override
        public void onLoginSuccess(User user) {
            isGuestBind = false;
            onUser(user);
        }

        @Override
        public void onGuestBindSuccess(User user) {
            isGuestBind = true;
            onUser(user);
        }

        @Override
        public void onLoginFailed(int code, String message, LoginData loginData) {
            UniSdkUtils.d(TAG, "login failed: " + code + " " + message);
            endLogin(LOGIN_FAILED);
        }

        @Override
        public void onDialogFinish() {
            endLogin(LOGIN_CANCELLED);
        }

        @Override
        public void onLogout(String userName, boolean switchMode) {
            setPropStr("UIN", "");
            setPropStr("SESSION", "");
            setPropInt("LOGIN_STAT", 0);
            callGame("onLogout", "switchAccount", switchMode);
        }

        @Override
        public void onRealNameVerified() {
            updateRealNameStatus(true);
        }

        @Override
        public void onAASLeftTime(boolean inGame, long left) {
            callGame("onAASLeftTime", "inGame", inGame, "leftTime", left);
        }

        @Override
        public void onReachAASTimeout() {
            callGame("onReachAASTimeout");
        }

        @Override
        public void onCheckResult(boolean realname, boolean adult) {
            callGame("onCheckResult", "realname", realname, "adult", adult);
        }
    };

    public SdkNetease(Context ctx) {
        super(ctx);
        inst = this;
    }

    /** The netease channel the app created. */
    public static SdkNetease getInst() {
        return inst;
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public void init(OnFinishInitListener listener) {
        super.init(listener);
        putChannelParams();
        if (myCtx instanceof Activity) {
            MpayConfig config = new MpayConfig();
            config.mScreenOrientation = toMpayOrientation(((Activity) myCtx).getRequestedOrientation());
            // The game id: the config's JF_GAMEID, else the app's own (the route page's meta-data).
            String gameId = getPropStr("JF_GAMEID");
            if (TextUtils.isEmpty(gameId)) {
                gameId = DeeplinkUtils.getGameIdFromManifest(myCtx);
                setPropStr("JF_GAMEID", gameId);
            }
            MpayApi.getInst().init((Activity) myCtx, gameId, CHANNEL, config);
        } else {
            UniSdkUtils.e(TAG, "no game activity, mpay not started");
        }
        listener.finishInit(0);
    }

    /**
     * The netease channel's own method ids (the other plug-ins step aside for them), after the
     * anti-addiction ones of the base class: getUserTicket.
     */
    @Override
    public void extendFunc(String json) {
        super.extendFunc(json);
        try {
            JSONObject data = new JSONObject(json);
            if (NeteaseConsts.Methods.GET_USER_TICKET.equalsIgnoreCase(data.optString("methodId"))) {
                getUserTicket(data);
            }
        } catch (Exception e) {
            UniSdkUtils.d(TAG, "extendFunc: " + e.getMessage());
        }
    }

    /**
     * {"methodId":"getUserTicket", "pid": the product the ticket is for (optional)} ->
     * {"methodId":"getUserTicket", "errCode": 0, "ticket": ..., "result": ...}, or errCode 12 when
     * no account is logged in, else mpay's error code, with errMsg.
     */
    private void getUserTicket(final JSONObject request) {
        if (TextUtils.isEmpty(getPropStr("SESSION"))) {
            replyTicket(12, "not logged in", null);
            return;
        }
        MpayApi.getInst().getUserTicket(request.optString("pid", ""), new UserTicketCallback() {
            @Override
            public void onSuccess(String ticket) {
                replyTicket(0, "", ticket);
            }

            @Override
            public void onFailure(int code, String message) {
                replyTicket(code == 0 ? -1 : code, message, null);
            }
        });
    }

    private void replyTicket(int errCode, String errMsg, String ticket) {
        try {
            JSONObject reply = new JSONObject();
            reply.put("channel", CHANNEL);
            reply.put("methodId", NeteaseConsts.Methods.GET_USER_TICKET);
            reply.put("errCode", errCode);
            reply.put("errMsg", errMsg);
            if (errCode == 0) {
                reply.put("ticket", ticket);
                reply.put("result", ticket);
            }
            extendFuncCall(reply.toString());
        } catch (Exception e) {
            UniSdkUtils.d(TAG, "getUserTicket: " + e.getMessage());
        }
    }

    /** The game's login listener is kept with the channel's observers of the login's end. */
    @Override
    public void setLoginListener(OnLoginDoneListener listener) {
        super.setLoginListener(LoginDoneHandler.observe(listener));
    }

    @Override
    public void login() {
        loginPending = true;
        MpayApi.getInst().authenticateUser(authCallback, null);
    }

    @Override
    public void logout() {
        MpayApi.getInst().logout();
    }

    @Override
    public void openManager() {
        MpayApi.getInst().openUserCenter(authCallback, null);
    }

    /** Pays the order at the mpay checkstand; the game hears how it ended through checkOrderDone. */
    @Override
    public void checkOrder(final OrderInfo order) {
        final String orderId = order.getSdkOrderId();
        MpayApi.getInst().pay(orderId, new PaymentCallback() {
            @Override
            public void onFinish(int code, PaymentResult result, PayData payData) {
                callGame("checkOrderDone", "orderId", orderId, "code", code, "result", result == null ? null : result.name());
            }
        }, null);
    }

    @Override
    public String getLoginSession() {
        return getPropStr("SESSION");
    }

    @Override
    public String getLoginUid() {
        return getPropStr("UIN");
    }

    private void onUser(User user) {
        setPropStr("UIN", user.uid);
        setPropStr("SESSION", user.token);
        if (!TextUtils.isEmpty(user.devId)) {
            setPropStr("DEVICE_ID", user.devId);
        }
        LoginManager.processQrCodeLogin(user);
        loginPending = true;
        endLogin(0);
    }

    private void endLogin(int code) {
        if (!loginPending) {
            return;
        }
        loginPending = false;
        loginDone(code);
    }

    /** The third-party sign-ins' app keys, from the channel's properties. */
    private void putChannelParams() {
        putParam(10, getPropStr(NeteaseConsts.QQ_APP_ID));
        putParam(9, getPropStr(NeteaseConsts.WECHAT_APP_KEY));
        putParam(21, getPropStr(NeteaseConsts.DOUYIN_CLIENT_KEY));
        putParam(20001, getPropStr(NeteaseConsts.ALIPAY_APP_ID));
        String weiboKey = getPropStr(NeteaseConsts.WEIBO_APP_KEY);
        if (!TextUtils.isEmpty(weiboKey)) {
            ChannelSupport.putParam(3, new WeiboCredentials(weiboKey, getPropStr(NeteaseConsts.WEIBO_REDIRECT_URI)));
        }
        String tapTapId = getPropStr(NeteaseConsts.TAPTAP_CLIENT_ID);
        if (!TextUtils.isEmpty(tapTapId)) {
            ChannelSupport.putParam(33, new AppCredentials(tapTapId, getPropStr(NeteaseConsts.TAPTAP_CLIENT_TOKEN)));
        }
    }

    private static void putParam(int id, String value) {
        if (!TextUtils.isEmpty(value)) {
            ChannelSupport.putParam(id, value);
        }
    }

    /** mpay's orientation codes: 1 portrait, 2 landscape, 3 sensor landscape, 4 reverse landscape. */
    private static int toMpayOrientation(int requested) {
        switch (requested) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                return 2;
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                return 3;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                return 4;
            default:
                return 1;
        }
    }
}
