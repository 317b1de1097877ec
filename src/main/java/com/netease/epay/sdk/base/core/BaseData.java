/*
 * All state here is static and shared across the SDK. Values that belong to one flow live in the
 * Bus that getBus returns, while the statics hold values for the whole session. Lookups such as
 * getCurrentAccountId prefer the flow's value over the static one.
 */
package com.netease.epay.sdk.base.core;

import android.text.TextUtils;

import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.model.IdentityInfo;
import com.netease.epay.sdk.base.model.QueryIdentityInfo;
import com.netease.epay.sdk.controller.ControllerRouter;

import java.util.Map;

/**
 * The SDK's shared state: the host app, the current user's identity, the server's config and the flow's bus.
 */
public class BaseData {
    public static String appId;
    public static String appChannel;
    public static String appNameFromSelf;
    public static String appVersionFromSelf;
    public static String accountId;
    public static String traceId;
    public static String uuid_HABO;
    public static String subBizType;
    public static String userName;
    public static String payAdditionalInfo;
    public static boolean invokeByH5;
    public static DemoteCfgData sCfgData;
    public static IdentityInfo identityInfo;
    public static QueryIdentityInfo queryIdentityInfo;
    public static Map<String, Object> eventTrackingMap;

    /**
     * Handing out this shared empty Bus spares callers of getBus a null check. Its fields are
     * null, so getCrosId outside a flow gives null.
     */
    private static final Bus EMPTY_BUS = new Bus();

    /** The bus of the flow on top, or an empty one outside a flow. */
    public static Bus getBus() {
        Bus bus = ControllerRouter.getTopBus();
        return bus == null ? EMPTY_BUS : bus;
    }

    public static String getCrosId() {
        return getBus().crosId;
    }

    public static String getCurrentAccountId() {
        // The top flow's credentials win when they carry a non-empty account id. Otherwise the
        // static accountId is returned, which may itself be null.
        Bus bus = getBus();
        if (bus.userCredentials != null && !TextUtils.isEmpty(bus.userCredentials.accountId)) {
            return bus.userCredentials.accountId;
        }
        return accountId;
    }

    public static boolean isRealName() {
        // False while no identity has been loaded.
        return identityInfo != null && identityInfo.identified;
    }

    public static void setUserName(String name) {
        userName = name;
    }
}
