/*
 * Gives a concrete SdkBase whose overrides all do nothing: init never calls its listener, the
 * login, logout, order, upload and manager actions are empty, and the uid, session and channel
 * getters return null.
 */
package com.netease.ntunisdk.h5payment;

import android.content.Context;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;

public class StubSdkBase extends SdkBase {
    public StubSdkBase(Context context) {
        super(context);
    }

    /**
     * The listener is never invoked, so a caller waiting on it for init completion is not
     * notified.
     */
    @Override
    public void init(OnFinishInitListener listener) {

    }

    @Override
    public String getLoginUid() {
        return null;
    }

    @Override
    public String getLoginSession() {
        return null;
    }

    @Override
    public String getChannel() {
        return null;
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {

    }

    @Override
    public void login() {

    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public void openManager() {

    }

    @Override
    public void logout() {

    }
}
