// Stand-in for the UniSDK Douyin cloud-game module (not in this project): the game never runs in a Douyin cloud here.
package com.netease.ntunisdk.netease_douyinlink.ttgame;

public class CloudGame {
    private static final CloudGame INST = new CloudGame();
    private String cloudData = "";

    public static CloudGame getInst() {
        return INST;
    }

    public boolean isRunningCloud() {
        return false;
    }

    public String getCloudRiskInfo() {
        return "";
    }

    public String getDouyinOpenId() {
        return "";
    }

    public int getOsdkPkgType() {
        return 0;
    }

    public synchronized String getCloudDataCache() {
        return cloudData;
    }

    public synchronized void setCloudData(String data) {
        cloudData = data == null ? "" : data;
    }

    public synchronized void clearCloudDataCache() {
        cloudData = "";
    }
}
