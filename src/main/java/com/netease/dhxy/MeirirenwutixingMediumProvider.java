package com.netease.dhxy;

import org.belnofen.widget.provider.WidgetMediumProvider;

/**
 * Medium widget with the layout asset meirirenwutixing_medium.json; a vision widget that the game adds with a view of its own
 * (WidgetApi.addWidget2Desktop with a vision type) shows that view instead.
 */
public class MeirirenwutixingMediumProvider extends WidgetMediumProvider {
    @Override
    public String getAppId() {
        return "meirirenwutixing_medium";
    }

    @Override
    public int getDefaultLayout() {
        return org.belnofen.widget.R.layout.widget_medium_snapshot;
    }
}
