package com.netease.mpay.storage.store;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.netease.mpay.storage.module.AccountExtra;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.storage.module.AgreementConfig;
import com.netease.mpay.storage.module.ChannelState;
import com.netease.mpay.storage.module.CounterStore;
import com.netease.mpay.storage.module.DefaultInfo;
import com.netease.mpay.storage.module.ExitCounter;
import com.netease.mpay.storage.module.FilterConfig;
import com.netease.mpay.storage.module.LoginGroup;
import com.netease.mpay.storage.module.LoginPolicy;
import com.netease.mpay.storage.module.ModuleLoader;
import com.netease.mpay.storage.module.NetTestRecord;
import com.netease.mpay.storage.module.PermissionRecord;
import com.netease.mpay.storage.module.RestoreRecord;
import com.netease.mpay.storage.module.RuleMap;
import com.netease.mpay.storage.module.SessionState;
import com.netease.mpay.storage.module.SettingStore;
import com.netease.mpay.storage.module.SnsapiMobileRecord;
import com.netease.mpay.storage.module.StorageModule;
import com.netease.mpay.storage.module.UserProfile;
import com.netease.mpay.storage.store.base.GlobalStore;
import com.netease.mpay.storage.store.base.PrefsStore;
import com.netease.mpay.widget.Base64Util;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The game's settings and the small records of its pages, each module kept encrypted under its own
 * key in the game's extra preferences. A module never saved reads as a fresh one.
 */
public class PrefStore extends GlobalStore {

    public PrefStore(Context context, String name) {
        super(context, name);
    }

