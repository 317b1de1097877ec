/*
 * Forwards update-step progress to the "channel_unifix" SDK instance as a JSON extendFuncCall, and
 * does nothing unless the static enabled flag is set. The type and step constants are the values
 * callers put in those fields. The static started, lastStep and lastProgressTime fields are shared
 * across all calls and drive the drop rules and the one-second debounce.
 */
package com.netease.ntunisdk.unifix.util;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.json.JSONObject;

public final class StepProgressReporter {
    public static final String TYPE_APK = "apk";
    public static final String TYPE_SO = "so";

    public static final String STEP_DOWNLOAD = "download";
    public static final String STEP_DIFF_MATCH = "diff_match";
    public static final String STEP_APK_MATCH = "apk_match";
    public static final String STEP_APK_PATCH = "apk_patch";
    public static final String STEP_SPLIT_OPTIMIZE = "split_optimize";
    public static final String STEP_PARSE = "parse";
    public static final String STEP_MATCH = "match";
    public static final String STEP_UNZIP = "unzip";
    public static final String STEP_MERGE = "merge";
    public static final String STEP_SUCCESS = "success";
    public static final String STEP_OVER = "over";

    public static final String ENABLE_STEP_PROGRESS_CALLBACK = "enable_step_progress_callback";

    public static boolean enabled;

    private static final String logTag = "StepProgressCallback";

    private static WeakReference<SdkBase> sdkRef;
    public static boolean started;
    private static String lastStep;
    private static long lastProgressTime;

    /**
     * Same as reportStepProgress with the debounce switched on.
     */
    public static void reportStep(String type, String step, float progress, String error) {
        reportStepProgress(type, step, progress, error, true);
    }

    public static void reportStepProgress(String type, String step, float progress, String error, boolean addDebounce) {
        try {
            if (!enabled) return;

            if(Logger2.DEBUG_ENABLED) {
                Logger2.logInfo(logTag, "type: "+type+" ,step: "+step+" ,progress: "+progress+" ,error: "+error);
            }

            // An "over" step with a null type is dropped if nothing was reported before it; once
            // any report passes this point, started stays true.
            if(type==null && STEP_OVER.equals(step) && !started) return;
            started = true;

            // Skip intermediate progress for the same step reported within one second
            if(addDebounce && (error==null && progress>0 && progress<100 && step.equals(lastStep) && Math.abs(System.currentTimeMillis()-lastProgressTime)<=1000)) {
                // E.g. "download" at 30 is sent, at 40 half a second later it is dropped, at 50
                // after 1.2 s it is sent; errors and progress at 0 or 100 are never debounced.
                return;
            }

            // The SDK instance is looked up lazily and again whenever the weak reference has been
            // cleared; a missing "channel_unifix" entry leaves sdk null and the report is dropped.
            if(sdkRef==null || sdkRef.get()==null) {
                sdkRef = new WeakReference<>(((SdkBase) SdkMgr.getInst()).getSdkInstMap().get("channel_unifix"));
            }
            SdkBase sdk = sdkRef.get();

            if(sdk==null) return;

            // Locale.US keeps a dot as the decimal separator on every device; 12.5 becomes
            // "12.50".
            String progressStr = String.format(Locale.US, "%.2f", progress);
            if(Logger2.DEBUG_ENABLED) {
                Logger2.logDebug(logTag, "callback type: "+type+" ,step: "+step+" ,progress: "+progressStr+" ,error: "+error);
            }

            // Only intermediate values update the debounce state, so a 0 or 100 report does not
            // restart the one-second window.
            if(progress>0 && progress<100) {
                lastStep = step;
                lastProgressTime = System.currentTimeMillis();
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("channel", "channel_unifix");
            jsonObject.put("methodId", "unifixStepProgress");
            jsonObject.put("type", type);
            jsonObject.put("step", step);
            jsonObject.put("progress", progressStr);
            // org.json removes a key when put is given null, so a null error or type is left out
            // of the payload.
            jsonObject.put("error", error);
            sdk.extendFuncCall(jsonObject.toString());
        } catch (Throwable e) {
            if(Logger2.DEBUG_ENABLED) {
                e.printStackTrace();
            }
        }
    }
}
