/*
 * Base span for clickable links in text, drawn in a fixed red without the default underline;
 * subclasses supply onClick.
 */
package com.netease.glfacedetect.activity;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

abstract class LinkSpan extends ClickableSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(Color.parseColor("#E04040"));
        ds.setUnderlineText(false);    //去掉下划线
    }
}
