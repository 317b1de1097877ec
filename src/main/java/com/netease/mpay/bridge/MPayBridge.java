/*
 * Process-wide entry point that routes cloud-game login, payment, initialization and device-info
 * requests to CloudGameProxy objects kept in a map by key. The constructor registers a
 * PluginCloudGame under the default key. registerCloudGame may later add a CloudGameWrapper and
 * move currentKey to it; after that, login, pay, initCloudGame and isCloudGame go to that wrapper.
 * Calls specific to PluginCloudGame (executors, the new-user flag, loginWithParams) always look it
 * up by the fixed default key, whatever currentKey is. collectDeviceInfo combines values from an
 * optional MpayCloudGameHandler with the device info of every enabled proxy.
 */
package com.netease.mpay.bridge;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.BackgroundAuthenticationCallback;
import com.netease.mpay.Logger2;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.plugin.MPayPluginExecutor;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MPayBridge {
    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile MPayBridge instance = null;

    /**
     * Field initializers have run by now, so enabled starts false and currentKey holds the default
     * key. enableCloudGame sets enabled to true, which lets the PluginCloudGame registration below
     * happen.
     */
    private MPayBridge() {
        enableCloudGame();
        if (enabled)
            cloudGames.put(currentKey, new PluginCloudGame());
    }

    public static MPayBridge getInstance() {
        if (instance == null) {
            synchronized (MPayBridge.class) {
                if (instance == null) {
                    instance = new MPayBridge();
                }
            }
        }
        return instance;
    }

    /**
     * Optional source of device values. It stays null until registerMpayCloudGameHandler is
     * called, and until then collectDeviceInfo adds none of its keys.
     */
    private MpayCloudGameHandler cloudGameHandler;

    /**
     * Key of the proxy used by executeCloudGame, initCloudGame and isCloudGame. Only a
     * registerCloudGame call with an enabled wrapper changes it.
     */
    private String currentKey = "NetEaseCloudGame";
    // 已注册的云游戏，key为CloudGame的getKey()
    private final ConcurrentHashMap<String, CloudGameProxy> cloudGames = new ConcurrentHashMap<>();
    /**
     * Checked, directly or through another method, by most public methods. When it is false they
     * return false or null, or do nothing.
     */
    private boolean enabled = false;

    private boolean enableCloudGame() {
        try {
            enabled = true;
        } catch (Throwable e) {
            enabled = false;
        }
        return enabled;
    }


    public boolean login(Context context, JSONObject jsonObject, final LoginCallback callback) {
        // Returns whatever executeCloudGame returns; false means no proxy took the request, and
        // then the callback is never called. While the PluginCloudGame is current the result is
        // always false, because its executeCloudGame does nothing.
        return executeCloudGame(context, 0, jsonObject, new JsonCallback() {
            @Override
            public void onResult(JSONObject jsonObject) {

                if (jsonObject != null) {
                    // A result without a code counts as -1, a failure. Success also needs
                    // data.login_info: for example
                    // {"code":0,"data":{"login_info":{"uid":"u1","token":"t1"}}} reports
                    // ("u1","t1",""), while {"code":0,"data":{}} reports -1 with "user info is
                    // null".
                    int code = jsonObject.optInt("code", -1);
                    if (code == 0) {
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        JSONObject loginInfo = null;
                        if (dataObject != null)
                            loginInfo = dataObject.optJSONObject("login_info");
                        if (loginInfo != null) {
                            String uid = loginInfo.optString("uid", "");
                            String token = loginInfo.optString("token", "");
                            String extend_info = loginInfo.optString("extra", "");
                            if (callback != null)
                                callback.onLoginSuccess(uid, token, extend_info);
                        } else {
                            if (callback != null)
                                callback.onFailed(-1, "user info is null");
                        }
                    } else {
                        String msg = jsonObject.optString("msg", "");
                        if (callback != null)
                            callback.onFailed(code, msg);
                    }
                } else {
                    // A null result object is reported as failure code -1 with a fixed message.
                    if (callback != null)
                        callback.onFailed(-1, "未知错误");
                }

            }
        });

    }

    public void markNotNewUser(Context context) {
        if (!enabled)
            return;
        // The fixed default key reaches only the PluginCloudGame made in the constructor. If a
        // registered wrapper reported that same key, it would replace the entry, and this
        // instanceof check would then fall through to the default return, as in the similar
        // methods below.
        CloudGameProxy proxy = cloudGames.get("NetEaseCloudGame");
        if (proxy instanceof PluginCloudGame) {
            PluginCloudGame pluginCloudGame = (PluginCloudGame) proxy;
            pluginCloudGame.markNotNewUser(context);
        }
    }

    public MPayPluginExecutor getLoginExecutor() {
        if (!enabled)
            return null;
        CloudGameProxy proxy = cloudGames.get("NetEaseCloudGame");
        if (proxy instanceof PluginCloudGame) {
            PluginCloudGame pluginCloudGame = (PluginCloudGame) proxy;
            return pluginCloudGame.getLoginExecutor();
        }
        return null;
    }

    public MPayPluginExecutor getPayExecutor() {
        if (!enabled)
            return null;
        CloudGameProxy proxy = cloudGames.get("NetEaseCloudGame");
        if (proxy instanceof PluginCloudGame) {
            PluginCloudGame pluginCloudGame = (PluginCloudGame) proxy;
            return pluginCloudGame.getPayExecutor();
        }
        return null;
    }

    public boolean isPluginCallbackExist() {
        if (!enabled)
            return false;
        CloudGameProxy proxy = cloudGames.get("NetEaseCloudGame");
        if (proxy instanceof PluginCloudGame) {
            PluginCloudGame pluginCloudGame = (PluginCloudGame) proxy;
            return pluginCloudGame.isPluginCallbackExist();
        }
        return false;
    }

    public boolean isLoginExecutorSupported() {
        if (!enabled)
            return false;
        CloudGameProxy proxy = cloudGames.get("NetEaseCloudGame");
        if (proxy instanceof PluginCloudGame) {
            PluginCloudGame pluginCloudGame = (PluginCloudGame) proxy;
            return pluginCloudGame.isLoginExecutorSupported();
        }
        return false;
    }

    /** Whether the game runs in an enabled cloud game, whose host may take the login and the payment. */
    public boolean isCloudGame() {
        // After a registerCloudGame call with an enabled wrapper, currentKey names that wrapper.
        // Otherwise it names the PluginCloudGame, which is enabled only once a supporting login or
        // pay executor has been set.
        CloudGameProxy proxy = cloudGames.get(currentKey);
        return enabled && proxy != null && proxy.isEnable();
    }

    public boolean isPayExecutorSupported() {
        if (!enabled)
            return false;
        CloudGameProxy proxy = cloudGames.get("NetEaseCloudGame");
        if (proxy instanceof PluginCloudGame) {
            PluginCloudGame pluginCloudGame = (PluginCloudGame) proxy;
            return pluginCloudGame.isPayExecutorSupported();
        }
        return false;
    }

    public void registerCloudGame(String cloudGameClass) {
        if (!enabled)
            return;
        // Only an enabled wrapper is stored. An unusable class name, which yields the disabled
        // DefaultCloudGame, leaves currentKey and the map unchanged. A later enabled registration
        // moves currentKey again, and one with an existing key replaces the older entry.
        CloudGameWrapper rawGame = new CloudGameWrapper(cloudGameClass);
        if (rawGame.isEnable()) {
            currentKey = rawGame.getGameKey();
            cloudGames.put(rawGame.getGameKey(), rawGame);
            Logger2.d("MPayBridge: registerCloudGame: " + cloudGameClass + " " + currentKey + " " + rawGame.getVersion() + " " + cloudGames.size());
        }
    }

    public void registerExecutor(MPayPluginExecutor executor) {
        if (!enabled)
            return;
        // Forwards to PluginCloudGame.setExecutor, which stores the executor by its action (login
        // or pay) and ignores other actions. A null executor fails there on getAction().
        CloudGameProxy proxy = cloudGames.get("NetEaseCloudGame");
        if (proxy instanceof PluginCloudGame) {
            PluginCloudGame pluginCloudGame = (PluginCloudGame) proxy;
            pluginCloudGame.setExecutor(executor);
        }
    }


    /**
     * No enabled check: the handler is stored even when cloud games are off. A later call replaces
     * it, and null clears it.
     */
    public void registerMpayCloudGameHandler(MpayCloudGameHandler cloudGameHandler) {
        this.cloudGameHandler = cloudGameHandler;
    }

    public boolean pay(Context context, JSONObject params, final DataCallback callback) {
        // Unlike login, both outcomes forward the data object. A missing code counts as -1, so
        // only an explicit 0 counts as success.
        return executeCloudGame(context, 1, params, new JsonCallback() {
            @Override
            public void onResult(JSONObject jsonObject) {

                if (jsonObject != null) {
                    int code = jsonObject.optInt("code", -1);
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (code == 0) {
                        if (callback != null)
                            callback.onSuccess(data);
                    } else {
                        String msg = jsonObject.optString("msg", "");
                        if (callback != null)
                            callback.onFailed(code, msg, data);
                    }
                } else {
                    if (callback != null)
                        callback.onFailed(-1, "未知错误", null);
                }

            }
        });
    }

    public boolean executeCloudGame(Context context, int action, JSONObject jsonObject, JsonCallback callback) {
        if (!enabled)
            return false;
        // Picks the proxy by currentKey alone; other registered proxies are not tried when this
        // one declines.
        CloudGameProxy proxy = cloudGames.get(currentKey);
        if (proxy != null)
            return proxy.executeCloudGame(context, action, jsonObject, callback);
        return false;
    }

    public String collectDeviceInfo() {
        // Handler values go in first, then each enabled proxy's JSON is merged on top, so on a
        // clash of plain values the proxy's value wins.
        JSONObject deviceInfoJson = new JSONObject();
        if (cloudGameHandler != null) {
            // One try covers every handler read, so an exception from any getValue stops the
            // remaining keys, while the keys already put stay in the result.
            try {
                deviceInfoJson.put("client_ip", cloudGameHandler.getValue("client_ip"));
                deviceInfoJson.put("cid", cloudGameHandler.getValue("cid"));
                deviceInfoJson.put("cid_time", cloudGameHandler.getValue("cid_time"));
                deviceInfoJson.put("source", cloudGameHandler.getValue("source"));
                deviceInfoJson.put("uid", cloudGameHandler.getValue("uid"));
                deviceInfoJson.put("device_id", cloudGameHandler.getValue("device_id"));
                deviceInfoJson.put("source_info", cloudGameHandler.getValue("source_info"));
                String extraData = cloudGameHandler.getValue("extra_data");
                // extra_data must be the text of a JSON object. If it is not, the parse error is
                // swallowed and "extra" is left out.
                if (!TextUtils.isEmpty(extraData)) {
                    try {
                        JSONObject extraDataObj = null;
                        if (!TextUtils.isEmpty(extraData))
                            extraDataObj = new JSONObject(extraData);
                        deviceInfoJson.put("extra", extraDataObj);
                    } catch (Exception e) {

                    }
                }
            } catch (Throwable e) {

            }
        }

        // ConcurrentHashMap iteration order is unspecified, so when two enabled proxies give the
        // same plain key, which one wins is not fixed.
        for (Map.Entry<String, CloudGameProxy> entry : cloudGames.entrySet()) {
            CloudGameProxy proxy = entry.getValue();
            String key = entry.getKey();
            if (key != null && proxy == null) {
                cloudGames.remove(key);
                continue;
            }
            if (proxy.isEnable()) {
                String deviceInfo = proxy.getDeviceInfo();
                // A proxy with empty device info is skipped. Text that is not a JSON object is
                // logged and skipped, and the result stays as it was.
                if (TextUtils.isEmpty(deviceInfo)) {

                    continue;
                }
                try {

                    JSONObject deviceJson = new JSONObject(deviceInfo);
                    // For example, handler extra {"a":1,"b":2} and proxy {"extra":{"b":3}} give
                    // extra {"a":1,"b":3}.
                    deviceInfoJson = mergeJson(deviceInfoJson, deviceJson);
                } catch (JSONException e) {
                    Logger2.logException(e);
                }
            }
        }

        return deviceInfoJson.toString();
    }

    /**
     * True only when a supporting login executor exists and the stored new-user flag is still
     * true, which holds until markNotNewUser writes false. It goes through getInstance(), the same
     * object as this.
     */
    public boolean isFirstLaunch(Context context) {
        if (context == null)
            return false;
        if (getInstance().isLoginExecutorSupported() && getInstance().isNewUser(context))
            return true;
        return false;
    }

    /**
     * The callback gets null when cloud games are off or no proxy is stored under currentKey.
     * PluginCloudGame also answers null at once, so callers must accept a null result.
     */
    public void initCloudGame(Context context, JsonCallback callback) {
        if (!enabled) {
            if (callback != null)
                callback.onResult(null);
            return;
        }
        CloudGameProxy proxy = cloudGames.get(currentKey);
        if (proxy != null)
            proxy.initCloudGame(context, callback);
        else {
            if (callback != null)
                callback.onResult(null);
        }
    }

    public boolean isNewUser(Context context) {
        if (!enabled)
            return false;
        CloudGameProxy proxy = cloudGames.get("NetEaseCloudGame");
        if (proxy instanceof PluginCloudGame) {
            PluginCloudGame pluginCloudGame = (PluginCloudGame) proxy;
            return pluginCloudGame.isNewUser(context);
        }
        return false;
    }


    /**
     * Does nothing, and never calls the callback, when cloud games are off or the default entry is
     * not a PluginCloudGame.
     */
    public void loginWithParams(String gameId, String gameToken, String deviceId, String methond, String channel, Activity activity, String userId, final String action, final MpayConfig config, final BackgroundAuthenticationCallback callback) {
        if (!enabled)
            return;
        CloudGameProxy proxy = cloudGames.get("NetEaseCloudGame");
        if (proxy instanceof PluginCloudGame) {
            PluginCloudGame pluginCloudGame = (PluginCloudGame) proxy;
            pluginCloudGame.loginWithParams(gameId, gameToken, deviceId, methond, channel, activity, userId, action, config, callback);
        }
    }

    // 将aJson合并到bJson：同key的JSONObject递归合并，JSONArray追加，其余值以aJson为准
    private static JSONObject mergeJson(JSONObject bJson, JSONObject aJson) {
        // Changes bJson in place and returns it; nested objects are merged in place as well. A
        // null argument on either side returns the other one.
        if (aJson == null) {
            return bJson;
        }
        if (bJson == null) {
            return aJson;
        }
        Iterator<String> keys = aJson.keys();
        while (keys.hasNext()) {
            String nodeName = keys.next();
            Object bValue = bJson.opt(nodeName);
            Object aValue = aJson.opt(nodeName);
            if (aValue == null) {
                continue;
            }
            try {
                // Keys present only in aJson are copied over as they are.
                if (bValue == null) {
                    bJson.putOpt(nodeName, aValue);
                    continue;
                }
                if (bValue instanceof JSONArray && aValue instanceof JSONArray) {
                    JSONArray bJsonArr = (JSONArray) bValue;
                    // The whole aValue array is added as one element, so b [1,2] and a [3] become
                    // [1,2,[3]], not [1,2,3].
                    bJsonArr.put(aValue);
                    bJson.putOpt(nodeName, bJsonArr);
                    continue;
                }
                if (bValue instanceof JSONObject && aValue instanceof JSONObject) {
                    JSONObject v = mergeJson((JSONObject) bValue, (JSONObject) aValue);
                    bJson.putOpt(nodeName, v);
                    continue;
                }
                // Any other clash, including mismatched types such as an object against a string,
                // takes aJson's value.
                bJson.putOpt(nodeName, aJson.opt(nodeName));
            } catch (Exception e) {
                continue;
            }
        }
        return bJson;
    }
}
