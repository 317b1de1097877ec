/*
 * Relaunches the game. It starts the launch activity in a fresh, cleared task, finishes the
 * calling activity, then kills the current process so the game comes back in a new one.
 */
package com.netease.ntunisdk.extend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import org.json.JSONObject;

/** Answers "restartApp": the game starts again in a new process. */
public class RestartApp extends Feature {
    public RestartApp() {
        super("restartApp");
    }

    @Override
    void answer(String methodId, JSONObject request, Context context) throws Exception {
        Intent game = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        context.startActivity(game.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
        // The kill comes last so the launch request has already been handed to the system by
        // startActivity.
        Process.killProcess(Process.myPid());
    }
}
