/*
 * Routes two method ids to the payment library's H5 flow: a full payment and a preload. extendFunc
 * wraps the caller's callback in a WrapperCallback, and each handler then parses the JSON params
 * into RawPayParams. Invalid params are rejected; otherwise an H5 PaymentRequest goes through the
 * shared UniPaymentSDK instance. init must run first, because it stores the Context passed to
 * every pay call and initialises the library with a default config. Payment results carry a detail
 * JSON back to the caller, while preload results carry only a code and message.
 */
package com.netease.ntunisdk.h5payment.rawpay;

import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.h5payment.Utils;
import com.netease.ntunisdk.paylib.UniPaymentSDK;
import com.netease.ntunisdk.paylib.api.ErrorCode;
import com.netease.ntunisdk.paylib.api.ErrorResult;
import com.netease.ntunisdk.paylib.api.H5PayParams;
import com.netease.ntunisdk.paylib.api.PaymentCallback;
import com.netease.ntunisdk.paylib.api.PaymentConfig;
import com.netease.ntunisdk.paylib.api.PaymentRequest;
import com.netease.ntunisdk.paylib.api.PaymentResult;
import com.netease.ntunisdk.paylib.api.PaymentType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RawPayHandler {
    /**
     * Set only by init and passed to every pay call, so it stays null until init has run.
     */
    private Context mCtx;

    /*
     * supported methodId
     */
    private static final String METHOD_RAW_H5_PAY = "rawH5Pay"; // 原生H5支付，不用预加载
    private static final String METHOD_RAW_H5_PRELOAD = "rawH5Preload"; // 原生H5支付预加载
    /**
     * Read by isSupportMethodId; extendFunc dispatches on the same two ids.
     */
    private static final String[] METHODS = {METHOD_RAW_H5_PAY, METHOD_RAW_H5_PRELOAD};

    /*
     * Variables for single instance
     */
    private volatile static RawPayHandler sInst;

    /**
     * Double-checked locking: the volatile field and the second null check inside the lock make
     * concurrent first calls create only one instance.
     */
    public static RawPayHandler getInst() {
        if (sInst == null) {
            synchronized (RawPayHandler.class) {
                if (sInst == null) {
                    sInst = new RawPayHandler();
                }
            }
        }

        return sInst;
    }

    private RawPayHandler() {
        // Throws if an instance already exists, so a construction after the singleton is set
        // fails.
        if (sInst != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    public void init(Context ctx) {
        initPayment(ctx);
    }

    private void initPayment(Context ctx) {
        logd("initPayment");
        mCtx = ctx;

        // Built from an empty builder, so the library gets its default options.
        PaymentConfig config = new PaymentConfig.Builder().build();
        UniPaymentSDK.getInstance().init(config);
    }

    /**
     * An id matching neither branch does nothing and the callback is never invoked, so callers can
     * test isSupportMethodId first.
     */
    public void extendFunc(String methodId, JSONObject params, RawPayCallback callback) {
        WrapperCallback c = new WrapperCallback(methodId, callback, params);
        if (METHOD_RAW_H5_PAY.equals(methodId)) {
            rawH5Pay(params, c);
        } else if (METHOD_RAW_H5_PRELOAD.equals(methodId)) {
            rawH5Preload(params, c);
        }
    }

    private void rawH5Pay(JSONObject params, final WrapperCallback wrapperCallback) {
        logd("rawH5Pay");
        // false marks a real payment, so buildH5PayParams applies doLoadFailCb and not the preload
        // flag.
        RawPayParams rawParams = new RawPayParams(false, params);
        // Invalid means an empty cashier_url or a load_timeout of zero or less. The caller then
        // gets UNKNOWN_ERROR with an empty JSON, and the library is never called.
        if (!rawParams.isValid()) {
            wrapperCallback.onFinish(ErrorCode.UNKNOWN_ERROR.getCode(), "invalid params");
            return;
        }

        PaymentRequest<H5PayParams> request = new PaymentRequest<>(
                PaymentType.H5,
                rawParams.buildH5PayParams()
        );

        UniPaymentSDK.getInstance().pay(mCtx, request, new PaymentCallback() {
            @Override
            public void onSuccess(PaymentResult result) {
                logd("rawH5Pay onSuccess: " + result);
                // The detail is wrapped so the caller always receives a JSON object. If put
                // throws, the error is logged and the object still goes out without detail.
                JSONObject json = new JSONObject();
                try {
                    json.put("detail", result.getDetail());
                } catch (JSONException e) {
                    UniSdkUtils.e(TAG, LOG_PREFIX + "rawH5Pay" + e.getMessage());
                }
                // Success and failure both end in RawPayCallback.onFinish, so only the code,
                // message and JSON tell them apart.
                wrapperCallback.onSuccess(json, result.getCode(), result.getMessage());
            }

            @Override
            public void onFailure(ErrorResult errorResult) {
                logd("rawH5Pay onFailure: " + errorResult);
                JSONObject json = new JSONObject();
                try {
                    json.put("detail", errorResult.getDetail());
                } catch (JSONException e) {
                    UniSdkUtils.e(TAG, LOG_PREFIX + "rawH5Pay" + e.getMessage());
                }
                wrapperCallback.onFailure(json, errorResult.getCode(), errorResult.getMessage());
            }
        });
    }

    private void rawH5Preload(JSONObject params, final WrapperCallback wrapperCallback) {
        logd("rawH5Preload");
        // true makes buildH5PayParams call setPreload and skip doLoadFailCb.
        RawPayParams rawParams = new RawPayParams(true, params);
        if (!rawParams.isValid()) {
            wrapperCallback.onFinish(ErrorCode.UNKNOWN_ERROR.getCode(), "invalid params");
            return;
        }

        PaymentRequest<H5PayParams> request = new PaymentRequest<>(
                PaymentType.H5,
                rawParams.buildH5PayParams()
        );

        UniPaymentSDK.getInstance().pay(mCtx, request, new PaymentCallback() {
            @Override
            public void onSuccess(PaymentResult result) {
                logd("rawH5Preload onSuccess: " + result);
                // Preload reports only a code and message, delivered with the shared empty JSON.
                wrapperCallback.onFinish(result.getCode(), result.getMessage());
            }

            @Override
            public void onFailure(ErrorResult errorResult) {
                logd("rawH5Preload onFailure: " + errorResult);
                wrapperCallback.onFinish(errorResult.getCode(), errorResult.getMessage());
            }
        });
    }

    /**
     * TextUtils.equals treats two nulls as equal, but METHODS holds no null, so a null id returns
     * false.
     */
    public boolean isSupportMethodId(String methodId) {
        for (String s : METHODS) {
            if (TextUtils.equals(s, methodId)) {
                return true;
            }
        }

        return false;
    }

    private void releasePayment() {
        logd("releasePayment");
        UniPaymentSDK.getInstance().release();
    }

    private static void logd(String msg) {
        UniSdkUtils.d(TAG, LOG_PREFIX + msg);
    }

    protected Object readResolve() {
        return getInst();
    }

    /*
     * constant
     */
    private static final String TAG = "UniSDK NeteaseH5Payment";
    private static final String LOG_PREFIX = "[RawPayHandler] ";

    /**
     * Parsed view of the caller's JSON; a field keeps its default when its key is absent.
     */
    private static class RawPayParams {
        public boolean isPreload = false;
        public String cashierUrl;
        /**
         * The 5000 default survives only when load_timeout is missing. A present but non-numeric
         * value makes optLong return 0, which isValid rejects.
         */
        public long loadTimeout = 5000L;
        public boolean doLoadFailCb = false;
        public Map<String, String> extraParams = new HashMap<>();

        @SuppressWarnings("unchecked")
        public RawPayParams(boolean isPreload, JSONObject params) {
            this.isPreload = isPreload;
            // optString yields an empty string for a missing key, which makes isValid fail.
            cashierUrl = params.optString("cashier_url");
            if (params.has("load_timeout")) {
                loadTimeout = params.optLong("load_timeout");
            }
            doLoadFailCb = params.optBoolean("do_load_fail_cb", false);
            extraParams.clear();
            // A missing or non-object extra_params leaves the map empty.
            JSONObject ep = params.optJSONObject("extra_params");
            if (ep != null) {
                // Each value is read through optString, so numbers and booleans arrive as text,
                // e.g. {"n":5} becomes n -> "5".
                for (Iterator it = ep.keys(); it.hasNext(); ) {
                    String k = (String) it.next();
                    String v = ep.optString(k);
                    extraParams.put(k, v);
                }
            }
        }

        public boolean isValid() {
            // Example: cashier_url "a" with load_timeout -1 gives false, and with the default 5000
            // gives true.
            return !TextUtils.isEmpty(cashierUrl) && loadTimeout > 0;
        }

        public H5PayParams buildH5PayParams() {
            H5PayParams.Builder builder = new H5PayParams.Builder(cashierUrl)
                    .setLoadTimeout(loadTimeout);

            for (Map.Entry<String, String> e : extraParams.entrySet()) {
                builder.addExtraParam(e.getKey(), e.getValue());
            }

            // Preload and doLoadFailCb never combine: a preload never sets the load-fail flag, and
            // a payment never sets preload.
            if (isPreload) {
                builder.setPreload(true);
            } else {
                builder.setDoLoadFailCb(doLoadFailCb);
            }

            // Hardware acceleration comes from Utils at build time, not from the request params.
            builder.setHardwareAccelerationEnabled(Utils.isHardwareAccelerationEnabled());

            return builder.build();
        }
    }
}
