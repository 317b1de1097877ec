/*
 * Holds the SDK's process-wide login-session state in a lazily created singleton. This state is
 * the host activity, app id, storage and config set by init, the current scene, an API login flag
 * and a LoginData record. Scene setters and queries tell other code which login flow is running.
 * startLogin and setLastLoginType create LoginData, several setters fill it in, and the callback
 * methods hand it to the caller on success or failure. Setters that write into LoginData do
 * nothing until one of those two creation calls has run, and logout clears scene, flag and
 * LoginData together.
 */
package com.netease.mpay.runtime;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.AuthenticationCallback;
import com.netease.mpay.Logger2;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.User;
import com.netease.mpay.bridge.MPayBridge;
import com.netease.mpay.login.LoginModeMgr;
import com.netease.mpay.server.LoginTypeUtil;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.consts.ChannelType;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.widget.ClientLogTracker;
import com.netease.mpay.widget.ConnectionChecker;
import com.netease.mpay.widget.StatsTracker;

public class SdkContext {

    public abstract static class SceneNames {
        /**
         * Builds a readable label used only in the setCurrentScene log line; an unlisted value
         * such as 5 falls through to the empty string.
         */
        private static String sceneName(int scene) {
            switch (scene) {
                case SceneValues.NONE: return "NONE";
                
                case SceneValues.LOGIN: return "LOGIN";
                case SceneValues.PAY: return "PAY";
                case SceneValues.USER_CENTER: return "USER_CENTER";
                case SceneValues.GUEST_BIND: return "GUEST_BIND";
                
                case SceneValues.ROLE_BIND_LOGIN: return "ROLE_BIND_LOGIN";
                case SceneValues.LOGIN_BY_UID: return "LOGIN_BY_UID";
                case SceneValues.DESIGNATED_LOGIN: return "DESIGNATED_LOGIN";
            }
            return "";
        }
    }

    /**
     * The login-style variants sit at 11 to 13, apart from the 1 to 4 group; isLoginScene counts
     * LOGIN plus all three of them as login scenes.
     */
    public abstract static class SceneValues {
        public final static int NONE = 0;
        
        public final static int LOGIN = 1;
        public final static int PAY = 2;
        public final static int USER_CENTER = 3;
        public final static int GUEST_BIND = 4;
        
        public final static int ROLE_BIND_LOGIN = 11;
        public final static int LOGIN_BY_UID = 12;
        public final static int DESIGNATED_LOGIN = 13;
    }

    private Activity activity;
    private String appId;
    private String appKey;
    private StorageManager2 storage;
    private MpayConfig config;

    private int currentScene = SceneValues.NONE;

    /**
     * Volatile so a value written by setApiLoginState on one thread is seen by isApiLoggedIn on
     * another.
     */
    private volatile boolean apiLoggedIn = false;

    // 由 startLogin() 或 setLastLoginType() 创建，登录成功/失败回调时带出
    private AuthenticationCallback.LoginData loginData = null;

    private static volatile SdkContext instance = null;

    private SdkContext(){}

    /**
     * Double-checked locking: the volatile field publishes a fully built instance, and the second
     * null check inside the lock stops two threads that both saw null from each creating one.
     */
    public static SdkContext getInstance(){
        if(null == instance){
            synchronized (SdkContext.class){
                if(null == instance){
                    instance = new SdkContext();
                }
            }
        }
        return instance;
    }

    private void setSceneNone(){
        setCurrentScene(SceneValues.NONE);
    }

    public void notifyNetworkState(int networkState) {
        Logger2.log("SdkContext: notifyNetworkState: " + networkState);
        // State reported before startLogin or setLastLoginType has created LoginData is dropped,
        // not kept for later.
        if (null == loginData) {
            return;
        }
        // 0 记为 0；12、22 记为 5；其余记为 3
        if (0 == networkState) {
            loginData.networkErrCode = 0;
        } else if (12 == networkState || 22 == networkState) {
            loginData.networkErrCode = 5;
        } else {
            loginData.networkErrCode = 3;
        }
    }

