/*
 * Click listener base that plays sound 1 through the plugin manager whenever onCustomClick runs,
 * then passes the view to the subclass's onClicked.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.view.View;

import com.netease.ntunisdk.aas.AntiAddictionPlugin;
import com.netease.ntunisdk.core.others.CustomClickListener;

/**
 * 带点击音效的点击事件
 */
public abstract class SoundClickListener extends CustomClickListener {

    @Override
    protected void onCustomClick(View v) {
        AntiAddictionPlugin.getPluginManager().playSound(1);
        onClicked(v);
    }

    abstract void onClicked(View v);
}
