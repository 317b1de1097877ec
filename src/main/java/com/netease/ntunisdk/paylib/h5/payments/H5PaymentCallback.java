package com.netease.ntunisdk.paylib.h5.payments;

import com.netease.ntunisdk.paylib.h5.UniH5PayActivity;
import com.netease.ntunisdk.paylib.log.LogHelper;

import org.json.JSONObject;

/**
 * Unified tool class for handling JS callbacks after payment results
 */
public class H5PaymentCallback {
    private static final String TAG = "H5PaymentCallback";

    /**
     * Notify payment environment check results
     * @param activity Current Activity
     * @param callbackId Callback ID
     * @param methodKey Payment method key
     * @param isInstalled Whether installed
     */
    public static void notifyPaymentEnvironmentCheck(UniH5PayActivity activity, String callbackId,
                                                     String methodKey, boolean isInstalled) {
        try {
            JSONObject callbackData = new JSONObject();
            // 0 when installed, 1 otherwise
            callbackData.put("result", !isInstalled ? 1 : 0);
            callbackData.put("methodKey", methodKey);

            LogHelper.d(TAG, "Callback to frontend: " + callbackData);
            if (activity.getH5PayWebView() != null) {
                activity.getH5PayWebView().callbackToWeb(callbackId, callbackData.toString());
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "Failed to create callback JSON", e);
        }
    }

    /**
     * Notify payment result
     * @param activity Current Activity
     * @param callbackId Callback ID
     * @param methodKey Payment method key
     * @param resultCode Result code
     * @param rawResult Original result data
     */
    public static void notifyPaymentResult(UniH5PayActivity activity, String callbackId,
                                           String methodKey, int resultCode, String rawResult) {
        try {
            JSONObject callbackData = new JSONObject();
            // 0 means success and any other value means failure. Both processors in this package
            // send only 0 or 1.
            callbackData.put("result", resultCode);
            // rawResult is added as a string, so a JSON result reaches the page as text inside the
            // outer object, not as a nested object.
            callbackData.put("rawResult", rawResult);
            callbackData.put("methodKey", methodKey);

            LogHelper.d(TAG, "Callback to frontend: " + callbackData);
            if (activity.getH5PayWebView() != null) {
                activity.getH5PayWebView().callbackToWeb(callbackId, callbackData.toString());
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "Failed to create callback JSON", e);
        }
    }

    /**
     * Notify closeNativePay callback
     * @param activity Current Activity
     * @param callbackId Callback ID
     * @param resultCode Result code
     * @param transParams Transparent parameters (optional)
     */
    public static void notifyCloseNativePay(UniH5PayActivity activity, String callbackId,
                                            int resultCode, String transParams) {
        try {
            JSONObject callbackData = new JSONObject();
            callbackData.put("result", resultCode);
            // The key is left out completely when transParams is null or empty, instead of being
            // sent blank.
            if (transParams != null && !transParams.isEmpty()) {
                callbackData.put("transParams", transParams);
            }

            LogHelper.d(TAG, "Close native pay callback to frontend: " + callbackData);
            if (activity.getH5PayWebView() != null) {
                activity.getH5PayWebView().callbackToWeb(callbackId, callbackData.toString());
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "Failed to create closeNativePay callback JSON", e);
        }
    }

    /**
     * Notify supportedPayMethods callback
     * @param activity Current Activity
     * @param callbackId Callback ID
     * @param result Supported payment methods list
     */
    public static void notifySupportedPayMethods(UniH5PayActivity activity, String callbackId,
                                                 String result) {
        try {
            JSONObject callbackData = new JSONObject();
            // The result is added as given, so the page receives a string, not a JSON array.
            callbackData.put("result", result);

            LogHelper.d(TAG, "Supported pay methods callback to frontend: " + callbackData);
            if (activity.getH5PayWebView() != null) {
                activity.getH5PayWebView().callbackToWeb(callbackId, callbackData.toString());
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "Failed to create supportedPayMethods callback JSON", e);
        }
    }

    /**
     * Notify isAppInstalled callback
     * @param activity Current Activity
     * @param callbackId Callback ID
     * @param result App installation status
     */
    public static void notifyIsAppInstalled(UniH5PayActivity activity, String callbackId,
                                           String result) {
        try {
            JSONObject callbackData = new JSONObject();
            callbackData.put("result", result);

            LogHelper.d(TAG, "App installed status callback to frontend: " + callbackData);
            if (activity.getH5PayWebView() != null) {
                activity.getH5PayWebView().callbackToWeb(callbackId, callbackData.toString());
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "Failed to create isAppInstalled callback JSON", e);
        }
    }
}
