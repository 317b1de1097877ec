package com.netease.epay.sdk.base.util;

import android.util.Log;

import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;

/**
 * Reports the SDK's errors under their code ("EP...") to the data collection, and logs them.
 */
public class ExceptionUtil {
    public static void handleException(Throwable e, String code) {
        Log.w("epay", code, e);
        uploadSentry(code, Log.getStackTraceString(e));
    }

    public static void uploadSentry(String code, String desc) {
        PacManHelper.eat(new SWBuilder().action(code).errorDes(desc).build());
    }
}
