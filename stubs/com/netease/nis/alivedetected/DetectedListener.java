// Stand-in for the YiDun liveness SDK (not served; its detector is a native library): no camera
// frames are checked here, so a started check reports an error at once.
package com.netease.nis.alivedetected;

public interface DetectedListener {
    void onReady(boolean ready);

    void onCheck();

    void onActionCommands(ActionType[] actionCommands);

    void onStateTipChanged(ActionType actionType, String tips);

    void onPassed(boolean passed, String token);

    void onError(int code, String msg, String context);

    void onOverTime();
}
