// Stand-in for the UniSDK Douyin cloud-game module (not in this project): the game never runs in a Douyin cloud here.
package com.netease.ntunisdk.netease_douyinlink.ttgame;

public class Doulink {
    private static final Doulink INST = new Doulink();

    public interface DoulinkAuthCallback {
        void onSuccess(String result);

        void onFailure(int code, String message);
    }

    public static Doulink getInst() {
        return INST;
    }

    /** No Douyin link SDK here: the authorisation fails at once. */
    public void execute(String params, DoulinkAuthCallback callback) {
        callback.onFailure(-1, "Doulink not available");
    }
}
