// Stand-in for the YiDun liveness SDK (not served; its detector is a native library): no camera
// frames are checked here, so a started check reports an error at once.
package com.netease.nis.alivedetected;

public enum ActionType {
    ACTION_STRAIGHT_AHEAD,
    ACTION_TURN_HEAD_TO_LEFT,
    ACTION_TURN_HEAD_TO_RIGHT,
    ACTION_OPEN_MOUTH,
    ACTION_BLINK_EYES,
    ACTION_PASSED,
    ACTION_ERROR
}
