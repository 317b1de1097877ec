package com.netease.mpay.login;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.ChannelSupport;
import com.netease.mpay.Logger2;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.PackageUtils;
import com.netease.mpay.bridge.douyin.DouYinMiniProxy;
import com.netease.mpay.bridge.douyin.DouYinProxy;
import com.netease.mpay.server.ServerException.ChannelMigrateInfo;
import com.netease.mpay.server.response.LoginConfigResponse;
import com.netease.mpay.server.response.LoginEntrance;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.storage.module.AccountInfo2;
import com.netease.mpay.storage.module.AccountList;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.UserProfile;
import com.netease.mpay.storage.store.AccountStore2;
import com.netease.mpay.storage.store.GuestStore;
import com.netease.mpay.storage.store.GuestStore;
import com.netease.mpay.storage.store.PrefStore;
import com.netease.mpay.storage.store.SettingStore;
import com.netease.mpay.widget.Base64Util;
import com.netease.mpay.widget.ConnectionChecker;

import java.util.ArrayList;

/**
 * Process-wide holder of the login state for one app id. The store getters fall back to new store
 * objects until init has created the shared StorageManager2.
 */
public class LoginContext {
    /**
     * volatile is needed for the double-checked locking in getInstance. Without it, another thread
     * could see a non-null reference to an object that is not fully constructed.
     */
    private static volatile LoginContext instance;
    private Activity activity;
    private StorageManager2 loginStorage;
    private String douYinOneTimeTicket = "";
    private ChannelMigrateInfo channelMigrationInfo;
    private String appId;
    private String userName;
    private MpayConfig mpayConfig;

    private LoginContext() {
        // Do nothing.
    }

    /**
     * Uses the Activity stored by init. Before init, that Activity is null when it is passed to
     * the readiness check.
     */
    public static ActivityLauncher.ActivityType getDouYinLoginActivity() {
        if (ChannelSupport.DouyinSupport.isDouyinSdkReady(getInstance().activity)) {
            return ActivityLauncher.ActivityType.DouYinLogin2Activity;
        }
        return ActivityLauncher.ActivityType.DouYinLoginActivity;
    }

    public static LoginContext getInstance() {
        if (instance == null) {
            synchronized (LoginContext.class) {
                if (instance == null) {
                    instance = new LoginContext();
                }
            }
        }
        return instance;
    }

    // 30: Douyin cloud login, 31: Douyin mini cloud login
    public static boolean isCloudMode(int mode) {
        return 30 == mode || 31 == mode;
    }

    public static ActivityLauncher.ActivityType getWeixinLoginActivity() {
        // The app-based WeChat login is used only when WeChat is installed and Base64Util reports
        // unavailable. Every other case falls through to the QR code login.
        if (PackageUtils.isWeChatInstalled(getInstance().activity) && !Base64Util.isEnabled()) {
            return ActivityLauncher.ActivityType.WeixinLoginActivity;
        } else {
            return ActivityLauncher.ActivityType.WxQrCodeLoginActivity;
        }
    }

    public static boolean hasSavedAccounts() {
        AccountList accounts = getInstance().getUserStore().getAccountList();
        return accounts != null && accounts.accounts != null && !accounts.accounts.isEmpty();
    }

    /**
     * Must run before any getter that reaches loginStorage without a null check, such as
     * getLoginInfo and saveUserList. Calling it again replaces the storage with one for the new
     * appId.
     */
    public void init(Activity activity, String appId, String userName, MpayConfig mpayConfig) {
        this.activity = activity;
        this.appId = appId;
        this.userName = userName;
        this.mpayConfig = mpayConfig;
        loginStorage = new StorageManager2(activity, appId);
    }

    /** The game's settings given at init; defaults before init. */
    public MpayConfig getConfig() {
        return mpayConfig != null ? mpayConfig : new MpayConfig();
    }

    public String getLoginUserId() {
        // Before init there is no storage, so the result is "" rather than null. A profile with a
        // null id also maps to "".
        if (this.loginStorage == null) {
            return "";
        }

        UserProfile profile = loginStorage.getPrefStore().getUserProfile();
        if (profile == null) {
            return "";
        }

        return profile.id == null ? "" : profile.id;
    }

    public AccountRecord getUserByToken(String token) {
        if (this.loginStorage == null) {
            return null;
        }

        return loginStorage.getAccountStore().findByToken(token);
    }

    public PrefStore getPrefStore() {
        if (this.loginStorage == null) {
            // Before init, a throwaway store is built from the current activity and appId, which
            // are both still null at that point.
            return new PrefStore(activity, appId);
        }

        return loginStorage.getPrefStore();
    }

    /**
     * Requires init to have run, because loginStorage is dereferenced without a null check.
     */
    public AccountInfo2 getLoginInfo() {
        return loginStorage.getAccountInfoStore().getAccount();
    }

