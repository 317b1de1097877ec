/*
 * Runs a UniSDK channel that has no login and no payment, and hands its real work to a
 * UniCcMomentImpl. init creates that implementation from this object and the context cast to an
 * Activity, then reports success at once. extendFunc, activity results and exit are passed on to
 * the implementation only after it exists. The login getters return null, and login, logout,
 * openManager and upLoadUserInfo do nothing.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.ccmomentsdk.UniCcMomentImpl;

public class SdkCcMoment extends SdkBase {

    private static final String TAG = "SdkCcMoment";
    private static final String CHANNEL = "cc_moment";
    private static final String VER = "2.0.5.1";

    /**
     * Created in init and null before that, so each forwarding method checks it and drops any call
     * made earlier.
     */
    private UniCcMomentImpl uniCcMoment;

    public SdkCcMoment(Context ctx) {
        super(ctx);

        setFeature("INNER_MODE_SECOND_CHANNEL", true); // 渠道
        setFeature("INNER_MODE_NO_PAY", true); // 无支付
    }

    @Override
    public void init(OnFinishInitListener listener) {
        // myCtx must be an Activity, or the cast throws ClassCastException before the listener is
        // told anything.
        uniCcMoment = new UniCcMomentImpl(this, (Activity)myCtx);
        if (listener != null) {
            listener.finishInit(0);
        }
    }

    @Override
    public void extendFunc(String jsonParam) {
        if (uniCcMoment != null) {
            uniCcMoment.extendFunc(jsonParam);
        }
    }

    @Override
    public void extendFunc(String jsonParam, Object... obj) {
        if (uniCcMoment != null) {
            uniCcMoment.extendFunc(jsonParam, obj);
        }
    }

    @Override
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class handles the result first, then the implementation.
        super.sdkOnActivityResult(requestCode, resultCode, data);
        if (uniCcMoment != null) {
            uniCcMoment.sdkOnActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void exit() {
        // The implementation is shut down before the base exit runs, which is the reverse of the
        // order in sdkOnActivityResult.
        if (uniCcMoment != null) {
            uniCcMoment.exit();
        }
        super.exit();
    }

    @Override
    protected String getUniSDKVersion() {
        // Gives the same value as getSDKVersion, as a new string.
        return "" + getSDKVersion();
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {
        //no use
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getLoginSession() {
        return null;
    }

    @Override
    public String getLoginUid() {
        return null;
    }

    @Override
    public String getSDKVersion() {
        return VER;
    }

    @Override
    public void login() {
    }

    @Override
    public void logout() {
    }

    @Override
    public void openManager() {
    }

    @Override
    public void upLoadUserInfo() {
    }

}
