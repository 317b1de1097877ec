package com.netease.ntunisdk.aas;

import com.netease.ntunisdk.aas.wigdet.AasLog;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * Holds the dialogs asked for while the launch activity is paused, each number once, and shows
 * them when it resumes: 1000 no time left, 1001 force quit, 1002 realname, 1003 friendly tip.
 */
class PendingActionCache {
    private boolean paused;
    private final LinkedHashSet<Integer> pendingDialogs = new LinkedHashSet<>();
    private boolean realnameForced;
    private String realnameMessage;

    /**
     * True when the dialog must not be shown now: it is held until onResume.
     */
    synchronized boolean blockDialog(int dialogId) {
        if (!paused) {
            return false;
        }
        AasLog.debug("hold dialog " + dialogId + " until resume");
        pendingDialogs.add(dialogId);
        return true;
    }

    /**
     * Like blockDialog; the latest realname request is the one kept.
     */
    synchronized boolean blockRealname(int dialogId, boolean forced, String message) {
        if (!blockDialog(dialogId)) {
            return false;
        }
        realnameForced = forced;
        realnameMessage = message;
        return true;
    }

    synchronized void onPause() {
        paused = true;
    }

    void onResume() {
        ArrayList<Integer> held;
        synchronized (this) {
            paused = false;
            held = new ArrayList<>(pendingDialogs);
            pendingDialogs.clear();
        }
        AntiAddiction aas = AntiAddiction.getInstance();
        for (int dialogId : held) {
            switch (dialogId) {
                case 1000:
                    aas.showNoTimeLeftDialogInner();
                    break;
                case 1001:
                    aas.showForceQuitDialog();
                    break;
                case 1002:
                    aas.onRealName(realnameForced, realnameMessage, false);
                    break;
                case 1003:
                    aas.showFriendlyTipDialog();
                    break;
            }
        }
    }

    synchronized void clearPending() {
        pendingDialogs.clear();
    }

    synchronized void clearRealname() {
        pendingDialogs.remove(1002);
    }
}
