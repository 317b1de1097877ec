package org.belnofen.widget.api;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * The game's control of its home-screen widgets. What the game sets is kept in the preferences "widget_sdk", so that
 * widgets built while the game is not running see it.
 */
public class WidgetApi {
    /** The extra of the click callback's intent: the tapped element's url. */
    public static final String EXTRA_URL = "widget_url";
    private static final String TAG = "[widget_sdk]";
    private static final String PREFS = "widget_sdk";
    private static final String KEY_CONFIG = "config";
    private static final String KEY_CLICK = "click";
    private static final String KEY_VIEW = "view_";

    /** The vision widgets' config: JSON, each vision type with its "provider" (class name) and "view". */
    public static void setConfig(Context context, String config) {
        prefs(context).edit().putString(KEY_CONFIG, config).apply();
    }

    /** The activity that a tap on a widget element opens, with the element's url in {@link #EXTRA_URL}. */
    public static void setOnWidgetClickCallback(Context context, Class<?> callback) {
        prefs(context).edit().putString(KEY_CLICK, callback.getName()).apply();
    }

    public static Class<?> getOnWidgetClickCallback(Context context) {
        try {
            String name = prefs(context).getString(KEY_CLICK, null);
            return name == null ? null : Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static void allowWidget(Context context, Class<?> provider) {
        setEnabled(context, provider, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    /** The provider's component is disabled: the launcher no longer offers it and its widgets are removed. */
    public static void banWidget(Context context, Class<?> provider) {
        setEnabled(context, provider, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    /** Sends each of the app's widget providers that has widgets an update of them. */
    public static void updateAllWidget(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(update, 0)) {
            ComponentName provider = new ComponentName(context, info.activityInfo.name);
            int[] ids = manager.getAppWidgetIds(provider);
            if (ids != null && ids.length > 0) {
                context.sendBroadcast(new Intent(update).setComponent(provider)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
            }
        }
    }

    /** Asks the launcher to pin a widget of the provider to the home screen. */
    public static void addWidget2Desktop(Context context, Class<?> provider) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (!manager.isRequestPinAppWidgetSupported()) {
            Log.i(TAG, "launcher does not pin widgets");
            return;
        }
        manager.requestPinAppWidget(new ComponentName(context, provider), null, null);
    }

    /**
     * Pins a widget of the vision type's provider, which then shows the type's view with each "{key}" in it replaced
     * by the value of key in definedParams (a JSON object).
     */
    public static void addWidget2Desktop(Context context, String visionType, String definedParams) {
        JSONObject type = JSON.parseObject(prefs(context).getString(KEY_CONFIG, "{}")).getJSONObject(visionType);
        if (type == null || type.getJSONObject("view") == null) {
            Log.i(TAG, "unknown vision type: " + visionType);
            return;
        }
        String view = type.getJSONObject("view").toJSONString();
        JSONObject params = definedParams == null || definedParams.isEmpty() ? new JSONObject() : JSON.parseObject(definedParams);
        for (String key : params.keySet()) {
            String value = JSON.toJSONString(String.valueOf(params.get(key)));
            view = view.replace("{" + key + "}", value.substring(1, value.length() - 1));
        }
        try {
            Class<?> provider = Class.forName(type.getString("provider"));
            prefs(context).edit().putString(KEY_VIEW + provider.getName(), view).apply();
            addWidget2Desktop(context, provider);
        } catch (ClassNotFoundException e) {
            Log.i(TAG, "unknown provider: " + type.getString("provider"));
        }
    }

    /** The view defined for the provider className, or null. */
    public static JSONObject getDefinedView(Context context, String className) {
        String view = prefs(context).getString(KEY_VIEW + className, null);
        return view == null ? null : JSON.parseObject(view);
    }

    private static void setEnabled(Context context, Class<?> provider, int state) {
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, provider), state,
                PackageManager.DONT_KILL_APP);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
