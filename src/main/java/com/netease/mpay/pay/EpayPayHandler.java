/*
 * Drives the Epay SDK for five flows. Password-free setup, password-free payment, ordinary payment
 * and card binding first load account, platform, session and business parameters from the login
 * response through initEpaySdk. Each then gives an EpayHelper a callback and starts it. uePay only
 * sets the orientation before calling the static uePay entry. Each callback logs the event,
 * records a finish log and reports onSuccess or onFailure to the single Listener, checking isSucc
 * and, except in uePay, an accepted biztype. trackEvent tags every client log with biz_type epay.
 */
package com.netease.mpay.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.epay.sdk.core.EpayCallBack;
import com.netease.epay.sdk.core.EpayHelper;
import com.netease.epay.sdk.core.UserCredentials;
import com.netease.mpay.Logger2;
import com.netease.mpay.ServiceLocator;
import com.netease.mpay.server.response.BaseLoginResp;
import com.netease.mpay.server.response.NameResp;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.server.response.UnionPayOrderResp;
import com.netease.mpay.widget.StatsTracker;

import java.util.HashMap;
import java.util.Map;

public class EpayPayHandler {

    public interface Listener {
        void onSuccess();
        void onFailure();
    }

    private Activity activity;
    /**
     * Gets one onSuccess or onFailure per SDK callback; pay also calls onFailure directly for a
     * response type it cannot start.
     */
    private Listener callback;