    public String getDouYinOneTimeTicket() {
        // Normalizes a null ticket to "", so callers never receive null.
        return TextUtils.isEmpty(douYinOneTimeTicket) ? "" : douYinOneTimeTicket;
    }

    public int getCloudLoginType() {
        // The order matters when both are enabled: 30 wins over 31. The values match isCloudMode,
        // and 0 means neither cloud mode is active.
        if (isDouYinCloud()) {
            return 30;
        } else if (isDouYinMiniCloud()) {
            return 31;
        }

        return 0;
    }

    public GuestStore getAccountStore() {
        if (this.loginStorage == null) {
            return new GuestStore(activity, appId, false);
        }
        return loginStorage.getGuestStore();
    }

    public LoginConfigResponse getServerResponse() {
        return LoginConfigResponse.load(activity, appId);
    }

    public AccountStore2 getUserStore() {
        if (this.loginStorage == null) {
            return new AccountStore2(activity, appId);
        }

        return loginStorage.getAccountStore();
    }

    public GuestStore getGameStore() {
        if (this.loginStorage == null) {
            return new StorageManager2(activity, appId).getGuestStore();
        }

        return loginStorage.getGuestStore();
    }

    public SettingStore getSettingStore() {
        if (this.loginStorage == null) {
            return new SettingStore(activity, appId);
        }

        return loginStorage.getSettingStore();
    }

    // Blocked unless the session and the "login" record are complete and verified.
    public boolean isLoginBlocked() {
        // Before init, login is always reported as blocked. After init, the account info is
        // assumed to be non-null.
        if (this.loginStorage == null) {
            return true;
        }

        AccountRecord accountRecord = loginStorage.getAccountStore().getAccount("login");
        AccountInfo2 accountInfo = loginStorage.getAccountInfoStore().getAccount();
        if (accountInfo.deviceId == null
                || accountInfo.secretKey == null
                || accountRecord == null
                || TextUtils.isEmpty(accountRecord.token)
                || !accountRecord.realnameVerified
                || !accountRecord.mobileVerified) {
            return true;
        }

        return false;
    }

    public boolean isDouYinCloud() {
        if (!DouYinProxy.getInst().isCloud()) {
            return false;
        }
        return getServerResponse().isEntranceEnabled(activity, 30);
    }

    public boolean isDouYinCloudWithAuth() {
        if (!DouYinProxy.getInst().isCloud()) {
            return false;
        }
        // Three conditions must all hold: the proxy is in cloud mode, the debug flag is set in the
        // options for entrance 21, and entrance 21 itself is enabled.
        if (!getServerResponse().getOptions(21).debug) {
            return false;
        }
        return getServerResponse().isEntranceEnabled(activity, 21);
    }

    public boolean isDouYinMiniCloud() {
        if (!DouYinMiniProxy.getInst().isCloud()) {
            return false;
        }
        return getServerResponse().isEntranceEnabled(activity, 31);
    }

    public boolean isDouYinAuthLogin() {
        if (!ConnectionChecker.isConnected()) {
            return false;
        }

        ArrayList<LoginEntrance> accountList = getServerResponse().entrances;
        // Only the first server entrance is considered. It must be non-null, shown, and of type
        // 17. The entrance list itself is assumed to be non-null.
        if (!accountList.isEmpty()) {
            LoginEntrance entrance = accountList.get(0);
            return entrance != null
                    && entrance.isShown(activity)
                    && (entrance.type == 17);
        }
        return false;
    }

    public boolean isTokenLoginEnabled() {
        return getServerResponse().getOptions(7).skipProtocol;
    }

    public boolean isAgreementAccepted() {
        if (!ConnectionChecker.isConnected()) {
            return false;
        }
        LoginConfigResponse response = getServerResponse();
        return response.agreementEnabled;
    }

    public boolean isRealnameRequired() {
        AccountInfo settings = getLoginSettings();
        // Returns true when the stored setting requires realname, and also whenever the connection
        // is available. It returns false only when offline and the setting is off.
        if (settings.realnameRequired) {
            return true;
        }

        if (ConnectionChecker.isConnected()) {
            return true;
        }

        return false;
    }

    public AccountInfo getLoginSettings() {
        if (this.loginStorage == null) {
            return new AccountInfo();
        }
        return loginStorage.getPrefStore().getAccountInfo();
    }

    public boolean isModeEnabled(int mode) {
        LoginConfigResponse response = getServerResponse();
        return response.isEntranceEnabled(activity, mode);
    }

    public ChannelMigrateInfo getChannelMigrationInfo() {
        // Never returns null. When nothing is set, the fresh empty object is not stored, so
        // changes made to it do not persist.
        return channelMigrationInfo == null ? new ChannelMigrateInfo() : channelMigrationInfo;
    }

    public void setDouYinOneTimeTicket(String douYinOneTimeTicket) {
        // The ticket value is masked in the log. Only whether it is empty gets recorded.
        Logger2.d("LoginContext: setDouYinOneTimeTicket: " + (TextUtils.isEmpty(douYinOneTimeTicket) ? "<empty>" : "<hidden>"));
        this.douYinOneTimeTicket = douYinOneTimeTicket;
    }

