// Stand-in for the UniSDK Douyin cloud-game module (not in this project): the game never runs in a Douyin cloud here.
package com.netease.ntunisdk.netease_douyinlink.ttgame;

/** The data-link report of account, role and pay events; nothing is reported outside the cloud. */
public class DataLink {
    private static final DataLink INST = new DataLink();

    public static DataLink getInst() {
        return INST;
    }

    public void onAccountLogin(String gameUserId, int timeSeconds) {
    }

    public void onAccountRegister(String gameUserId) {
    }

    public void onGameActive() {
    }

    public boolean onPay(String gameUserId, String roleId, String orderId, long amount, String productId,
                         String productName, String productDesc) {
        return false;
    }

    public void onRoleLogin(String gameUserId, String roleId, int timeSeconds) {
    }

    public void onRoleRegister(String gameUserId, String roleId) {
    }
}