    protected <T extends StorageModule> T load(String key, final Class<T> type) {
        return type.cast(new ModuleLoader() {
            @Override
            public StorageModule create(LoadContext context) {
                try {
                    return type.newInstance();
                } catch (InstantiationException | IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }.loadFromPreference(context, name, getString(key), new ModuleLoader.LoadContext(context, name), false));
    }

    protected void save(final String key, final StorageModule module) {
        edit(new PrefsStore.EditorAction() {
            @Override
            public void editPrefs(SharedPreferences.Editor editor) {
                if (module == null) {
                    editor.remove(key);
                } else {
                    editor.putString(key, Base64Util.encode(encrypt(module.toBytes())));
                }
            }
        });
    }

    public AccountInfo getAccountInfo() {
        return load("account_info", AccountInfo.class);
    }

    public void saveAccountInfo(AccountInfo info) {
        save("account_info", info);
    }

    public FilterConfig getFilterConfig() {
        return load("filter", FilterConfig.class);
    }

    public void saveFilterConfig(FilterConfig config) {
        save("filter", config);
    }

    public LoginPolicy getPolicy() {
        return load("policy", LoginPolicy.class);
    }

    public void savePolicy(LoginPolicy policy) {
        save("policy", policy);
    }

    public RuleMap getRuleMap() {
        return load("rules", RuleMap.class);
    }

    public void saveRuleMap(RuleMap ruleMap) {
        save("rules", ruleMap);
    }

    public ExitCounter getExitCounter() {
        return load("exit_counter", ExitCounter.class);
    }

    public void saveExitCounter(ExitCounter counter) {
        save("exit_counter", counter);
    }

    public CounterStore getCounterStore() {
        return load("counters", CounterStore.class);
    }

    public void saveCounterStore(CounterStore counters) {
        save("counters", counters);
    }

    public SnsapiMobileRecord getSnsapiMobileRecord() {
        return load("snsapi_mobile", SnsapiMobileRecord.class);
    }

    public void saveSnsapiMobileRecord(SnsapiMobileRecord record) {
        save("snsapi_mobile", record);
    }

    public RestoreRecord getRestoreRecord() {
        return load("restore", RestoreRecord.class);
    }

    public void saveRestoreRecord(RestoreRecord record) {
        save("restore", record);
    }

    public AgreementConfig getAgreement() {
        return load("agreement", AgreementConfig.class);
    }

    public void saveAgreement(AgreementConfig agreement) {
        save("agreement", agreement);
    }

    public NetTestRecord getNetTestRecord() {
        return load("net_test", NetTestRecord.class);
    }

    public void saveNetTestRecord(NetTestRecord record) {
        save("net_test", record);
    }

    public void clearNetTestRecord() {
        save("net_test", null);
    }

    public PermissionRecord getPermissionRecord() {
        return load("permissions", PermissionRecord.class);
    }

    public void savePermissionRecord(PermissionRecord record) {
        save("permissions", record);
    }

    public SessionState loadSession() {
        return load("session", SessionState.class);
    }

    public void saveSession(SessionState session) {
        save("session", session);
    }

    public DefaultInfo getDefaultInfo() {
        return load("default_info", DefaultInfo.class);
    }

    public void saveInfo(DefaultInfo info) {
        save("default_info", info);
    }

    public UserProfile getUserProfile() {
        return load("profile", UserProfile.class);
    }

    public LoginGroup getGroup() {
        return load("group", LoginGroup.class);
    }

    public void saveGroup(LoginGroup group) {
        save("group", group);
    }

    /** Adds a game account name to the saved account group. */
    public void addGroupItem(String accountName) {
        LoginGroup group = getGroup();
        group.items.add(new LoginGroup.LoginGroupItem(null, accountName));
        saveGroup(group);
    }

    public AccountExtra getExtra(String key) {
        return load("extra." + key, AccountExtra.class);
    }

    public void putExtra(String key, AccountExtra extra) {
        save("extra." + key, extra);
    }

    public com.netease.mpay.storage.module.MessageBox getMessageBox(String userId) {
        return load("messages." + userId, com.netease.mpay.storage.module.MessageBox.class);
    }

    public void saveMessageBox(String userId, com.netease.mpay.storage.module.MessageBox box) {
        save("messages." + userId, box);
    }

    public ChannelState getChannelState(String userId) {
        return load("channel." + userId, ChannelState.class);
    }

    public void saveChannelState(String userId, ChannelState state) {
        save("channel." + userId, state);
    }

    /** The user centre entries of the user, as the server last gave them. */
    public com.netease.mpay.storage.module.AccountStore getEntries(String userId) {
        return load("entries." + userId, com.netease.mpay.storage.module.AccountStore.class);
    }

    public void saveEntries(String userId, com.netease.mpay.storage.module.AccountStore entries) {
        save("entries." + userId, entries);
    }

    public SettingStore getSettings(String userId) {
        return load("settings." + userId, SettingStore.class);
    }

    public void saveSettings(String userId, SettingStore settings) {
        save("settings." + userId, settings);
    }

    /** Whether this role of the user was the last one uploaded. */
    public boolean isUploaded(String userId, HashMap roleInfo) {
        return roleInfo != null && new JSONObject(roleInfo).toString().equals(getString("role." + userId));
    }

    public void saveRole(final String userId, final HashMap roleInfo) {
        edit(new PrefsStore.EditorAction() {
            @Override
            public void editPrefs(SharedPreferences.Editor editor) {
                editor.putString("role." + userId, new JSONObject(roleInfo).toString());
            }
        });
    }

    /** The game's login rules, as the JSON the server gave (see LoginConfigResponse). */
    public String getLoginConfig() {
        return getString("login_config");
    }

    public void saveLoginConfig(final String json) {
        edit(new PrefsStore.EditorAction() {
            @Override
            public void editPrefs(SharedPreferences.Editor editor) {
                editor.putString("login_config", json);
            }
        });
    }

    /** The udid the URS logins send: made once, then kept. */
    public String getUdid(Context context) {
        String udid = getString("udid");
        if (udid.isEmpty()) {
            final String made = java.util.UUID.randomUUID().toString();
            edit(new PrefsStore.EditorAction() {
                @Override
                public void editPrefs(SharedPreferences.Editor editor) {
                    editor.putString("udid", made);
                }
            });
            udid = made;
        }
        return udid;
    }

    /** The device's description that the server keeps with its profile. */
    public ArrayList<NameValuePair> getDeviceParams(Activity activity) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("brand", Build.BRAND));
        params.add(new NameValuePair("model", Build.MODEL));
        params.add(new NameValuePair("os_ver", String.valueOf(Build.VERSION.SDK_INT)));
        params.add(new NameValuePair("app_id", activity.getPackageName()));
        return params;
    }
}
