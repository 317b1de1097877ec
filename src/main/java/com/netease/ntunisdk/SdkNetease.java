package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;

import com.netease.mpay.AuthenticationCallback;
import com.netease.mpay.ChannelSupport;
import com.netease.mpay.GetCredentialsCallback;
import com.netease.mpay.GetCredentialsErrCode;
import com.netease.mpay.MpayApi;
import com.netease.mpay.MpayApp;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.PaymentCallback;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.ServiceLocator;
import com.netease.mpay.SetRealnameCallback;
import com.netease.mpay.User;
import com.netease.mpay.UserTicketCallback;
import com.netease.mpay.aas.AASProxy;
import com.netease.mpay.auth.AppCredentials;
import com.netease.mpay.auth.WeiboCredentials;
import com.netease.mpay.deeplink.DeeplinkUtils;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.realname.GLFaceDetectData;
import com.netease.mpay.realname.RealNameCallback;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OnLoginDoneListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.h5payment.Utils;
import com.netease.ntunisdk.netease.LoginManager;
import com.netease.ntunisdk.netease.NeteaseBase;
import com.netease.ntunisdk.netease.NeteaseConsts;
import com.netease.ntunisdk.netease.PayManager;
import com.netease.ntunisdk.utils.LoginDoneHandler;

import org.json.JSONObject;

