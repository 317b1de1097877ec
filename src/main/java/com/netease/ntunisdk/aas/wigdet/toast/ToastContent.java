package com.netease.ntunisdk.aas.wigdet.toast;

import android.view.View;

/**
 * Supplies one queued toast. A null or throwing getView ends the current show cycle.
 */
public interface ToastContent {
    int getXOffset();

    int getYOffset();

    View getView();
}
