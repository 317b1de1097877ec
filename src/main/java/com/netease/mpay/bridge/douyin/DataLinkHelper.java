/*
 * Forwards account, role, activation and payment events to DataLink. Each event passes two gates:
 * DouYinProxy must be enabled, and its name must be in the set given to setEnableReportEvents. The
 * user id comes from DouYinProxy.getGameUserId and the role id from the USERINFO_UID property.
 * updateUserInfo records whether an account is new, and it must run before onAccountLogin for that
 * flag to turn a login report into a registration.
 */
package com.netease.mpay.bridge.douyin;

import android.text.TextUtils;

import com.netease.mpay.widget.SdkBaseUtils;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.netease_douyinlink.ttgame.DataLink;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataLinkHelper {
    /**
     * Keyed by the UIN property; entries are only added or overwritten, never removed, so a flag
     * stays until updateUserInfo changes it.
     */
    private final Map<String, Boolean> accountFlags = new HashMap<>(); // 标记账号是否属于新用户

    private static volatile DataLinkHelper instance;

    private boolean isEnable() {
        return DouYinProxy.getInst().isEnable();
    }

    public static DataLinkHelper getInst() {
        if (instance == null) {
            synchronized (DataLinkHelper.class) {
                if (instance == null)
                    instance = new DataLinkHelper();
            }
        }
        return instance;
    }

    private final Set<String> enabledEvents = new HashSet<>();

    /**
     * Replaces the whole set; lookup is exact and case-sensitive, as in "PAY" or "ROLE_LOGIN". A
     * null list throws after the set has already been cleared.
     */
    public void setEnableReportEvents(List<String> enableReportEvents) {
        enabledEvents.clear();
        enabledEvents.addAll(enableReportEvents);
    }

    private boolean isEventEnabled(String event) {
        if (!isEnable()) {
            return false;
        }
        return enabledEvents.contains(event);
    }

    public void onAccountLogin() {
        String uin = SdkBaseUtils.getProp("UIN", "");
        Boolean isNew = accountFlags.get(uin);
        // An absent or false flag reports a login with a seconds timestamp; a true flag reports a
        // registration and is gated by ACCOUNT_CREATE instead of ACCOUNT_LOGIN.
        if (isNew == null || !isNew) {
            if (!isEventEnabled("ACCOUNT_LOGIN")) {
                return;
            }
            // 需要上报游戏内user_id和时间戳ts(秒)
            DataLink.getInst().onAccountLogin(DouYinProxy.getInst().getGameUserId(), currentTimeSeconds());
        } else {
            // 需要上报游戏内user_id
            if (!isEventEnabled("ACCOUNT_CREATE")) {
                return;
            }
            DataLink.getInst().onAccountRegister(DouYinProxy.getInst().getGameUserId());
        }
    }

    public void onAccountRegister() {
        // 需要上报游戏内user_id
        if (!isEventEnabled("ACCOUNT_CREATE")) {
            return;
        }
        DataLink.getInst().onAccountRegister(DouYinProxy.getInst().getGameUserId());
    }

    public void onGameActive() {
        if (!isEventEnabled("GAME_ACTIVATION")) {
            return;
        }
        DataLink.getInst().onGameActive();
    }

    public void onPay(OrderInfo info) {
        if (!isEventEnabled("PAY")) {
            return;
        }
        if (info == null) {
            return;
        }
        String roleId = SdkBaseUtils.getProp("USERINFO_UID", "");
        // The price is multiplied by 100 and rounded, so 12.5 is reported as 1250; a null order is
        // dropped only after the PAY check passes.
        DataLink.getInst().onPay(DouYinProxy.getInst().getGameUserId(), roleId, info.getSdkOrderId(), Math.round(info.getProductPrice() * 100.0F),
                info.getProductId(), info.getProductName(), info.getOrderDesc());
    }

    public void onRoleLogin() {
        if (!isEventEnabled("ROLE_LOGIN")) {
            return;
        }
        String roleId = SdkBaseUtils.getProp("USERINFO_UID", "");
        // 需要上报游戏内user_id、role_id和时间戳ts(秒)
        DataLink.getInst().onRoleLogin(DouYinProxy.getInst().getGameUserId(), roleId, currentTimeSeconds());
    }

    public void onRoleRegister() {
        if (!isEventEnabled("ROLE_CREATE")) {
            return;
        }
        String roleId = SdkBaseUtils.getProp("USERINFO_UID", "");
        // 需要上报游戏内user_id、role_id
        DataLink.getInst().onRoleRegister(DouYinProxy.getInst().getGameUserId(), roleId);
    }

    public void updateUserInfo(String uin, boolean isNew) {
        if (!isEnable()) {
            return;
        }
        if (TextUtils.isEmpty(uin)) {
            return;
        }
        accountFlags.put(uin, isNew);
    }

    /**
     * Whole seconds since the epoch, truncated by long division before the int cast.
     */
    private int currentTimeSeconds() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    /**
     * Unlike the OrderInfo overload, amount is passed on unchanged and DataLink's result is
     * returned; false also means the PAY event is off.
     */
    public boolean onPay(String orderId, long amount, String roleId, String productId, String productName, String productDesc) {
        if (!isEventEnabled("PAY")) {
            return false;
        }
        return DataLink.getInst().onPay(DouYinProxy.getInst().getGameUserId(), roleId, orderId, amount, productId, productName, productDesc);
    }
}