    public void setQuickLoginNoProtocol(boolean isQuickLoginNoProtocol) {
        Logger2.log(String.format("SdkContext: setQuickLoginNoProtocol: %s", isQuickLoginNoProtocol));
        if (null == loginData) {
            return;
        }
        loginData.onceLoginData.isQuickLoginNoProtocol = isQuickLoginNoProtocol;
    }

    public void setSceneDesignatedLogin() {
        setCurrentScene(SceneValues.DESIGNATED_LOGIN);
    }

    public Activity getActivity() {
        return activity;
    }

    public Context getContext() {
        // Throws NullPointerException if init has not run yet, because activity stays null until
        // then.
        return activity.getApplicationContext();
    }

    public AccountInfo getModuleConfig() {
        // Before init there is no storage, so an empty AccountInfo is returned and
        // queryFeatureFlag reads its defaults instead of failing.
        if (null == storage) {
            return new AccountInfo();
        }
        return storage.getPrefStore().getAccountInfo();
    }

    public String getAppId() {
        return appId;
    }

    public int getLastLoginType() {
        if (null == loginData) {
            // Zero means no login type is recorded; callbackLoginFailed reports that same case as
            // a user cancel.
            return 0;
        }
        return loginData.lastLoginType;
    }

    public boolean isApiLoggedIn() {
        return apiLoggedIn;
    }

    public boolean isDesignatedLogin() {
        return SceneValues.DESIGNATED_LOGIN == currentScene;
    }

    public boolean isLoginByUid() {
        return SceneValues.LOGIN_BY_UID == currentScene;
    }

    public boolean isLoginScene() {
        return SceneValues.LOGIN == currentScene
                || SceneValues.ROLE_BIND_LOGIN == currentScene
                || SceneValues.LOGIN_BY_UID == currentScene
                || SceneValues.DESIGNATED_LOGIN == currentScene;
    }

    public boolean isQuickLoginNoProtocol() {
        if (null == loginData) {
            return false;
        }
        // The field is a boxed value that stays null until setQuickLoginNoProtocol runs, so null
        // maps to false instead of failing on unboxing.
        return null == loginData.onceLoginData.isQuickLoginNoProtocol ? false
                : loginData.onceLoginData.isQuickLoginNoProtocol;
    }

    public boolean isRoleBindLogin() {
        return SceneValues.ROLE_BIND_LOGIN == currentScene;
    }

    public void endLoginFlow() {
        // Like endSession, this only resets the scene; unlike logout it keeps LoginData and the
        // API login flag.
        setSceneNone();
    }

    public void setSceneLoginByUid() {
        setCurrentScene(SceneValues.LOGIN_BY_UID);
    }

    public void endSession(){
        setSceneNone();
    }

    public void setSceneRoleBindLogin() {
        setCurrentScene(SceneValues.ROLE_BIND_LOGIN);
    }

    public void init(Activity activity, String appId, String appKey, MpayConfig config) {
        this.activity = activity;
        this.appId = appId;
        this.appKey = appKey;
        this.config = config;
        // Storage is keyed by appId, and a repeat init replaces the earlier instance.
        this.storage = new StorageManager2(activity, appId);
    }

    public void startLogin() {
        setCurrentScene(SceneValues.LOGIN);
        // Any previous LoginData, once-data flags included, is discarded, so each explicit login
        // starts from defaults.
        loginData = new AuthenticationCallback.LoginData();
    }

    private void setCurrentScene(int scene) {
        Logger2.log("SdkContext: setCurrentScene: " + scene + " " + SceneNames.sceneName(scene));
        currentScene = scene;
    }

