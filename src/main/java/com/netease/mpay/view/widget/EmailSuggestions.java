/*
 * Helpers for an email field. One is a screen-shape check. The other is a text watcher that
 * rebuilds the auto-complete list on every edit, using known addresses and the typed name joined
 * to a list of domains.
 */
package com.netease.mpay.view.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.netease.mpay.widget.Base64Util;
import com.netease.mpay.widget.ViewUtils;

import java.util.HashSet;
import java.util.Set;

public abstract class EmailSuggestions {

    private static final String[] DEFAULT_DOMAINS = new String[] {"163.com", "qq.com", "126.com", "yeah.net", "sina.com"};

    /**
     * True when the display is taller than it is wide or its size class is above small. Only a
     * landscape screen of small or undefined size class gives false.
     */
    public static boolean isWideScreen(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenLayout = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return dm.widthPixels < dm.heightPixels || screenLayout > Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    public static TextWatcher addEmailSuggestions(final Context context, final AutoCompleteTextView autoCompleteTextView, final int resource, final Integer textViewResourceId, final String[] objects, final String[] domains) {
        // A null domain list falls back to the built-in five.
        final String[] domainList = domains == null ? DEFAULT_DOMAINS : domains;
        ViewUtils.addAsciiOnlyFilter(autoCompleteTextView);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String curText = s.toString();
                // A fresh adapter is made on every change, so suggestions from earlier text never
                // carry over.
                ArrayAdapter<String> adapter = null;
                if (textViewResourceId == null) {
                    adapter = new ArrayAdapter<>(context, resource);
                } else {
                    adapter = new ArrayAdapter<>(context, resource, textViewResourceId);
                }

                Set<String> existences = new HashSet<>();
                // Holds the normalized forms of known entries that matched, so a generated address
                // equal to one of them is not listed twice.
                Set<String> existingNames = new HashSet<>();
                if (objects != null) {
                    for (String candidate : objects) {
                        if (Base64Util.normalize(candidate).startsWith(Base64Util.normalize(curText))) {
                            adapter.add(candidate);
                            existences.add(candidate);
                            existingNames.add(Base64Util.normalize(candidate));
                        }
                    }
                }
                String[] parts = curText.split("@");
                String namePart = "";
                if (parts.length >= 1) {
                    namePart = parts[0];
                }

                if (!namePart.equals("")) {
                    for (String domainSuffix : domainList) {
                        String curSuggestion = namePart + "@" + domainSuffix;
                        if (!existingNames.contains(Base64Util.normalize(curSuggestion)) &&
                                Base64Util.normalize(curSuggestion).startsWith(Base64Util.normalize(curText))) {
                            adapter.add(curSuggestion);
                        }
                    }
                }

                autoCompleteTextView.setAdapter(adapter);

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        // Returned so the caller can remove the watcher later.
        autoCompleteTextView.addTextChangedListener(watcher);
        return watcher;
    }
}
