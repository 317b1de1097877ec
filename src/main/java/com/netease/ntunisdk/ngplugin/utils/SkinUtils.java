/*
 * Applies a plug-in's skin and dynamic texts to views. An inflater gets a Factory2 for the plug-in
 * key, and per-view helpers recolour text, restore selection handles from the theme and swap
 * string-resource texts for TextCache entries. The skin Resources come from the plug-in's
 * PluginManager and only count while it applies the skin. Fonts load from assets and come back as
 * null when the asset is missing. The force-shutdown flag lives in its own shared preferences
 * file, so it is kept across launches.
 */
package com.netease.ntunisdk.ngplugin.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.ntunisdk.ngplugin.PluginManager;
import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.common.PluginLogger;
import com.netease.ntunisdk.ngplugin.core.PluginLanguage;
import com.netease.ntunisdk.ngplugin.dynamic.TextCache;

/** Helpers of the skins. */
public class SkinUtils {
    /**
     * One preferences file shared by the read and the save below, so both see the same flag.
     */
    private static final String PREFS = "ngplugin_skin";
    /**
     * Attribute lookups need the android namespace to find android:text and android:hint rather
     * than custom attributes of the same name.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final String FONT = "fonts/font.ttf";

    /** Views the inflater creates get the plug-in's skin and dynamic texts. */
    public static void hookLayoutInflater(LayoutInflater inflater, String pluginKey) {
        // An inflater accepts only one factory. When one is already set, the skin factory is not
        // installed and the existing one stays.
        try {
            inflater.setFactory2(new com.netease.ntunisdk.ngplugin.skin.SkinFactory2(pluginKey));
        } catch (IllegalStateException e) {
            PluginLogger.d("SkinUtils", "the inflater has a factory already");
        }
    }

    /** The skin resources of the handler's plug-in, null while it applies none. */
    public static Resources getSkinResources(PluginHandler handler) {
        if (handler == null) {
            // No handler is treated like a plug-in with no skin applied.
            return null;
        }
        PluginManager manager = PluginManager.getInstance(handler.getPluginKey());
        // Loaded skin resources are still hidden while getApplySkin is false, so callers fall back
        // to the app's own resources.
        return manager.getApplySkin() ? manager.getSkinResources() : null;
    }

    /** Skins are switched off for good (PluginManager.FORCE_SWITCH_SKIN). */
    public static boolean getForceShutdownSkin(Context context) {
        // Reads false when the flag has never been saved.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(PluginManager.FORCE_SWITCH_SKIN, false);
    }

    public static void saveForceShutdownSkin(Context context, boolean shutdown) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after in this process sees the new value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(PluginManager.FORCE_SWITCH_SKIN, shutdown).apply();
    }

    /** The skin's font (fonts/font.ttf in its assets), null when it has none. */
    public static Typeface getTypeface(String pluginKey, Context context) {
        Resources skin = PluginManager.getInstance(pluginKey).getSkinResources();
        // The font is read from the skin package's own assets, not the app's.
        return skin == null ? null : font(skin.getAssets(), FONT);
    }

    /** The app's font for the language (fonts/{language}/font.ttf in its assets), null when it has none. */
    public static Typeface getTypeface(AssetManager assets, String pluginKey, PluginLanguage language) {
        // The language picks the folder: a getLanguage() of "en" looks for fonts/en/font.ttf.
        return language == null ? null : font(assets, "fonts/" + language.getLanguage() + "/font.ttf");
    }

    private static Typeface font(AssetManager assets, String path) {
        try {
            // Opening the asset first makes a missing font take the catch below and give null,
            // instead of reaching createFromAsset.
            assets.open(path).close();
            return Typeface.createFromAsset(assets, path);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * These setters leave any view that is not a TextView untouched.
     */
    public static void setTextColor(View view, ColorStateList colors) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(colors);
        }
    }

    public static void setTextColor(View view, int color) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        }
    }

    public static void setLinkTextColor(View view, ColorStateList colors) {
        if (view instanceof TextView) {
            ((TextView) view).setLinkTextColor(colors);
        }
    }

    public static void setLinkTextColor(View view, int color) {
        if (view instanceof TextView) {
            ((TextView) view).setLinkTextColor(color);
        }
    }

    /**
     * A skin has no text selection handles of its own: an edit field takes them from its theme again, so that
     * selecting text does not look them up in the skin.
     */
    public static void fixTextSelectHandleBug(View view, String pluginKey) {
        // The EditText handle setters exist from API 29 on, so older devices and other views
        // return unchanged.
        if (!(view instanceof EditText) || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        // Handles are resolved through the view context's theme, so the lookup bypasses the skin
        // resources. Indices 0 to 2 follow this array's order.
        TypedArray handles = view.getContext().getTheme().obtainStyledAttributes(new int[]{
                android.R.attr.textSelectHandle, android.R.attr.textSelectHandleLeft, android.R.attr.textSelectHandleRight});
        try {
            EditText edit = (EditText) view;
            // A handle the theme leaves undefined keeps the field's current one.
            if (handles.getDrawable(0) != null) {
                edit.setTextSelectHandle(handles.getDrawable(0));
            }
            if (handles.getDrawable(1) != null) {
                edit.setTextSelectHandleLeft(handles.getDrawable(1));
            }
            if (handles.getDrawable(2) != null) {
                edit.setTextSelectHandleRight(handles.getDrawable(2));
            }
        } finally {
            // Recycling in finally returns the TypedArray even when a setter throws.
            handles.recycle();
        }
    }

    /** A text view's text and hint from string resources take the dynamic texts of those names. */
    public static void dynamicText(View view, AttributeSet attrs, String pluginKey) {
        // Nothing changes without attributes or while the plug-in's dynamic-text switch is off.
        if (!(view instanceof TextView) || attrs == null || !PluginManager.getInstance(pluginKey).getDynamicTextSwitch()) {
            return;
        }
        TextView text = (TextView) view;
        // getAttributeResourceValue gives 0 when the attribute is absent or literal text. For
        // android:text="@string/ok" it gives the id of ok, looked up below by the entry name "ok".
        String dynamic = dynamic(view, attrs.getAttributeResourceValue(ANDROID_NS, "text", 0));
        if (dynamic != null) {
            text.setText(dynamic);
        }
        // The hint is handled separately, so a view can have only its text, only its hint, or both
        // replaced.
        dynamic = dynamic(view, attrs.getAttributeResourceValue(ANDROID_NS, "hint", 0));
        if (dynamic != null) {
            text.setHint(dynamic);
        }
    }

    private static String dynamic(View view, int id) {
        try {
            // TextCache is keyed by the resource entry name, not the numeric id. An id missing
            // from the view's resources throws NotFoundException, and the inflated text then
            // stays.
            return id == 0 ? null : TextCache.getInstance().get(view.getResources().getResourceEntryName(id));
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
