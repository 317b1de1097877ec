/*
 * Connects a hot-fix engine, the shared UniFixBase instance, to the host SDK's channel framework.
 * init configures the engine and registers listeners for patch events, version changes and
 * update-finish results, and each of these is reported back to the host as a JSON message through
 * extendFuncCall. Update-finish results are held in callbackCacheResultList until the host sends
 * an "sdkInitFinish" message through extendFunc; that message sets canCallback and flushes the
 * list. Other extendFunc messages for this channel are JSON commands (reset, props, version info,
 * updates, cleanup), and most of them reply by echoing the request with results added. The context
 * is cast to Activity throughout, so it must be an Activity.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.unifix.ControlLocalState;
import com.netease.ntunisdk.unifix.Share.ShareCallbackCode;
import com.netease.ntunisdk.unifix.UniFixBase;
import com.netease.ntunisdk.unifix.listener.UFPatchEventListener;
import com.netease.ntunisdk.unifix.listener.UFVersionChangeListener;
import com.netease.ntunisdk.unifix.thread.BackgroundTask;
import com.netease.ntunisdk.unifix.thread.TaskExecutor;
import com.netease.ntunisdk.unifix.util.CleanupDataRunnable;
import com.netease.ntunisdk.unifix.util.Logger2;
import com.netease.ntunisdk.unifix.util.SoFixUtils;
import com.netease.ntunisdk.unifix.util.StepProgressReporter;
import com.netease.ntunisdk.unifix.util.UiKitCallbackDispatcher;
import com.netease.ntunisdk.unifix.util.VerInfoStore;
import com.netease.ntunisdk.unifix.util.VersionController;
import com.netease.ntunisdk.unifix_hotfix_library.util.FileProcessingUtils;
import com.netease.ntunisdk.unifix_hotfix_library.util.LaunchCrashInfoUtil;
import com.netease.ntunisdk.unifix_hotfix_library.util.ShareReflectUtil;
import com.netease.ntunisdk.unifix_hotfix_library.util.SoFixBaseUtils;
import com.netease.ntunisdk.unifix_hotfix_library.util.UnityTools;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.netease.ntunisdk.unifix_hotfix_library.util.StringMapUtil;
import com.netease.ntunisdk.unifix.util.UniFixUtils;

public class SdkUniFix extends SdkBase {

    private static final String TAG = "SdkUniFix";

    /**
     * Masking with 0xffff keeps the code in 0..65535 even when Math.abs overflows on
     * Integer.MIN_VALUE, so it fits the 16-bit range Android allows for request codes.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = Math.abs(TAG.hashCode()) & 0xffff;
    private static final int REQUEST_CODE = REQUEST_CODE_ASK_PERMISSIONS + 1;

    private static final String CHANNEL = "channel_unifix";
    private static final String VERSION = "1.5.4";
    private static final String UNI_VERSION = "1.5.4";

    private static final String FEATURE_HAS_CHANNEL_UNIFIX = "FEATURE_HAS_CHANNEL_UNIFIX";

    private static final String UNIFIX_KEY = "unifix_key";
    private static final String UNIFIX_VAL = "unifix_val";

    private static final String METHOD_UNIFIX_SDK_INIT_FINISHED = "sdkInitFinish";

    private static final String METHOD_UNIFIX_CHECK_UPDATE = "unifixCheckUpdate";
    private static final String METHOD_UNIFIX_CUSTOM_UPDATE = "unifixCustomUpdate";

    /**
     * Prop key for the update mode: 1 means custom update (the host triggers checks through
     * extendFunc) and 0 means the engine's default update.
     */
    private static final String IS_UNIFIX_CUSTOM_UPDATE = "IS_UNIFIX_CUSTOM_UPDATE";

    private static final String METHOD_UNIFIX_GET_PROP = "unifixGetProp";
    private static final String METHOD_UNIFIX_SET_PROP = "unifixSetProp";
    private static final String METHOD_UNIFIX_VERSION_INFO = "unifixVersionInfo";
    private static final String METHOD_UNIFIX_LAUNCH_CRASH_INFO = "unifixLaunchCrashInfo";
    private static final String METHOD_UNIFIX_SHOW_UIKIT_TIP_DIALOG = "showTipDialog4UniFix";
    private static final String METHOD_UNIFIX_SHOW_UIKIT_PROGRESS_DIALOG = "showProgressDialog4UniFix";
    private static final String METHOD_UNIFIX_DISMISS_UIKIT_PROGRESS_DIALOG = "dismissProgressDialog4UniFix";

    private static final String METHOD_UNIFIX_RESET = "unifixReset";
    private static final String METHOD_UNIFIX_RESET_FOR_TEST = "unifixReset4Test";

    private static final String METHOD_SET_LCR_CUSTOM_CONFIG = "setLaunchCrashRollbackConfig";

    private static final String METHOD_CLEANUP_DATA = "cleanupData";
    private static final String META_DATA_FUNC_NAME = "android.app.func_name";
    private static final String META_DATA_LIB_NAME = "android.app.lib_name";
    /**
     * Bound in init as the "unifix_lut" crash-report condition next to the SDK version.
     */
    private static final String LAST_UPDATE_TIME = "20251201";

    /**
     * Prop key under which init stores the engine's version-change code before the engine is
     * initialised.
     */
    private static final String UNIFIX_VERSION_CHANGE = "UNIFIX_VERSION_CHANGE";

    /**
     * Set only in init, so it stays null if init never ran or failed before the assignment.
     * Commands and lifecycle hooks that need it check for null.
     */
    private UniFixBase uniFixBase = null;

    // 是否可以进行回调
    private volatile boolean canCallback;
    // 未进行回调的状态code集合
    private final List<PendingCallback> callbackCacheResultList = new LinkedList<>();
    /**
     * One deferred update-finish result (code, error message, tag), replayed in arrival order once
     * callbacks are allowed.
     */
    static final class PendingCallback {
        int code;
        String errMsg;
        String tag;

        public PendingCallback(int code, String errMsg, String tag) {
            this.code = code;
            this.errMsg = errMsg;
            this.tag = tag;
        }
    }

    /**
     * Called only from runnables posted to the UI thread, as is updateCallbackCache, so the
     * unsynchronised list is touched on a single thread.
     */
    private void addCode(int code, String errMsg, String tag) {
        callbackCacheResultList.add(new PendingCallback(code, errMsg, tag));
    }

    /**
     * Maps the engine's patch outcomes onto one JSON report, using the result flag to tell failure
     * from success.
     */
    private final UFPatchEventListener eventListener = new UFPatchEventListener() {
        @Override
        public final void patchFail(String info) {
            callPatchEvent(info, false);
        }

        @Override
        public final void patchSuccess(String info) {
            callPatchEvent(info, true);
        }
    };
    /**
     * info must be the text of a JSON object. Channel, methodId "unifixPatchEvent" and the result
     * are added to it before it is sent. Text that does not parse is logged and the event is
     * dropped.
     */
    private void callPatchEvent(String info, boolean isSuc) {
        UniSdkUtils.i(TAG, "info = " + info + " , isSuc = " + isSuc);
        JSONObject extInfo;
        try {
            extInfo = new JSONObject(info);
            extInfo.putOpt("channel", CHANNEL);
            extInfo.putOpt("methodId", "unifixPatchEvent");
            extInfo.putOpt("result", isSuc);
            extendFuncCall(extInfo.toString());
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, "etFuncCall JSONException : " + e.getMessage());
        }
    }

    /**
     * Reports the change code together with the previous and current version codes as a
     * "unifixVersionChangeEvent" message.
     */
    private final UFVersionChangeListener versionChangeListener = new UFVersionChangeListener() {
        @Override
        public final void result(int changeCode, int lastTimeVerCode, int presentVerCode) {
            JSONObject extInfo;
            try {
                extInfo = new JSONObject();
                extInfo.putOpt("channel", CHANNEL);
                extInfo.putOpt("methodId", "unifixVersionChangeEvent");
                extInfo.putOpt("changeCode", changeCode);
                extInfo.putOpt("lastTimeVerCode", lastTimeVerCode);
                extInfo.putOpt("presentVerCode", presentVerCode);
                UniSdkUtils.i(TAG, "unifixVersionChangeEvent json = " + extInfo.toString());
                extendFuncCall(extInfo.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The feature flags mark this channel as one without payment and as a secondary channel, and
     * advertise the hot-fix channel to the host.
     */
    public SdkUniFix(Context mContext) {
        super(mContext);
        setFeature("INNER_MODE_NO_PAY", true);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature(FEATURE_HAS_CHANNEL_UNIFIX, true);
    }

    @Override
    protected void doSepcialConfigVal(JSONObject data) {
        super.doSepcialConfigVal(data);
        // Copies the custom-update flag from the config data into props, where init and the update
        // commands read it.
        doConfigVal(data, IS_UNIFIX_CUSTOM_UPDATE);
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getSDKVersion() {
        return VERSION;
    }

    @Override
    protected String getUniSDKVersion() {
        return UNI_VERSION;
    }

    private boolean initLogUtil=false;

    @Override
    public void sdkOnWindowFocusChanged(boolean b) {
        // Debug logging is enabled on the first focus change only.
        if(!initLogUtil) {
            initLogUtil=true;
            Logger2.setDebugEnabled(Logger2.DEBUG_ENABLED);
        }
        Logger2.logInfo(TAG, "sdkOnWindowFocusChanged -> nativeLibraryDirChangedFlag: "
                + nativeLibraryDirChangedFlag + " ,b: " + b);
        // The flag starts true and handleUnityRelative clears it, so the work runs once, on the
        // first gain of window focus.
        if (nativeLibraryDirChangedFlag && b) {
            // unity项目需要的处理
            handleUnityRelative();
        }
    }
    // 标记nativeLibraryDir是否发生变化
    public boolean nativeLibraryDirChangedFlag = true;

    private void handleUnityRelative() {
        Logger2.logInfo(TAG, "handleUnityRelative");
        // 标记nativeLibraryDir是否发生变化
        nativeLibraryDirChangedFlag = false;
        try {
            if (null != myCtx) {
                // Loaded by name through the app's class loader without running static
                // initialisers, so the static fields are read with whatever values were already
                // set.
                Class<?> soUpdateFlag_clazz = Class.forName(
                        "com.netease.ntunisdk.unifix_hotfix_library.util.SoUpdateFlag", false, myCtx.getClassLoader());
                Field newSoPath_field = ShareReflectUtil.findField(soUpdateFlag_clazz, "newSoPath");
                Field unityProjectRunningVer_field = ShareReflectUtil.findField(soUpdateFlag_clazz, "unityProjectRunningVer");
                String soPath_obj = (String) newSoPath_field.get(null);
                String unityProjectRunningVer_obj = (String) unityProjectRunningVer_field.get(null);
                Logger2.logInfo(TAG, "handleUnityRelative -> soPathDir: " + soPath_obj
                        + " ; unityProjectRunningVer: " + unityProjectRunningVer_obj);
                // When a patched native library directory was recorded, the application info is
                // pointed at it so later native loads use the patched libraries.
                if (null != soPath_obj) {
                    myCtx.getApplicationContext().getApplicationInfo().nativeLibraryDir = soPath_obj;
                }
                // Fallback when no running version was recorded: the stored running version is
                // used only if it is non-zero and differs from the installed version code. For
                // example, a stored 120 with installed 121 gives "120", while a stored 121 with
                // installed 121 gives nothing.
                if (null == unityProjectRunningVer_obj) {
                    int recordRunningVer = UnityTools.getRunningVersion(myCtx);
                    if (recordRunningVer != UniFixUtils.getAppVersionCode(myCtx) && 0 != recordRunningVer) {
                        unityProjectRunningVer_obj = String.valueOf(recordRunningVer);
                    }
                }
                // Merges the running version into the existing info file, starting from an empty
                // object when the file is missing, so the file's other keys are kept.
                if (null != unityProjectRunningVer_obj) {
                    File file = UnityTools.getUnityInfoFile(myCtx);
                    String dataStr = FileProcessingUtils.readFileToString(file);
                    JSONObject dataJson;
                    if (null != dataStr) {
                        dataJson = new JSONObject(dataStr);
                    } else {
                        dataJson = new JSONObject();
                    }
                    dataJson.put("unifix_unity_project_running_version", unityProjectRunningVer_obj);
                    FileProcessingUtils.writeJson(file, dataJson);
                }
            }
        } catch (Exception e) {
            Logger2.logError(TAG, "handleUnityRelative -> e: " + e.getMessage());
        }
    }

    @Override
    public void sdkOnStart() {
        UniSdkUtils.i(TAG, "sdkOnStart...");
        super.sdkOnStart();
    }

    @Override
    public void sdkOnResume() {
        UniSdkUtils.i(TAG, "sdkOnResume...");
        if (null != myCtx && null != uniFixBase) {
            // Forwards resume to the engine. Before init, or if init failed, only a log line is
            // written.
            uniFixBase.unifixOnResume((Activity) myCtx);
        } else {
            UniSdkUtils.i(TAG, "context instent is null");
        }
    }

    @Override
    public void sdkOnCreate(Bundle savedInstanceState) {
        UniSdkUtils.i(TAG, "sdkOnCreate...");
    }

    @Override
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        UniSdkUtils.i(TAG, "sdkOnActivityResult...");
        super.sdkOnActivityResult(requestCode, resultCode, data);
        if (null != myCtx && null != uniFixBase) {
            // Runs after the base class has handled the result, and only once the engine exists.
            uniFixBase.unifixOnActivityResult((Activity) myCtx, requestCode, resultCode, data);
        } else {
            UniSdkUtils.i(TAG, "context instent is null");
        }
    }

    @Override
    public void sdkOnStop() {
        UniSdkUtils.i(TAG, "sdkOnStop...");
    }

    @Override
    public void sdkOnPause() {
        UniSdkUtils.i(TAG, "sdkOnPause...");
        super.sdkOnPause();
    }

    @Override
    public void sdkOnNewIntent(Intent intent) {
        UniSdkUtils.i(TAG, "sdkOnNewIntent...");
        super.sdkOnNewIntent(intent);
    }

    @Override
    public void sdkOnRestart() {
        UniSdkUtils.i(TAG, "sdkOnRestart...");
        super.sdkOnRestart();
    }

    @Override
    public void exit() {
        if (null != uniFixBase) {
            // The engine is shut down before the base exit runs.
            uniFixBase.quit();
        }
        super.exit();
    }

    @Override
    public void init(OnFinishInitListener listener) {
        try {
            UniSdkUtils.i(TAG, "init...");
            // The prop is set first so the host can detect the channel even if the rest of init
            // fails.
            setPropInt(FEATURE_HAS_CHANNEL_UNIFIX, 1);

            try {
                // 设置版本号
                NTCrashHunterKit.sharedKit().safelyBindCondition("unifix_v", getSDKVersion());
                // 增加 lut 标记
                NTCrashHunterKit.sharedKit().safelyBindCondition("unifix_lut", LAST_UPDATE_TIME);
            } catch (Throwable tr) {
                // Catches Throwable so a missing or failing crash kit cannot stop init.
                tr.printStackTrace();
            }

            int logLevel = getPropInt("DEBUG_MODE", 0);
            // Only DEBUG_MODE exactly 1 turns on engine debug. The default 0 and any other value
            // leave it off.
            boolean isdebug = (1 == logLevel);

            String gameId4DownloadFix = getDlPjId();
            // The shared cache is created lazily, and the project id is stored in it before the
            // engine starts.
            if (StringMapUtil.cache == null) {
                StringMapUtil.cache = new HashMap<>();
            }
            StringMapUtil.cache.put("projectid", gameId4DownloadFix);
            uniFixBase = UniFixBase.getInstance();
            uniFixBase.setSdkInst(this);
            uniFixBase.setIsDebug(isdebug);
            // The change code is read before init and stored as a prop so the host can read it
            // synchronously.
            int changeCode = uniFixBase.getVersionChangeCode((Activity) myCtx);
            setPropInt(UNIFIX_VERSION_CHANGE, changeCode);
            UniSdkUtils.i(TAG, "change code : " + changeCode);
            // The second argument is true in default-update mode (the custom flag is 0). The
            // lambda receives each update-finish result and may run off the UI thread, so the
            // delivery below is posted to the UI thread.
            uniFixBase.init((Activity) myCtx, getPropInt(IS_UNIFIX_CUSTOM_UPDATE, 0) == 0, eventListener,
                versionChangeListener, (code, errMsg) -> {
                try {
                    // Reports a final "over" step to the progress reporter.
                    if (code == ShareCallbackCode.UPDATE_FINISHED) {
                        StepProgressReporter.reportStep(null, "over", 0.0f, null);
                    }
                    Logger2.logDebug(TAG, "uniFixUpdateFinishListener callback;  code: " +
                        code + " errMsg: " + errMsg);
                    String tag = null;
                    // Custom-update errors carry their tag after the last ';'. For example,
                    // "timeout;tag_1" gives tag "tag_1" and errMsg "timeout". For other codes the
                    // engine's current state tag is used.
                    if (code == ShareCallbackCode.CUSTOM_UPDATE_ERROR && !TextUtils.isEmpty(errMsg)) {
                        // errMsg 末尾以 ";" 分隔携带 tag
                        int lastSplitIndex = errMsg.lastIndexOf(";");
                        tag = errMsg.substring(lastSplitIndex + 1);
                        errMsg = errMsg.substring(0, lastSplitIndex);
                    } else {
                        tag = uniFixBase.getUniFixUpdateStateTag();
                    }
                    if (code == ShareCallbackCode.UPDATE_FINISHED) {
                        // The tag is cleared after it has been read, so a finished update does not
                        // pass its tag to the next one.
                        uniFixBase.setUniFixUpdateStateTag(null);
                    }
                    if (null != myCtx) {
                        // The values are copied into effectively final locals because the lambda
                        // captures them and errMsg may have been reassigned above.
                        String finalErrMsg = errMsg;
                        String finalTag = tag;
                        ((Activity) myCtx).runOnUiThread(() -> {
                        // Results are delivered now if the host has already sent "sdkInitFinish";
                        // otherwise they are queued in order for the flush in extendFunc.
                        if (canCallback) {
                            updateFinishCallback(code, finalErrMsg, finalTag);
                        } else {
                            addCode(code, finalErrMsg, finalTag);
                        }});
                    } else {
                        Logger2.logError(TAG, "activity has been destroyed");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            });
        } catch (Exception initE) {
            initE.printStackTrace();
        }
        // Called with 0 even when init threw, because it sits outside the outer try, so the host's
        // init always completes.
        if (null != listener) {
            listener.finishInit(0);
        }
    }

    /**
     * Every update-finish result reaches the host as a "unifix_state_callback" message carrying
     * code, tag and errMsg.
     */
    private void updateFinishCallback(int code, String errMsg, String tag) {
        Logger2.logDebug(TAG, "updateFinishCallback");
        JSONObject finishDataObj = new JSONObject();
        try {
            finishDataObj.put("channel", CHANNEL);
            finishDataObj.put("methodId", "unifix_state_callback");
            finishDataObj.put("code", code);
            finishDataObj.put("tag", tag);
            finishDataObj.put("errMsg", errMsg);
            extendFuncCall(finishDataObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replays queued results in the order they arrived, then empties the queue so none is sent
     * twice.
     */
    private void updateCallbackCache(){
        for (PendingCallback result : callbackCacheResultList) {
            updateFinishCallback(result.code,result.errMsg,result.tag);
        }
        callbackCacheResultList.clear();
    }

    /**
     * The project id comes from the JF_GAMEID prop, and the value "demo" is mapped to "g0".
     */
    private String getDlPjId() {
        String pj = getPropStr("JF_GAMEID");
        if (TextUtils.equals("demo", pj)) {
            pj = "g0";
        }
        return pj;
    }

    @Override
    public void login() {
    }

    @Override
    public void logout() {
    }

    @Override
    public void upLoadUserInfo() {
    }

    @Override
    public void openManager() {
    }

    @Override
    public String getLoginUid() {
        return null;
    }

    @Override
    public String getLoginSession() {
        return null;
    }

    @Override
    public void checkOrder(OrderInfo order) {
    }

    @Override
    public void extendFunc(String parameter) {
        UniSdkUtils.i(TAG, "extendFunc json : " + parameter);
        try {
            JSONObject json_param = new JSONObject(parameter);
            // SDK初始化完成后允许回调，并发送缓存的状态回调
            if (METHOD_UNIFIX_SDK_INIT_FINISHED.equals(
                    json_param.optString("methodId"))) {
                if (null != myCtx) {
                    ((Activity)myCtx).runOnUiThread(() -> {
                        canCallback = true;
                        if (callbackCacheResultList.size() > 0) {
                            updateCallbackCache(); }});
                } else {
                    Logger2.logError(TAG, "activity has been destroyed");
                }
            }
            // All commands below are handled only for messages addressed to this channel.
            if (!CHANNEL.equals(json_param.optString("channel"))) {
                return;
            }
            String methodId = json_param.optString("methodId");
            // Cleared only by the custom-update case, which falls through into the check case.
            boolean isCheck = true;
            switch (methodId) {
                case METHOD_UNIFIX_RESET:
                    // The reset does file work, so it runs as a background task. Its boolean
                    // result is echoed in the request JSON under "result", and an error echoes
                    // false.
                    TaskExecutor.getInstance().execute(new BackgroundTask() {
                        @Override
                        public Object doInBackground() {
                            Context context = myCtx;
                            Logger2.logInfo("ControlLocalState", "reset ->");
                            // The local state reset runs first and unconditionally, so it happens
                            // even when the native library part fails.
                            boolean resetResult = ControlLocalState.reset(context);
                            Logger2.logInfo("ControlLocalState", "resetSo ->");
                            // 存在so版本信息时，标记so修复版本需要回退
                            boolean resetSoResult;
                            // Without a native library config file there is nothing to roll back,
                            // so that part counts as done. Otherwise all of these must hold: a
                            // version code is recorded, it is stored as the ignored version, and
                            // the go-back flag is written. Evaluation stops at the first failure.
                            if (!SoFixBaseUtils.getSoConfigFile(context).exists()) {
                                resetSoResult = true;
                            } else {
                                Object soVersionCode = SoFixUtils.getSoConfigInfoByKey(context, "so_version_code");
                                resetSoResult = soVersionCode != null
                                        && VerInfoStore.setSoIgnoreVersion(context, (Integer) soVersionCode)
                                        && SoFixBaseUtils.putSoConfigInfo(context, "so_fix_version_need_go_back", Integer.valueOf(1));
                            }
                            return resetSoResult && resetResult;
                        }

                        @Override
                        public void onSuccess(Object result) {
                            try {
                                json_param.put("result", (Boolean) result);
                                extendFuncCall(json_param.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Exception exception) {
                            try {
                                json_param.put("result", false);
                                extendFuncCall(json_param.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                case METHOD_UNIFIX_RESET_FOR_TEST: {
                    // Only sets the engine's reset flag and echoes whether the write succeeded.
                    boolean result = VersionController.setReset(myCtx, true);
                    json_param.put("result", result);
                    extendFuncCall(json_param.toString());
                }
                break;
                case METHOD_SET_LCR_CUSTOM_CONFIG: {
                    int max_times = json_param.optInt("launch_repeated_crash_max_times");
                    int survive_time = json_param.optInt("survive_time");
                    // The request is accepted if either value is in range (max times 1..10, or
                    // survive time 1..60000), and only positive values are copied into the config.
                    // For example, max 3 with survive 0 sets only the max. Max 11 with survive 0
                    // fails and echoes "invalid param".
                    if ((max_times > 0 && max_times <= 10) || (survive_time > 0
                        && survive_time <= 1000 * 60)) {
                        LaunchCrashInfoUtil.LaunchCrashRollbackConfig configObj
                            = new LaunchCrashInfoUtil.LaunchCrashRollbackConfig();
                        if (max_times > 0) {
                            configObj.maxRepeatedCrashTimes = max_times;
                        }
                        if (survive_time > 0) {
                            configObj.surviveTime = survive_time;
                        }

                        boolean result = LaunchCrashInfoUtil.setLaunchCrashRollbackConfig(
                            myCtx, configObj);
                        json_param.put("result", result);
                        extendFuncCall(json_param.toString());
                    } else {
                        json_param.put("result", false);
                        json_param.put("errMsg", "invalid param");
                        extendFuncCall(json_param.toString());
                    }
                }
                break;
                // No reply is sent for set-prop, and nothing is done when the key or value is
                // missing or the engine is null.
                case METHOD_UNIFIX_SET_PROP:
                    if (json_param.has(UNIFIX_KEY) && json_param.has(UNIFIX_VAL) &&
                        null != uniFixBase) {
                        String key = json_param.optString(UNIFIX_KEY);
                        Object val = json_param.opt(UNIFIX_VAL);
                        uniFixBase.unifixSetProp(key, val);
                        // 设置是否启用非默认升级模式
                        if (key.equals("is_unifix_default_update")) {
                            // 为0时启用自定义升级
                            if (val instanceof Integer && (int)val == 0) {
                                setPropInt(IS_UNIFIX_CUSTOM_UPDATE, 1);
                            } else if (val instanceof Integer) {
                                setPropInt(IS_UNIFIX_CUSTOM_UPDATE, 0);
                            }
                        } else if (key.equals("enable_step_progress_callback")) {
                            // Only a Boolean true enables step progress; any other value,
                            // including the string "true", disables it.
                            StepProgressReporter.enabled = (val instanceof Boolean) && ((Boolean) val);
                        }
                    }
                    break;
                case METHOD_UNIFIX_GET_PROP: {
                    if (json_param.has(UNIFIX_KEY) && null != uniFixBase) {
                        Object result_obj;
                        // With a value present it is passed as the default; the result replaces it
                        // under the same key in the echoed request.
                        boolean has_default_val = json_param.has(UNIFIX_VAL);
                        if (has_default_val) {
                            Object default_obj = json_param.opt(UNIFIX_VAL);
                            result_obj =
                                uniFixBase.unifixGetProp(json_param.optString(UNIFIX_KEY),
                                    default_obj);
                        } else {
                            result_obj =
                                uniFixBase.unifixGetProp(json_param.optString(UNIFIX_KEY));
                        }
                        json_param.putOpt(UNIFIX_VAL, result_obj);
                    } else {
                        // The error text separates a missing engine from a missing key.
                        json_param.put("errMsg",
                            null == uniFixBase ? "unifix base instance is null" : "unifix_key " +
                                "is null");
                    }
                    extendFuncCall(json_param.toString());
                }
                break;
                case METHOD_UNIFIX_VERSION_INFO:
                    if (null != uniFixBase) {
                        String versionInfo = uniFixBase.unifixVersionInfo();
                        json_param.put("unifix_version_info", versionInfo);
                        // The raw string is always echoed, and a parsed copy is added when it is
                        // non-null. Text that is not valid JSON throws into the outer catch, and
                        // then no reply is sent.
                        if (null != versionInfo) {
                            json_param.put("unifix_version_info_json", new JSONObject
                                (versionInfo));
                        }
                    } else {
                        json_param.put("errMsg", "unifix base instance is null");
                    }
                    extendFuncCall(json_param.toString());
                    break;
                case METHOD_UNIFIX_LAUNCH_CRASH_INFO:
                    // Echoes the recorded launch-crash data for the native libraries and for the
                    // package, for the host to read.
                    json_param.put("soCrashInfo", LaunchCrashInfoUtil.getSoLaunchCrashInfo
                        (myCtx));
                    json_param.put("apkCrashInfo", LaunchCrashInfoUtil.getApkLaunchCrashInfo
                        (myCtx));
                    extendFuncCall(json_param.toString());
                    break;
                case METHOD_UNIFIX_CUSTOM_UPDATE:
                    // Falls through so custom and check requests share the mode check, and differ
                    // only in isCheck.
                    isCheck = false;
                case METHOD_UNIFIX_CHECK_UPDATE:
                    // Both commands work only in custom-update mode. A missing tag gets a
                    // time-based one so results can still be matched to the request.
                    if (null != uniFixBase && getPropInt(IS_UNIFIX_CUSTOM_UPDATE, 0) == 1) {
                        String tag = json_param.optString("tag");
                        if (TextUtils.isEmpty(tag)) {
                            tag = "unifix_state_tag_" + System.currentTimeMillis();
                        }
                        uniFixBase.unifixCustomUpdate(tag, isCheck);
                    } else {
                        // In default mode only check requests get an error reply; custom-update
                        // requests are ignored without a reply.
                        if (isCheck) {
                            json_param.put("errMsg", "cannot use CheckUpdate in the default update");
                            extendFuncCall(json_param.toString());
                        }
                    }
                    break;
                case METHOD_UNIFIX_SHOW_UIKIT_TIP_DIALOG:
                case METHOD_UNIFIX_SHOW_UIKIT_PROGRESS_DIALOG:
                case METHOD_UNIFIX_DISMISS_UIKIT_PROGRESS_DIALOG:
                    // The three dialog commands are handed as-is to the registered UI kit
                    // listeners.
                    UiKitCallbackDispatcher.getInstance().notifyListeners(json_param);
                    break;
                case METHOD_CLEANUP_DATA: {
                    Context ctx = myCtx;
                    boolean exitAfterCleanup = json_param.optBoolean("exitAfterCleanup");
                    boolean restartAfterCleanup = json_param.optBoolean("restartAfterCleanup");
                    // Cleanup runs on its own thread with the request and this instance, and the
                    // exit and restart flags default to false when absent.
                    Thread T = new Thread(new CleanupDataRunnable(ctx, json_param, this, exitAfterCleanup,
                        restartAfterCleanup));
                    T.start();
                }
                break;
                default:
                    // Unknown methods for this channel are only logged and get no reply.
                    UniSdkUtils.i(TAG, "Invalid parameter");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a null file rather than throwing.
     */
    private static String getAbsolutePath(File file) {
        if (file != null) {
            return file.getAbsolutePath();
        }

        return null;
    }
}
