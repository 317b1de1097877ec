/*
 * Configures a medium widget provider through three overrides returning a fixed app id, a snapshot
 * layout resource and a JSON file name.
 */
package com.netease.dhxy;

import org.belnofen.widget.provider.WidgetMediumProvider;

public class WidgetProvider3069082202 extends WidgetMediumProvider {
    @Override
    public String getAppId() {
        return "3069082202";
    }

    @Override
    public int getDefaultLayout() {
        return R.layout.widget_snapshot_3069082202;
    }

    @Override
    public String getFigmaFilePath() {
        return "3069082202.json";
    }
}
