/*
 * Makes string lookups check the dynamic text cache first. The lookup uses the resource's entry
 * name, so a downloaded text replaces the packaged string of that name. Otherwise the normal
 * resource lookup answers.
 */
package com.netease.ntunisdk.ngplugin.dynamic;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/** Resources whose strings the dynamic texts (TextCache) override, by name, while dynamic texts are on. */
public class TextResources extends Resources {
    /**
     * Volatile, so turning dynamic texts on or off takes effect on other threads' next lookup.
     */
    private volatile boolean enableDynamicText;

    public TextResources(AssetManager assets, DisplayMetrics metrics, Configuration config, Resources origin,
                         boolean enableDynamicText) {
        super(assets, metrics, config);
        this.enableDynamicText = enableDynamicText;
    }

    public void setEnableDynamicText(boolean enable) {
        enableDynamicText = enable;
    }

    @Override
    public CharSequence getText(int id) throws NotFoundException {
        String text = dynamicText(id);
        // Without a dynamic text, the packaged one answers, and it throws NotFoundException as
        // usual for an unknown id.
        return text != null ? text : super.getText(id);
    }

    @Override
    public String getString(int id) throws NotFoundException {
        String text = dynamicText(id);
        return text != null ? text : super.getString(id);
    }

    @Override
    public String getString(int id, Object... formatArgs) throws NotFoundException {
        String text = dynamicText(id);
        // The override is formatted with the configuration's first locale, as a packaged format
        // string would be.
        return text != null ? String.format(getConfiguration().getLocales().get(0), text, formatArgs)
                : super.getString(id, formatArgs);
    }

    private String dynamicText(int id) {
        // While off, every lookup goes to the packaged resources.
        if (!enableDynamicText) {
            return null;
        }
        try {
            // Matching is by entry name only. For example, R.string.title and a server text named
            // "title" meet whatever package the id is from.
            return TextCache.getInstance().get(getResourceEntryName(id));
        } catch (NotFoundException e) {
            return null;
        }
    }
}
