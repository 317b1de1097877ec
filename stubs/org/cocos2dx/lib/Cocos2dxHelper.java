/*
 * Stand-in for the Cocos2d-x engine's helper: the static entry points that the Java side calls into the engine.
 * A script callback, which the engine hands to the Lua runtime, goes to the listener set in place of Lua.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {
    public interface ScriptListener {
        void onScriptCallback(String functionName, String value);
    }

    private static Cocos2dxActivity sActivity;
    private static ScriptListener sScriptListener;

    static void init(Cocos2dxActivity activity) {
        sActivity = activity;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static void runOnGLThread(Runnable runnable) {
        sActivity.runOnGLThread(runnable);
    }

    public static void setScriptListener(ScriptListener listener) {
        sScriptListener = listener;
    }

    public static void nativeScriptCallback(String functionName, String value) {
        ScriptListener listener = sScriptListener;
        if (listener != null) {
            listener.onScriptCallback(functionName, value);
        }
    }
}
