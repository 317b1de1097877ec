/*
 * Keyboard check whose response to the keyboard closing is to dismiss the dialog its layout
 * listener watches.
 */
package com.netease.mpay.view.widget;

import com.netease.mpay.Logger2;

class KeyboardGoneCheck extends FEPresentController.KeyboardCheck {

    final LayoutListener layoutListener;

    KeyboardGoneCheck(LayoutListener layoutListener, FloatEditorDialog dialog) {
        super(dialog);
        this.layoutListener = layoutListener;
    }

    @Override
    void onKeyboardGone() {
        Logger2.d("FEPresentController: onSoftInputMethodGone");
        // 键盘已被关闭，随之关闭弹窗
        FEPresentController
                .getInstance()
                .dismiss(layoutListener.dialog);
    }
}
