package com.netease.dhxy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.belnofen.widget.api.WidgetApi;
import org.cocos2dx.lua.UxWidgetHelper;

/** Takes a tap on a widget: keeps its url for the game (UxWidgetHelper.getLastClickUrl) and opens the game. */
public class OnVisionWidgetClick extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(WidgetApi.EXTRA_URL);
        if (url != null) {
            UxWidgetHelper.setLastClickUrl(url);
        }
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));
        }
        finish();
    }
}