    public AccountRecord getUserByName(String name) {
        if (this.loginStorage == null) {
            return null;
        }

        return loginStorage.getAccountStore().getAccount(name);
    }

    public ArrayList getAccountList() {
        LoginConfigResponse accountResponse = getServerResponse();
        return accountResponse.entrances;
    }

    public AccountRecord getUserByAccount(String account) {
        if (this.loginStorage == null) {
            return null;
        }

        return loginStorage.getAccountStore().getAccount(account);
    }

    public LoginEntrance getAccountByType(int type) {
        ArrayList<LoginEntrance> serverAccounts = getAccountList();
        // Returns the first entrance with a matching type, or null if none matches.
        for (LoginEntrance info : serverAccounts) {
            if (info.type == type) {
                return info;
            }
        }
        return null;
    }

    public void setChannelMigrationInfo(ChannelMigrateInfo info) {
        Logger2.d("LoginContext: setChannelMigrationInfo2: " + info);
        this.channelMigrationInfo = info;
    }

    public LoginEntrance getServerAccount(int type) {
        LoginConfigResponse response = getServerResponse();
        return response.getEntrance(type);
    }

    public void saveUserList(ArrayList<AccountRecord> list) {
        // Null entries are skipped. The list itself must be non-null, and init must have run.
        for (AccountRecord user : list) {
            if (user == null) {
                continue;
            }
            loginStorage.getAccountStore().saveAccount(user, userName, false);
        }
    }

    // Caches the realname register remind flag for a single account.
    public abstract static class RealnameRemindCache {
        private static String cachedAccount = "";
        private static boolean cachedRemind;

        public static void cache(String account, boolean remind) {
            Logger2.d("LoginContext: cacheRealnameRegisterRemind: " + account + ", " + remind);
            // An empty account is ignored and keeps the previous entry, so an empty account can
            // never be matched later.
            if (TextUtils.isEmpty(account)) {
                return;
            }
            cachedAccount = account;
            cachedRemind = remind;
        }

        public static boolean shouldRemind(String account) {
            // For any account other than the cached one, the result is false.
            if (TextUtils.equals(account, cachedAccount)) {
                return cachedRemind;
            }
            return false;
        }
    }

    // Holds one welcome extra message; it is cleared once read.
    public abstract static class WelcomeExtraCache {
        private static String cachedKey = "";
        private static String cachedValue = "";

        public static void cache(String credential, String sdkVersionName) {
            // The sdkVersionName argument is the value that consume returns for a matching
            // credential.
            Logger2.d("LoginContext: cacheWelcomeExtraMsg: " + credential + ", " + sdkVersionName);
            if (TextUtils.isEmpty(credential) || TextUtils.isEmpty(sdkVersionName)) {
                return;
            }
            cachedKey = credential;
            cachedValue = sdkVersionName;
        }

        /**
         * The cache is cleared on every call, even when the credential does not match. After a
         * clear, both fields are null, so a later call returns "".
         */
        public static String consume(String credential) {
            String ret = (TextUtils.equals(credential, cachedKey)) ? cachedValue : "";
            cachedKey = null;
            cachedValue = null;
            return ret == null ? "" : ret;
        }
    }

    // Tracks a 60 second window after an SMS code was requested.
    public static abstract class MobileSmsRecorder {
        public static volatile long lastRecordTime = 0L;

        public static void clear() {
            if (!isEnabled()) {
                return;
            }
            Logger2.d("MobileSMSRecorder: clear");
            lastRecordTime = 0L;
        }

        /**
         * Example: a record made 15.5 s ago gives passedSecs = 15, which leaves 45. With no record
         * (time 0), the result is a large negative number. When disabled, the result is -1.
         */
        public static int getLeftSeconds() {
            if (!isEnabled()) {
                return -1;
            }
            // elapsedRealtime is used so that changes to the wall clock do not shift the window.
            int passedSecs = (int) ((SystemClock.elapsedRealtime() - lastRecordTime) / 1000);
            return 60 - passedSecs;
        }

        private static boolean isEnabled() {
            return LoginContext.getInstance().getLoginSettings().smsInterceptEnabled;
        }

        public static void record() {
            if (!isEnabled()) {
                return;
            }
            Logger2.d("MobileSMSRecorder: record");
            lastRecordTime = SystemClock.elapsedRealtime();
        }

        public static boolean shouldIntercept() {
            if (!isEnabled()) {
                return false;
            }
            int leftSecs = getLeftSeconds();
            Logger2.d("MobileSMSRecorder: shouldIntercept: leftSecs: " + leftSecs);
            // Interception happens only when 2 to 59 seconds remain. Right after record() the
            // value is 60, so the first second is not intercepted, and neither is the final
            // second.
            return leftSecs > 1 && leftSecs < 60;
        }
    }
}
