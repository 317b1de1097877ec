/*
 * Configures a medium widget provider through three overrides returning an app id, a snapshot
 * layout resource and a JSON file name.
 */
package com.netease.dhxy;

import org.belnofen.widget.provider.WidgetMediumProvider;

public class WidgetProvider3299894552 extends WidgetMediumProvider {
    @Override
    public String getAppId() {
        return "";
    }

    @Override
    public int getDefaultLayout() {
        return R.layout.widget_snapshot_3299894552;
    }

    @Override
    public String getFigmaFilePath() {
        return "3299894552.json";
    }
}
