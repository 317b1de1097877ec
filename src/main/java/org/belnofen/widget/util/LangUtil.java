package org.belnofen.widget.util;

import android.content.Context;

public class LangUtil {
    /** The device language's code, e.g. "zh" or "en": the key of a layout asset's entry. */
    public static String getLang(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }
}
