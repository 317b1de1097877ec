/*
 * Gives game scripts static entry points for desktop widgets, passing each call to WidgetApi with
 * the current Cocos2dx activity as context. Six fixed provider classes are allowed or banned
 * together, and can be added to the desktop by category name. Vision widgets are configured once,
 * and their click handling goes to OnVisionWidgetClick. A last-clicked URL is kept in a static
 * field for scripts to read back.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.util.Log;

import com.netease.dhxy.DuiyuanlixiantixingMediumProvider;
import com.netease.dhxy.MeirirenwutixingMediumProvider;
import com.netease.dhxy.OnVisionWidgetClick;
import com.netease.dhxy.WidgetProvider3052784943;
import com.netease.dhxy.WidgetProvider3069082202;
import com.netease.dhxy.WidgetProvider3069082205;
import com.netease.dhxy.WidgetProvider3299894552;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.belnofen.widget.api.WidgetApi;

public class UxWidgetHelper {
    private static final String TAG = "UxWidgetHelper";

    /**
     * Starts empty and changes only through setLastClickUrl; the value lasts for the life of the
     * process.
     */
    private static String sLastClickUrl = "";

    public static Activity getContext() {
        return Cocos2dxHelper.getActivity();
    }

    /**
     * Logs through Log.e with the throwable and also prints the stack trace to standard error.
     */
    protected static void LogE(String msg, Exception e) {
        Log.e(TAG, msg, e);
        e.printStackTrace();
    }
    
    public static void initWidgetExtension(final String params) {
    }

    public static void initVisionWidget(String params) {
        // Configuration is applied before the click callback is registered, both against the same
        // current activity.
        WidgetApi.setConfig(getContext(), params);
        // 将所有可视化组件的点击事件跳转都给接管
        WidgetApi.setOnWidgetClickCallback(getContext(), OnVisionWidgetClick.class);
    }

    public static void setLastClickUrl(String url) {
        sLastClickUrl = url;
    }

    public static String getLastClickUrl() {
        return sLastClickUrl;
    }

    /**
     * Both branches list the same six providers, so a new provider must be added to both branches
     * and to addWidgetExtension2Desktop.
     */
    public static void enableWidgetExtension(final boolean enable) {
        if (enable) {
            WidgetApi.allowWidget(getContext(), DuiyuanlixiantixingMediumProvider.class);
            WidgetApi.allowWidget(getContext(), MeirirenwutixingMediumProvider.class);

            WidgetApi.allowWidget(getContext(), WidgetProvider3052784943.class);
            WidgetApi.allowWidget(getContext(), WidgetProvider3069082202.class);
            WidgetApi.allowWidget(getContext(), WidgetProvider3069082205.class);
            WidgetApi.allowWidget(getContext(), WidgetProvider3299894552.class);

        } else {
            WidgetApi.banWidget(getContext(), DuiyuanlixiantixingMediumProvider.class);
            WidgetApi.banWidget(getContext(), MeirirenwutixingMediumProvider.class);

            WidgetApi.banWidget(getContext(), WidgetProvider3052784943.class);
            WidgetApi.banWidget(getContext(), WidgetProvider3069082202.class);
            WidgetApi.banWidget(getContext(), WidgetProvider3069082205.class);
            WidgetApi.banWidget(getContext(), WidgetProvider3299894552.class);
        }
    }

    public static void refreshWidgetExtension() {
        // Asks WidgetApi to refresh every widget, whatever its allow or ban state.
        WidgetApi.updateAllWidget(getContext());
    }

    public static void resetWidgetExtension() {
    }

    /**
     * Each category name maps to exactly one provider class; an unknown name does nothing, and a
     * null name throws on equals.
     */
    public static void addWidgetExtension2Desktop(final String categoryName) {
        if (categoryName.equals("duiyuanlixiantixing_medium")) {
            WidgetApi.addWidget2Desktop(getContext(), DuiyuanlixiantixingMediumProvider.class);
        } else if (categoryName.equals("meirirenwutixing_medium")) {
            WidgetApi.addWidget2Desktop(getContext(), MeirirenwutixingMediumProvider.class);
        } else if (categoryName.equals("shejiaoxiaoxitixing_medium")) {
            WidgetApi.addWidget2Desktop(getContext(), WidgetProvider3052784943.class);
        } else if (categoryName.equals("xianshirenwutixing_medium")) {
            WidgetApi.addWidget2Desktop(getContext(), WidgetProvider3069082202.class);
        } else if (categoryName.equals("duobaogetixing_medium")) {
            WidgetApi.addWidget2Desktop(getContext(), WidgetProvider3069082205.class);
        } else if (categoryName.equals("yijiantianjia_medium")) {
            WidgetApi.addWidget2Desktop(getContext(), WidgetProvider3299894552.class);
        }
    }

    public static void addVisionWidget2Desktop(final String visionType, final String definedParams) {
        // Type and parameters pass through unchanged; unlike the category method, no name is
        // checked here.
        WidgetApi.addWidget2Desktop(getContext(), visionType, definedParams);
    }
}
