/*
 * Opens password-free Epay payment from a scheme string. The scheme is parsed into login info, and
 * a method of "urs" first fetches a URS device id, stores it in that info and only then pays. Any
 * other method pays at once without a device id.
 */
package com.netease.mpay.pay.onesteppay;

import android.app.Activity;

import com.netease.mpay.Logger2;
import com.netease.mpay.ServiceLocator;
import com.netease.mpay.UrsDeviceIdCallback;
import com.netease.mpay.pay.EpayPayHandler;
import com.netease.mpay.server.response.LoginInfoResp;

/**
 * 网易支付一键支付处理
 */
public class EpayOneStepPayHandler {
    private final Activity activity;
    private final String gameId;
    private final String ursAppId;

    public EpayOneStepPayHandler(Activity activity, String gameId, String ursAppId) {
        this.activity = activity;
        this.gameId = gameId;
        this.ursAppId = ursAppId;
    }

    public void payWithScheme(String scheme, final EpayPayHandler.Listener listener) {

        final LoginInfoResp info = LoginInfoResp.parse(scheme);
        if (info == null) {
            // An unparseable scheme returns without calling the listener, so the caller gets no
            // success or failure.
            return;
        }

        if (!"urs".equals(info.payMethod)) {
            // 非urs方式无需设备ID，直接发起支付
            new EpayPayHandler(activity, listener).openPasswdFreePay(info);
            return;
        }

        ServiceLocator.getInstance()
                .fetchUrsDeviceId(activity, gameId, ursAppId, new UrsDeviceIdCallback() {
                    @Override
                    public void onSuccess(String appId, String dId) {
                        // Mutates the parsed info so openPasswdFreePay sends the fetched device
                        // id.
                        info.ursDeviceId = dId;
                        new EpayPayHandler(activity, listener).openPasswdFreePay(info);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        Logger2.d("EpayOneStepPayHandler: getUrsDeviceId onFailure: " + code + " " + message);
                        // A failed device id fetch ends the flow here; payment is not attempted.
                        listener.onFailure();
                    }
                });

    }
}