    public EpayPayHandler(Activity activity, Listener callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void openPasswdFreePay(BaseLoginResp loginResp) {
        initEpaySdk(loginResp);
        final EpayHelper epayHelper = new EpayHelper(new EpayCallBack() {
            @Override
            public void result(EpayEvent epayEvent) {
                Logger2.d("EpayCallBack: " + epayEvent.biztype + " " + epayEvent.isSucc + " " + epayEvent.code + " " + epayEvent.desp + " " + epayEvent.obj + " " + epayEvent.bundle);
                trackEvent("epay_open_passwd_free_pay_finish", "openPasswdFreePay", buildEventMap(epayEvent));
                // Success needs isSucc together with biztype 1 or 962; any other biztype reports
                // failure even when isSucc is true.
                if ((epayEvent.biztype == 1
                        || epayEvent.biztype == 962)
                        && epayEvent.isSucc
                ) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            }
        });

        trackEvent("epay_open_passwd_free_pay_start", "openPasswdFreePay", null);
        epayHelper.openPasswdFreePay(activity);
    }

    public void passwdFreePay(BaseLoginResp loginResp) {
        initEpaySdk(loginResp);
        final EpayHelper epayHelper = new EpayHelper(new EpayCallBack() {
            @Override
            public void result(EpayEvent epayEvent) {
                Logger2.d("EpayCallBack: " + epayEvent.biztype + " " + epayEvent.isSucc + " " + epayEvent.code + " " + epayEvent.desp + " " + epayEvent.obj + " " + epayEvent.bundle);

                // This map is passed to trackEvent, which adds biz_type to it, so the failure data
                // later sent to StatsTracker also carries that key.
                Map<String, String> eventMap = buildEventMap(epayEvent);
                trackEvent("epay_passwd_free_pay_finish", "passwdFreePay", eventMap);
                if ((epayEvent.biztype == 1
                        || epayEvent.biztype == 963)
                        && epayEvent.isSucc
                ) {
                    StatsTracker.trackThirdAppSimple(activity,
                            "epay",
                            "success");
                    callback.onSuccess();
                }
                else {
                    StatsTracker.trackThirdAppData(activity,
                            "epay",
                            "fail",
                            eventMap);
                    callback.onFailure();
                }
            }
        });

        trackEvent("epay_passwd_free_pay_start", "passwdFreePay", null);
        StatsTracker.trackThirdApp(activity, "epay");
        epayHelper.passwdFreePay(activity, loginResp.orderId);
    }

    public void pay(final BaseLoginResp loginResp) {
        initEpaySdk(loginResp);
        EpayHelper epayHelper = new EpayHelper(new EpayCallBack() {
            @Override
            public void result(EpayEvent epayEvent) {
                Logger2.d("EpayCallBack: " + epayEvent.biztype + " " + epayEvent.isSucc + " " + epayEvent.code + " " + epayEvent.desp + " " + epayEvent.obj + " " + epayEvent.bundle);
                // biztype 1 or 802 with isSucc counts as success. Finish tracking runs only for
                // NameResp, matching the start tracking done below only for that type.
                boolean isSuccess = epayEvent.isSucc
                        && (epayEvent.biztype == 1 || epayEvent.biztype == 802);

                if (loginResp instanceof NameResp) {
                    trackPayFinish(isSuccess, epayEvent);
                }
                if (isSuccess) {
                    callback.onSuccess();
                }
                else {
                    callback.onFailure();
                }
            }
        });


        // Only NameResp and UnionPayOrderResp start the SDK. Any other type reports onFailure at
        // once, after initEpaySdk has already set the SDK up from its fields. The
        // UnionPayOrderResp branch logs no start event.
        if (loginResp instanceof NameResp) {
            trackPayStart();
            epayHelper.pay(activity, loginResp.orderId, ((NameResp) loginResp).level);
        } else if (loginResp instanceof UnionPayOrderResp) {
            epayHelper.fakeUnionPay(activity, loginResp.orderId);
        } else {
            callback.onFailure();
        }
    }

    private void trackPayStart() {
        trackEvent("epay_pay_start", "pay", null);
        StatsTracker.trackThirdApp(activity, "epay");
    }

    private void trackPayFinish(boolean success, EpayEvent epayEvent) {
        Map<String, String> eventMap = buildEventMap(epayEvent);
        trackEvent("epay_pay_finish", "pay", eventMap);
        if (success) {
            StatsTracker.trackThirdAppSimple(activity, "epay", "success");
        }
        else {
            StatsTracker.trackThirdAppData(activity, "epay", "fail", eventMap);
        }
    }

    private void trackUePayFinish(boolean success, EpayEvent epayEvent) {
        Map<String, String> eventMap = buildEventMap(epayEvent);
        trackEvent("epay_ue_pay_finish", "uePay", eventMap);
        if (success) {
            StatsTracker.trackThirdAppSimple(activity, "epay", "success");
        }
        else {
            StatsTracker.trackThirdAppData(activity, "epay", "fail", eventMap);
        }
    }

    private void initEpaySdk(BaseLoginResp resp) {
        configureOrientation();
        // Credentials depend on the account type. "urs" uses the client login id and token with
        // the Epay client id. Every other value, null included, uses the account id.
        if ("urs".equals(resp.accountType)) {
            EpayHelper.initUser(UserCredentials.initWithToken(resp.clientLoginId, resp.clientLoginToken, resp.epayClientId));
        }
        else {
            EpayHelper.initUser(UserCredentials.initWithAccountId(resp.accountId));
        }

        // The expiry and timestamp are passed as decimal strings, and an empty or null
        // bizParamInfo is sent as an empty string.
        EpayHelper.initPlatform(resp.appPlatformId, Long.toString(resp.platformSignExpireTime), resp.platformSign);
        EpayHelper.initSession(resp.orderPlatformId, Long.toString(resp.clientTimeStamp));
        EpayHelper.initBizParamInfo(TextUtils.isEmpty(resp.bizParamInfo) ? "" : resp.bizParamInfo);
    }

    public void addCard(BaseLoginResp loginResp) {
        initEpaySdk(loginResp);
        final EpayHelper epayHelper = new EpayHelper(new EpayCallBack() {
            @Override
            public void result(EpayEvent epayEvent) {
                Logger2.d("EpayCallBack: " + epayEvent.biztype + " " + epayEvent.isSucc + " " + epayEvent.quickPayId + " " + epayEvent.code + " " + epayEvent.desp + " " + epayEvent.obj + " " + epayEvent.bundle);
                trackEvent("epay_add_card_finish", "addCard", buildEventMap(epayEvent));
                // Card binding succeeds only for biztype 803 with isSucc and a non-empty
                // quickPayId; a success event without a quickPayId reports failure.
                if (epayEvent.biztype == 803
                        && epayEvent.isSucc
                        && !TextUtils.isEmpty(epayEvent.quickPayId)) {
                    callback.onSuccess();
                }
                else {
                    callback.onFailure();
                }
            }
        });

        trackEvent("epay_add_card_start", "addCard", null);
        epayHelper.addCard(activity, true, null);
    }

    private void trackUePayStart() {
        trackEvent("epay_ue_pay_start", "uePay", null);
        StatsTracker.trackThirdApp(activity, "epay");
    }

    /**
     * When extra is given it is changed in place, because biz_type is written into the caller's
     * map. With null, a new map holds only that key.
     */
    private static void trackEvent(String event, String section, Map<String, String> extra) {
        Map<String, String> fields = extra != null ? extra : new HashMap<String, String>();
        fields.put("biz_type", "epay");
        ServiceLocator.getInstance().saveClientLog(event, section, fields);
    }

    public void uePay(NameResp loginResp) {
        configureOrientation();
        EpayCallBack epayCallBack = new EpayCallBack() {
            @Override
            public void result(EpayEvent epayEvent) {
                Logger2.d("EpayCallBack: " + epayEvent.biztype + " " + epayEvent.isSucc + " " + epayEvent.code + " " + epayEvent.desp + " " + epayEvent.obj + " " + epayEvent.bundle);
                trackUePayFinish(epayEvent.isSucc, epayEvent);
                // No biztype check here; isSucc alone decides the result.
                if (epayEvent.isSucc) {
                    callback.onSuccess();
                }
                else {
                    callback.onFailure();
                }
            }
        };

        trackUePayStart();
        EpayHelper.uePay(activity, loginResp.displayName, null, epayCallBack);
    }

    private static Map<String, String> buildEventMap(EpayEvent event) {
        // obj and bundle go through String.valueOf, so null becomes the text "null", while code
        // and desp are stored as they are, null included.
        Map<String, String> map = new HashMap<String, String>();
        map.put("epay_code", event.code);
        map.put("epay_isSucc", String.valueOf(event.isSucc));
        map.put("epay_biztype", String.valueOf(event.biztype));
        map.put("epay_desp", event.desp);
        map.put("epay_obj", String.valueOf(event.obj));
        map.put("epay_bundle", String.valueOf(event.bundle));
        return map;
    }

    public static boolean isEpayChannel(OrderInit.PayChannel payChannel) {
        // disable epay sdk when one_step_pay present
        if (payChannel instanceof OrderInit.MockedEpayChannel) {
            // Only a MockedEpayChannel can qualify. A null key is not equal to one_step_pay, so
            // that case returns true.
            return !"one_step_pay".equals(((OrderInit.MockedEpayChannel)payChannel).subPayMethod.key);
        }

        return false;
    }

    private void configureOrientation(){
        // Every entry point calls this first, directly or through initEpaySdk, so the SDK receives
        // the activity's requested orientation before it starts.
        EpayHelper.configureScreenOrientation(activity.getRequestedOrientation());
    }
}