import java.util.Map;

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

    /** Statuses of a face check that ends before it starts: not logged in, no name and id. */
    private static final int FACE_NOT_LOGGED_IN = 4;
    private static final int FACE_NO_IDENTITY = 11;

    private static SdkNetease inst;
    private boolean loginPending;
    private MpayConfig mpayConfig;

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
            aasEvent("onAASLeftTime", "inGame", inGame, "leftTime", left);
        }

        @Override
        public void onReachAASTimeout() {
            aasEvent("onReachAASTimeout");
        }

        @Override
        public void onCheckResult(boolean realname, boolean adult) {
            aasEvent("onCheckResult", "realname", realname, "adult", adult);
        }
    };

    /** The game id is the app's own (the route page's meta-data) unless the app's config gives one. */
    public SdkNetease(Context ctx) {
        super(ctx);
        inst = this;
        setPropStr("JF_GAMEID", DeeplinkUtils.getGameIdFromManifest(ctx));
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
            mpayConfig = new MpayConfig();
            mpayConfig.mScreenOrientation = toMpayOrientation(((Activity) myCtx).getRequestedOrientation());
            MpayApi.getInst().init((Activity) myCtx, getPropStr("JF_GAMEID"), CHANNEL, mpayConfig);
        } else {
            UniSdkUtils.e(TAG, "no game activity, mpay not started");
        }
        listener.finishInit(0);
    }

    /**
     * The netease channel's own method ids (the other plug-ins step aside for them), after the
     * anti-addiction ones of the base class.
     */
    @Override
    public void extendFunc(String json) {
        super.extendFunc(json);
        try {
            JSONObject data = new JSONObject(json);
            String methodId = data.optString("methodId");
            if (NeteaseConsts.Methods.GET_USER_TICKET.equalsIgnoreCase(methodId)) {
                getUserTicket(data);
            } else if (NeteaseConsts.Methods.START_GL_FACE_DETECT.equalsIgnoreCase(methodId)
                    || NeteaseConsts.Methods.REALNAME_VERIFY.equalsIgnoreCase(methodId)) {
                startFaceDetect(data);
            } else if (NeteaseConsts.Methods.QUICK_AUTHENTICATE_USER.equalsIgnoreCase(methodId)) {
                loginPending = true;
                MpayApi.getInst().quickAuthenticateUser(authCallback, null);
            } else if (NeteaseConsts.Methods.ROLE_BIND_LOGIN.equalsIgnoreCase(methodId)) {
                loginPending = true;
                MpayApi.getInst().startRoleBind(authCallback, null);
            } else if (NeteaseConsts.Methods.SHOW_REALNAME_DIALOG.equalsIgnoreCase(methodId)) {
                showRealnameDialog(data);
            } else if (NeteaseConsts.Methods.GET_THIRD_PARTY_CREDENTIALS.equalsIgnoreCase(methodId)) {
                getThirdPartyCredentials(data);
            } else if (NeteaseConsts.Methods.INIT_BATTLE_NET.equalsIgnoreCase(methodId)) {
                // the game's Battle.net config (JSON "regions", or "0": none needed), before its login or credentials
                MpayApp.initBattleNet(myCtx, data.optString("config"));
            } else if (NeteaseConsts.Methods.SIGN_CHANNEL.equalsIgnoreCase(methodId)) {
                // the signed pay contracts' page; the game hears its code (0 one signed, 1 none, 2 unknown)
                MpayApi.getInst().signChannel(code -> callGame(methodId, "code", code));
            } else if (NeteaseConsts.Methods.GET_SIGN_STATUS.equalsIgnoreCase(methodId)) {
                // whether the account has a signed pay contract (code 0 one, 1 none, 2 unknown)
                MpayApi.getInst().getSignStatus(code -> callGame(methodId, "code", code));
            } else if (NeteaseConsts.Methods.EPAY_BIND_CARD.equalsIgnoreCase(methodId)) {
                // the epay pages bind a bank card to the account
                MpayApi.getInst().epayBindCard((success, code, message) ->
                        callGame(methodId, "success", success, "code", code, "message", message));
            }
        } catch (Exception e) {
            UniSdkUtils.d(TAG, "extendFunc: " + e.getMessage());
        }
    }

    /**
     * A face check of the logged-in player through mpay: startGLFaceDetect {"realname", "idNum",
     * "idRegion" (86)} against that name and id (the account server binds the face token to them,
     * and refuses a pair that does not agree), realnameVerify against the account's own real name.
     * The reply is the request with "status": 0 passed, with the "token"; 3 the face check did not
     * pass, with "face_detect_code" and the "token"; 1 no face SDK; 2 any other failure; 4 not
     * logged in; 11 neither name nor id.
     */
    private void startFaceDetect(final JSONObject request) {
        boolean ownName = NeteaseConsts.Methods.REALNAME_VERIFY.equalsIgnoreCase(request.optString("methodId"));
        String realname = request.optString("realname");
        String idNum = request.optString("idNum");
        if (TextUtils.isEmpty(getPropStr("SESSION"))) {
            replyStatus(request, FACE_NOT_LOGGED_IN, null, null);
            return;
        }
        if (!ownName && TextUtils.isEmpty(realname) && TextUtils.isEmpty(idNum)) {
            replyStatus(request, FACE_NO_IDENTITY, null, null);
            return;
        }
        GLFaceDetectData identity = ownName ? null : new GLFaceDetectData(realname, request.optString("idRegion", "86"), idNum);
        ServiceLocator.getInstance().startFaceDetect((Activity) myCtx, getPropStr("JF_GAMEID"), CHANNEL, identity, new RealNameCallback() {
            @Override
            public void onSuccess(String token) {
                replyStatus(request, 0, null, token);
            }

            @Override
            public void onDetectFailed(String token, int ret, String ext) {
                replyStatus(request, 3, ret, token);
            }

            @Override
            public void onFailure(int err, String desc) {
                UniSdkUtils.d(TAG, "face check failed: " + err + " " + desc);
                // 8: the app has no face SDK
                replyStatus(request, err == 8 ? 1 : 2, null, null);
            }
        });
    }

    /**
     * {"methodId":"showRealnameDialog", "force", "msg"}: mpay's real-name page, unless the account's
     * real name is set -> the request with "status" (MpayApi.RealnameStatus; 999 not shown).
     */
    private void showRealnameDialog(final JSONObject request) {
        MpayApi.getInst().showRealnameDialog(new SetRealnameCallback() {
            @Override
            public void onFinish(int status) {
                replyStatus(request, status, null, null);
            }
        }, request.optBoolean("force"), request.optString("msg"), null);
    }

    private void replyStatus(JSONObject request, int status, Integer faceDetectCode, String token) {
        try {
            request.put("status", status);
            if (faceDetectCode != null) {
                request.put("face_detect_code", faceDetectCode);
            }
            if (!TextUtils.isEmpty(token)) {
                request.put("token", token);
            }
            extendFuncCall(request.toString());
        } catch (Exception e) {
            UniSdkUtils.d(TAG, "face check reply: " + e.getMessage());
        }
    }

    /**
     * {"methodId":"getThirdPartyCredentials", "loginType": 9 WeChat, 18 Battle.net or 21 Douyin}
     * -> the request with "errCode" 0 and the sign-in's "credentials", else "errCode" 1 and the
     * failure's name (GetCredentialsErrCode) as "errMsg".
     */
    private void getThirdPartyCredentials(final JSONObject request) {
        ServiceLocator.getInstance().getCredentials((Activity) myCtx, new IntentData.CommonData(getPropStr("JF_GAMEID"), CHANNEL, mpayConfig),
                request.optInt("loginType"), new GetCredentialsCallback() {
                    @Override
                    public void onSuccess(Map params) {
                        replyCredentials(request, 0, new JSONObject(params));
                    }

                    @Override
                    public void onFail(GetCredentialsErrCode code) {
                        replyCredentials(request, 1, code.name());
                    }
                });
    }

    private void replyCredentials(JSONObject request, int errCode, Object result) {
        try {
            request.put("errCode", errCode);
            request.put(errCode == 0 ? "credentials" : "errMsg", result);
            extendFuncCall(request.toString());
        } catch (Exception e) {
            UniSdkUtils.d(TAG, "getThirdPartyCredentials: " + e.getMessage());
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

    /** The channel's anti-addiction host (which the base class's engine takes at each login) goes to mpay's engine too. */
    @Override
    public void login() {
        AASProxy.getInstance().updateAasMainHost(getPropStr("CHANNEL_AAS_HOST"));
        putChannelParams();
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

    /**
     * Pays the order at the H5 cashier (the netease_h5_payment channel) where the pay config sends it there,
     * else at the mpay checkstand, where the cashier also hands an order that it rolls back; the game hears
     * how it ended through checkOrderDone.
     */
    @Override
    public void checkOrder(final OrderInfo order) {
        final String orderId = order.getSdkOrderId();
        final PaymentCallback callback = new PaymentCallback() {
            @Override
            public void onFinish(int code, PaymentResult result, PayData payData) {
                callGame("checkOrderDone", "orderId", orderId, "code", code, "result", result == null ? null : result.name());
            }
        };
        PayManager.resetOrderInfo(order);
        if (!PayManager.isH5Pay(order)) {
            payAtCheckstand(order, callback);
            return;
        }
        SdkH5Payment.ExtOrderInfo h5Order = new SdkH5Payment.ExtOrderInfo(order);
        h5Order.isH5SignPay = PayManager.isH5SignPay(order);
        PayManager.checkAddH5PayInfo(order, h5Order.extraInfos);
        ((SdkH5Payment) getSdkInstMap().get("netease_h5_payment")).checkOrderWithCallback(h5Order, new SdkH5Payment.CheckCallback() {
            @Override
            public void onCheckOrderFinish(int code, String message) {
                // the cashier's codes as the checkstand's: paid, cancelled, pending (back from the browser), failed
                if (code == S_SDK_CHECK_OK) {
                    callback.onFinish(0, PaymentResult.SUCCESS, null);
                } else if (code == S_SDK_CHECK_CANCEL) {
                    callback.onFinish(4, PaymentResult.USER_CANCEL, null);
                } else if (code == 1) {
                    callback.onFinish(2, PaymentResult.PAY_CHANNEL_UNKNOWN, null);
                } else {
                    callback.onFinish(1, PaymentResult.PAY_CHANNEL_ERROR, null);
                }
            }

            @Override
            public void onRollback() {
                PayManager.resetNativePay(order);
                payAtCheckstand(order, callback);
            }
        });
    }

    /**
     * The order at the mpay checkstand. Its epay pays at the server that the H5 cashier sets back on a rollback (the
     * production one, not the test one that the cashier takes in a test environment).
     */
    private void payAtCheckstand(OrderInfo order, PaymentCallback callback) {
        String orderId = order.getSdkOrderId();
        Utils.checkEpaySdkUrl(myCtx, false);
        // a sign pay order is paid by the account's signed contract
        if (NeteaseConsts.SIGN_PAY.equals(order.getOrderEtc())) {
            MpayApi.getInst().signPay(orderId, callback, null);
        } else {
            MpayApi.getInst().pay(orderId, callback, null);
        }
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

    /** The third-party sign-ins' app keys, from the channel's properties (the game may set them before its login). */
    private void putChannelParams() {
        putParam(10, getPropStr(NeteaseConsts.QQ_APP_ID));
        putParam(9, getPropStr(NeteaseConsts.WECHAT_APP_KEY));
        putParam(21, getPropStr(NeteaseConsts.DOUYIN_CLIENT_KEY));
        putParam(20001, getPropStr(NeteaseConsts.ALIPAY_APP_ID));
        putParam(7, getPropStr(NeteaseConsts.ONE_PASSID));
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
