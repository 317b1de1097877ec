package com.netease.ntunisdk.aas;

/**
 * The game's realname screen. showRealName returns true when the screen was opened.
 */
public interface RealNameDialog {
    boolean showRealName(boolean forceShow, boolean force, String msg);
}
