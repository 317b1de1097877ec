/*
 * Starts an activity of the given class, putting the extras on its intent when there are any.
 */
package com.netease.epay.sdk.base.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class JumpUtil {
    public static void go2Activity(Context context, Class<?> activity, Bundle extras) {
        Intent intent = new Intent(context, activity);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }
}
