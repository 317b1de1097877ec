/*
 * Wraps UniPaymentSDK so the game can preload or open an H5 cashier page and get back a numeric
 * result code. getInst lazily creates the single instance and, before publishing it, initialises
 * the payment SDK with a tracker that forwards events to the client log. startPreload and
 * startPayment both build H5PayParams through buildH5PayParams, which attaches transaction and
 * version data, the load timeout and the hardware acceleration setting, and then pass a
 * PaymentRequest to UniPaymentSDK.pay. startPayment maps the SDK's success and failure callbacks
 * onto CheckCallback codes or a rollback.
 */
package com.netease.ntunisdk.h5payment.handler;

import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.SdkH5Payment;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.clientlog.ClientLog;
import com.netease.ntunisdk.h5payment.Consts;
import com.netease.ntunisdk.h5payment.Utils;
import com.netease.ntunisdk.paylib.UniPaymentSDK;
import com.netease.ntunisdk.paylib.api.ErrorCode;
import com.netease.ntunisdk.paylib.api.ErrorResult;
import com.netease.ntunisdk.paylib.api.H5PayParams;
import com.netease.ntunisdk.paylib.api.PaymentCallback;
import com.netease.ntunisdk.paylib.api.PaymentCode;
import com.netease.ntunisdk.paylib.api.PaymentConfig;
import com.netease.ntunisdk.paylib.api.PaymentRequest;
import com.netease.ntunisdk.paylib.api.PaymentResult;
import com.netease.ntunisdk.paylib.api.PaymentType;
import com.netease.ntunisdk.paylib.track.PaymentTracker;

public class PayHandler {
    private static final String TAG = "UniSDK NeteaseH5Payment";

    /**
     * The error codes are read once from ErrorCode so the failure callback can compare plain ints.
     */
    private static final int H5_LOAD_FAILED = ErrorCode.H5_LOAD_FAILED.getCode();
    private static final int USER_CANCELED = ErrorCode.USER_CANCELED.getCode();

    /**
     * Fallback used when H5_CASHIER_LOAD_TIMEOUT is unset or outside the 500 to 20000 range that
     * getLoadTimeout accepts.
     */
    private static final int DEFAULT_LOAD_TIMEOUT = 5000;

    // 保证对象是单例的
    private static volatile PayHandler sInst;