    /**
     * Known keys answer "1" or "0", while empty or unknown keys give "", so callers can tell an
     * unsupported flag from a false one; for example "isMuMuDevice" on another device gives "0"
     * and "foo" gives "".
     */
    public String queryFeatureFlag(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        switch (key) {
            case "isIosCheckstandOpen":
                return LoginTypeUtil.ServerFlagChecker.isOpen(getModuleConfig().iosCheckstandOpen) ? "1" : "0";
            case "isHmCheckstandOpen":
                return LoginTypeUtil.ServerFlagChecker.isOpen(getModuleConfig().hmCheckstandOpen) ? "1" : "0";
            case "isSupportNCGPay":
                return MPayBridge.getInstance().isPayExecutorSupported() ? "1" : "0";
            case "isMuMuDevice":
                return ConnectionChecker.isMuMuDevice() ? "1" : "0";
            case "isConfigH5Checkstand":
                return LoginTypeUtil.ConfigFlagChecker.isConfigured(getModuleConfig().h5CheckstandConfig) ? "1" : "0";
        }
        return "";
    }

    public void setDirectLogin(boolean isDirectLogin) {
        Logger2.log(String.format("SdkContext: setDirectLogin: %s", isDirectLogin));
        if (null == loginData) {
            return;
        }
        loginData.onceLoginData.isDirectLogin = isDirectLogin;
    }

    public void logout() {
        setSceneNone();
        setApiLoginState(false);
        loginData = null;
        // Login mode kept in LoginModeMgr is reset as well, so the next login does not inherit it.
        LoginModeMgr.resetLoginMode();
    }

    public void setLastLoginType(int lastLoginType, boolean isTokenLogin) {
        Logger2.log(String.format("SdkContext: lastLoginType: %s, %s, %s"
                , lastLoginType, ChannelType.getChannelName(lastLoginType), isTokenLogin));
        // Existing LoginData is reused; its once-data is wiped unless the new type is silent. For
        // example, type 7 keeps an isDirectLogin set earlier in the flow, while type 3 clears it;
        // networkErrCode and other top-level fields survive either way.
        if (null == loginData) {
            loginData = new AuthenticationCallback.LoginData();
        } else if (!isSilentLoginType(lastLoginType)) {
            clearOnceLoginData();
        }
        loginData.lastLoginType = lastLoginType;
        loginData.isTokenLogin = isTokenLogin;
    }

    public void clearOnceLoginData() {
        Logger2.d("SdkContext: clearOnceLoginData");
        if (null == loginData) {
            return;
        }
        loginData.onceLoginData.clear();
    }

    public void callbackLoginSuccess(AuthenticationCallback callback, User user) {
        if ((null == callback) || (null == user)) {
            return;
        }
        if (null != loginData) {
            // The user carries the same LoginData object this context keeps writing to, not a
            // snapshot.
            user.extLoginData = loginData;
        }
        Logger2.log("SdkContext: Enter tryCallbackLoginSuccess: " + user);
        callback.onLoginSuccess(user);
        // These run only after the caller's onLoginSuccess returns, so an exception thrown there
        // skips the stats user id and the login-done trace.
        StatsTracker.getInstance().setUserId(user.uid);
        ClientLogTracker.traceLoginDone(0);
    }

    public void callbackLoginFailed(AuthenticationCallback callback) {
        if (null == callback) {
            return;
        }
        // With no LoginData, or lastLoginType 0, the result is code 2 "User cancelled"; otherwise
        // it is code 1 naming the channel. loginData may reach the callback as null.
        boolean isCancel = (null == loginData || 0 == loginData.lastLoginType);
        int code = isCancel ? 2 : 1;
        String msg = isCancel
                    ? "User cancelled"
                    : String.format("Login failed: %s", ChannelType.getChannelName(loginData.lastLoginType));
        Logger2.log("SdkContext: Enter tryCallbackLoginFailed: " + code + ", " + msg + ", " + loginData);
        callback.onLoginFailed(code, msg, loginData);
    }

    public void setApiLoginState(boolean isLogin) {
        Logger2.log("SdkContext: setApiLoginState: " + isLogin);
        apiLoggedIn = isLogin;
    }

    /**
     * Silent types (1, 7, 14) keep once-data when setLastLoginType records them.
     */
    public static boolean isSilentLoginType(int loginType) {
        return 1 == loginType
                || 7 == loginType
                || 14 == loginType;
    }

}
