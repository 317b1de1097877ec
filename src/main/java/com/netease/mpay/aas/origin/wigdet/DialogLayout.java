package com.netease.mpay.aas.origin.wigdet;

/**
 * The theme, layout and view ids of a tip dialog.
 */
public interface DialogLayout {
    int getThemeId();

    int getLayoutId();

    int getTitleViewId();

    int getMessageViewId();

    int getPositiveButtonId();

    int getNegativeButtonId();

    int getButtonDividerId();
}
