/*
 * Cloud-game proxy built on MPayPluginExecutor objects passed in through setExecutor. It counts as
 * enabled once a login or pay executor reports support, and it supplies device info from the
 * executors' extra data. It also keeps a new-user flag in SharedPreferences and starts background
 * registration logins. Its executeCloudGame and initCloudGame do no work: the first returns false
 * and the second reports null.
 */
package com.netease.mpay.bridge;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.BackgroundAuthenticationCallback;
import com.netease.mpay.ServiceLocator;
import com.netease.mpay.LoginStateHandler;
import com.netease.mpay.Logger2;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.UserExt;
import com.netease.mpay.plugin.Action;
import com.netease.mpay.plugin.MPayPluginExecutor;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.RegisterTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.ClientLogTracker;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

// 基于MPayPluginExecutor的云游戏实现
public class PluginCloudGame implements CloudGameProxy {
    private volatile MPayPluginExecutor loginExecutor = null;
    private volatile MPayPluginExecutor payExecutor = null;
    /**
     * Static cache shared by all instances: -1 means not read yet. After the first read it holds
     * the executor class's VERSION, or 0 if that field could not be read.
     */
    private static int pluginVersion = -1;

    private int getPluginVersion() {
        if (pluginVersion >= 0)
            return pluginVersion;
        try {
            // VERSION must be a public static int field; Field.get ignores its argument for a
            // static field. A missing or unreadable field caches 0, which makes getExtraInfo
            // always return null.
            Field field = MPayPluginExecutor.class.getField("VERSION");
            pluginVersion = (int) field.get(MPayPluginExecutor.class);
        } catch (Exception e) {
            Logger2.logException(e);
            pluginVersion = 0;
        }
        return pluginVersion;
    }

    public void markNotNewUser(Context context) {
        // Uses the same preferences file and key as isNewUser. apply updates the in-memory value
        // at once and writes to disk in the background, so a following isNewUser already sees
        // false.
        context.getSharedPreferences("mpay_login_memo", Context.MODE_PRIVATE)
                .edit().putBoolean("isNewUser", false).apply();
        Logger2.d("mpay-cloudNow set is not new user");
    }

    public MPayPluginExecutor getLoginExecutor() {
        return loginExecutor;
    }

    public MPayPluginExecutor getPayExecutor() {
        return payExecutor;
    }

    public boolean isPluginCallbackExist() {
        // Always true, whether or not any executor is set.
        Logger2.d("mpay-cloud,isPluginCallbackExist:" + true);
        return true;
    }

    public boolean isLoginExecutorSupported() {
        return getLoginExecutor() != null && getLoginExecutor().isSupport();
    }

    @Override
    public String getDeviceInfo() {
        return getDeviceInfoJson();
    }

    public boolean isPayExecutorSupported() {
        return getPayExecutor() != null && getPayExecutor().isSupport();
    }

    @Override
    public boolean isEnable() {
        // False until setExecutor stores an executor whose isSupport returns true, so before that
        // MPayBridge.isCloudGame is false while this proxy is current.
        return isLoginExecutorSupported() || isPayExecutorSupported();
    }


    public boolean isNewUser(Context context) {
        // Defaults to true, so the user counts as new until markNotNewUser runs.
        boolean result = context.getSharedPreferences("mpay_login_memo", Context.MODE_PRIVATE)
                .getBoolean("isNewUser", true);
        Logger2.d("mpay-cloudGet isNewUser value:" + result);
        return result;
    }

    @Override
    public boolean executeCloudGame(Context context, int action, JSONObject jsonObject, final JsonCallback callback) {
        return false;
    }

    private JSONObject getExtraInfo() {
        if (getPluginVersion() < 2) { // 插件版本不低于2时才支持getExtraDataSync
            return null;
        }

        String result = null;

        // The login executor is asked first, and the pay executor only when that gives null or
        // empty text. A result that is not a JSON object is logged and treated as absent.
        if (loginExecutor != null) {
            result = loginExecutor.getExtraDataSync("info");
        }
        if (TextUtils.isEmpty(result)) {
            if (payExecutor != null)
                result = payExecutor.getExtraDataSync("info");
        }
        if (!TextUtils.isEmpty(result)) {
            try {
                return new JSONObject(result);
            } catch (JSONException e) {
                Logger2.logException(e);
            }
        }
        return null;
    }


    public void setExecutor(MPayPluginExecutor executor) {
        // An executor with any other action is ignored, and a second one with the same action
        // replaces the first. The volatile fields let readers on other threads see the
        // replacement.
        if (executor.getAction() == Action.LOGIN) {
            this.loginExecutor = executor;
        } else if (executor.getAction() == Action.PAY) {
            this.payExecutor = executor;
        }
    }

    public void loginWithParams(String gameId, String gameToken, String deviceId, String methond, String channel, Activity activity, String userId, final String action, final MpayConfig config, final BackgroundAuthenticationCallback callback) {
        // Without a callback no login is attempted; only a trace event is recorded.
        if (callback == null) {
            ClientLogTracker.traceLoginDone(10);
            return;
        }
        ServiceLocator.getInstance().requestPermissions(activity, userId, action, config, new ServiceLocator.Runnable0() {
            @Override
            public void run() {
                // Built inside the runnable, so the task starts only when ServiceLocator runs
                // it.
                RegisterTask rt = new RegisterTask(activity, userId, action, new BaseLoginTask.LoginOptions(), gameId, gameToken, deviceId, methond, channel, true, new BaseLoginTask.LoginResultCallback() {
                    @Override
                    public void onComplete(LoginResp loginResp) {
                        callback.onLoginSuccess(new UserExt(loginResp));
                    }

                    @Override
                    public void onError(TaskCallback.TaskError taskError, String s) {

                        // The TaskError is dropped; only the message string reaches the callback.
                        callback.onLoginFail(s);
                    }
                });
                rt.execute();
            }
        }, null, null, new LoginStateHandler.BackgroundLoginHandler(callback));
    }

    public String getDeviceInfoJson() {
        // Always produces the text of a JSON object, with the executors' extra data, if any, under
        // "extra".
        JSONObject json = new JSONObject();
        try {
            json.put("extra", getExtraInfo());
        } catch (JSONException e) {
           Logger2.logException(e);
        }
        return json.toString();
    }

    @Override
    public void initCloudGame(Context context, JsonCallback callback) {
        // There is nothing to initialize here; the callback gets null at once.
        if (callback != null)
            callback.onResult(null);
    }
}