    // 外部无法通过new关键字来初始化对象
    private PayHandler() {
        // Rejects a second construction, for example by reflection, once the singleton has been
        // published.
        if (sInst != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    /**
     * 单例双重校验锁模式
     */
    public static PayHandler getInst() {
        if (sInst == null) { // 先判断对象是否已经实例过，没有实例化过才进入加锁代码
            synchronized (PayHandler.class) { // 类对象加锁
                if (sInst == null) { // 再次判断对象是否已经实例过，没有实例化过才进入加锁代码
                    PayHandler inst = new PayHandler();
                    // initPayment runs before sInst is assigned, so a thread reading the volatile
                    // field never sees an instance whose payment SDK is not yet initialised.
                    inst.initPayment();
                    sInst = inst;
                }
            }
        }
        return sInst;
    }

    private void initPayment() {
        UniSdkUtils.d(TAG, "initPayment");
        PaymentConfig config = new PaymentConfig.Builder()
                .tracker(new PaymentTracker() {
                    @Override
                    public void trackEvent(String logs) {
                        // Each tracker event is also written to the client log through
                        // SdkBase.saveClientLog, which needs SdkMgr.getInst() to be an SdkBase.
                        UniSdkUtils.d(TAG, "trackEvent: " + logs);
                        ((SdkBase) SdkMgr.getInst()).saveClientLog(null, logs);
                    }
                })
                .build();
        UniPaymentSDK.getInstance().init(config);
    }

    public void startPreload(Context context, String cashierUrl) {
        if (TextUtils.isEmpty(cashierUrl)) {
            return;
        }
        UniSdkUtils.d(TAG, "startPreload: cashierUrl=" + cashierUrl);
        // Preload passes false for sign pay and null for doLoadFailCb, and buildH5PayParams
        // ignores both when isPreload is true.
        H5PayParams h5PayParams = buildH5PayParams(context, cashierUrl, true, false, null);
        PaymentRequest paymentRequest = new PaymentRequest(PaymentType.H5, h5PayParams);
        // Preload results are only logged, and no caller is notified.
        UniPaymentSDK.getInstance().pay(context, paymentRequest, new PaymentCallback() {
            @Override
            public void onSuccess(PaymentResult paymentResult) {
                UniSdkUtils.d(TAG, "startPayment onSuccess: " + paymentResult);
            }

            @Override
            public void onFailure(ErrorResult errorResult) {
                UniSdkUtils.d(TAG, "startPayment onFailure: " + errorResult);
            }
        });
    }

    public void startPayment(Context context, String cashierUrl, boolean isSignPay, Boolean doLoadFailCb, SdkH5Payment.CheckCallback callback) {
        UniSdkUtils.d(TAG, "startPayment: cashierUrl=" + cashierUrl + ", isH5SignPay=" + isSignPay + ", doLoadFailCb=" + doLoadFailCb);
        if (TextUtils.isEmpty(cashierUrl)) {
            // callback is used here and in both handlers below, so it must not be null; 3 is also
            // the code used for generic failures below.
            callback.onCheckOrderFinish(3, "cashierUrl is empty");
            return;
        }
        H5PayParams h5PayParams = buildH5PayParams(context, cashierUrl, false, isSignPay, doLoadFailCb);
        PaymentRequest paymentRequest = new PaymentRequest(PaymentType.H5, h5PayParams);
        UniPaymentSDK.getInstance().pay(context, paymentRequest, new PaymentCallback() {
            @Override
            public void onSuccess(PaymentResult paymentResult) {
                UniSdkUtils.d(TAG, "startPayment onSuccess: " + paymentResult);
                // A pending success maps to 1 and any other success code maps to 2, each passing
                // on the SDK's message.
                if (paymentResult.getCode() == PaymentCode.PAYMENT_SUCCESS_PENDING.getCode()) {
                    callback.onCheckOrderFinish(1, paymentResult.getMessage());
                } else {
                    callback.onCheckOrderFinish(2, paymentResult.getMessage());
                }
            }

            @Override
            public void onFailure(ErrorResult errorResult) {
                UniSdkUtils.d(TAG, "startPayment onFailure: " + errorResult);
                // A load failure calls onRollback instead of giving a result code, a user cancel
                // maps to 11, and any other error maps to 3.
                if (errorResult.getCode() == H5_LOAD_FAILED) {
                    callback.onRollback();
                } else if (errorResult.getCode() == USER_CANCELED) {
                    callback.onCheckOrderFinish(11, errorResult.getMessage());
                } else {
                    callback.onCheckOrderFinish(3, errorResult.getMessage());
                }
            }
        });
    }

    private static H5PayParams buildH5PayParams(Context context, String cashierUrl, boolean isPreload, boolean isSignPay, Boolean doLoadFailCb) {
        final String uniTransactionId = getUniTransactionId();
        final int loadTimeout = getLoadTimeout();
        UniSdkUtils.d(TAG, "buildH5PayParams: uniTransactionId=" + uniTransactionId + ", loadTimeout=" + loadTimeout);
        H5PayParams.Builder builder = new H5PayParams.Builder(cashierUrl)
                // 设置内部加载超时
                .setLoadTimeout(loadTimeout)
                // 此处的transId非uniTransId，而是基础框架层面的transId
                .addExtraParam("transid", UniSdkUtils.getTransid(context))
                .addExtraParam("base_version", SdkMgr.getBaseVersion())
                .addExtraParam("version", SdkMgr.getInst().getSDKVersion(SdkMgr.getInst().getChannel()))
                .addExtraParam("uni_version", Utils.getUniSDKVersion())
                .addExtraParam("uni_transaction_id", uniTransactionId)
                .addUrlCustomParam("oaid", SdkMgr.getInst().getPropStr("OAID", ""))
                .addUrlCustomParam("device_id", SdkMgr.getInst().getPropStr("DEVICE_ID", ""));
        // 如果是预加载则设置预加载
        if (isPreload) {
            builder.setPreload(true);
        } else {
            // An explicit doLoadFailCb wins; when it is null, sign pay turns the load-failure
            // callback off and normal pay turns it on, so isSignPay=true with null gives false.
            if (doLoadFailCb != null) {
                builder.setDoLoadFailCb(doLoadFailCb);
            } else {
                // doLoadFailCb未设置时根据是否为签约支付决定
                if (isSignPay) {
                    builder.setDoLoadFailCb(false);
                } else {
                    builder.setDoLoadFailCb(true);
                }
            }
        }
        // Applied to preload and payment alike, from DISABLE_HARDWARE_ACCELERATION through Utils.
        builder.setHardwareAccelerationEnabled(Utils.isHardwareAccelerationEnabled());
        return builder.build();
    }

    private static int getLoadTimeout() {
        int loadTimeout = SdkMgr.getInst().getPropInt(Consts.H5_CASHIER_LOAD_TIMEOUT, DEFAULT_LOAD_TIMEOUT);
        // The bounds are inclusive: 500 and 20000 are kept, while 300 or 30000 become 5000.
        if (loadTimeout < 500 || loadTimeout > 20000) {
            loadTimeout = DEFAULT_LOAD_TIMEOUT;
        }
        return loadTimeout;
    }

    /**
     * Returns ClientLog's id only when BASE_VERSION_CODE is at least 188; a missing property reads
     * as 0 and gives an empty string.
     */
    private static String getUniTransactionId() {
        // 1.8.8+基础库提供了接口
        return SdkMgr.getInst().getPropInt("BASE_VERSION_CODE", 0) >= 188 ? ClientLog.getInst().getUniTransactionId() : "";
    }

    private void releasePayment() {
        UniSdkUtils.d(TAG, "releasePayment");
        UniPaymentSDK.getInstance().release();
    }

    protected Object readResolve() {
        return getInst();
    }
}
