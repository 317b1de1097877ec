package com.netease.mpay.view.widget;

/** Told when a password field is switched between shown (plain) and masked. */
public interface PassPlainStateChangeListener {
    void onPassPlainStateChanged(boolean passPlain);
}
