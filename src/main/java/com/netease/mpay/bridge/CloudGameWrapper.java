/*
 * Adapts a CloudGame plugin, chosen by class name at run time, to the CloudGameProxy interface
 * that MPayBridge stores. The constructor resolves the plugin once, and every other method
 * forwards to it. The two methods that take callbacks turn CloudCallBack results into a single
 * JsonCallback object. DefaultCloudGame is the fallback whenever the named class cannot be used,
 * and because it reports itself disabled, MPayBridge never registers it.
 */
package com.netease.mpay.bridge;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.plugin.CloudCallBack;
import com.netease.mpay.plugin.CloudGame;

import org.json.JSONObject;

public class CloudGameWrapper implements CloudGameProxy {

    CloudGame cloudGame = null;

    /**
     * An empty name, a class that cannot be found or built through a public no-argument
     * constructor, or one that does not implement CloudGame all end in DefaultCloudGame. So
     * cloudGame is never null after construction.
     */
    public CloudGameWrapper(String clazzName) {
        if (TextUtils.isEmpty(clazzName)) {
            cloudGame = new DefaultCloudGame();
        } else {
            try {
                Class<?> clazz = Class.forName(clazzName);
                Object obj = clazz.newInstance();
                if (obj instanceof CloudGame) {
                    cloudGame = (CloudGame) obj;
                } else {
                    cloudGame = new DefaultCloudGame();
                }
            } catch (Throwable e) {
                cloudGame = new DefaultCloudGame();
            }
        }
    }

    public String getVersion() {
        return cloudGame.getVersion();
    }

    @Override
    public String getDeviceInfo() {
        return cloudGame.getDeviceInfo();
    }


    @Override
    public boolean isEnable() {
        return cloudGame.isEnable();
    }

    @Override
    public void initCloudGame(Context context, final JsonCallback callback) {
        // On success the plugin's data passes through unchanged, while a failure is wrapped as
        // {code, msg, data}. Only executeCloudGame wraps successes too.
        cloudGame.init(context, new CloudCallBack() {
            public void onFailed(int code, String msg, JSONObject data) {
                if (callback != null)
                    callback.onResult(wrapResult(code, msg, data));
            }

            @Override
            public void onSuccess(JSONObject data) {
                if (callback != null)
                    callback.onResult(data);
            }
        });
    }

    private JSONObject wrapResult(int code, String msg, JSONObject data) {
        JSONObject rawData = new JSONObject();
        try {
            rawData.put("code", code);
            rawData.put("msg", msg);
            rawData.put("data", data);

        } catch (Exception e) {
            Logger2.logException(e);
        }

        return rawData;
    }

    public String getGameKey() {
        return cloudGame.getKey();
    }

    @Override
    public boolean executeCloudGame(Context context, int action, JSONObject jsonObject, final JsonCallback callback) {
        // Success is wrapped with code 0 and an empty msg, which is the shape MPayBridge.login and
        // pay test for. A failure reported with code 0 would also read as success there.
        return cloudGame.execute(context, action, jsonObject, new CloudCallBack() {
            public void onFailed(int code, String msg, JSONObject data) {
                if (callback != null)
                    callback.onResult(wrapResult(code, msg, data));
            }

            @Override
            public void onSuccess(JSONObject data) {
                if (callback != null)
                    callback.onResult(wrapResult(0, "", data));
            }
        });
    }

    public static class DefaultCloudGame implements CloudGame {

        @Override
        public String getKey() {
            return "default";
        }

        @Override
        public String getVersion() {
            return "-1";
        }

        @Override
        public void init(Context context, CloudCallBack cloudCallBack) {
            // Reports success at once with null data, so initialization always completes right
            // away for this fallback.
            if (cloudCallBack != null)
                cloudCallBack.onSuccess(null);
        }

        @Override
        public boolean execute(Context context, int action, JSONObject jsonObject, CloudCallBack callBack) {
            return false;
        }

        @Override
        public String getDeviceInfo() {
            return null;
        }

        @Override
        public boolean isEnable() {
            return false;
        }
    }
}
