package com.netease.ntunisdk.unifix.Share;

/**
 * The codes of the update states the game receives as "unifix_state_callback". Every run opens with UPDATE_STARTED
 * and closes with UPDATE_FINISHED; a custom update that cannot run gets CUSTOM_UPDATE_ERROR, its message ending in
 * ";" and the run's tag.
 */
public final class ShareCallbackCode {
    public static final int UPDATE_STARTED = 0;
    public static final int UPDATE_QUERY_FINISHED = 1;
    public static final int UPDATING_APK = 2;
    public static final int UPDATING_SO = 3;
    public static final int UPDATE_SUCCESS_APK = 4;
    public static final int UPDATE_SUCCESS_SO = 5;
    public static final int UPDATE_FINISHED = 6;
    public static final int CUSTOM_UPDATE_ERROR = -1;

    private ShareCallbackCode() {
    }
}
