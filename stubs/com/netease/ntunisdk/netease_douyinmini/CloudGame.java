// Stand-in for the UniSDK Douyin mini-game module (not in this project): the game never runs as a Douyin mini game here.
package com.netease.ntunisdk.netease_douyinmini;

public class CloudGame {
    private static final CloudGame INST = new CloudGame();
    private boolean hasPhoneAuth;

    public static CloudGame getInst() {
        return INST;
    }

    public boolean isRunningCloud() {
        return false;
    }

    public synchronized boolean isHasPhoneAuth() {
        return hasPhoneAuth;
    }

    public synchronized void setHasPhoneAuth(boolean hasPhoneAuth) {
        this.hasPhoneAuth = hasPhoneAuth;
    }
}
