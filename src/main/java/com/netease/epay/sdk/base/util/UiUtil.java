/*
 * Looks up a view by id under a root view.
 */
package com.netease.epay.sdk.base.util;

import android.view.View;

public class UiUtil {
    public static View findById(View root, int id) {
        return root.findViewById(id);
    }
}
