package com.netease.mpay.server.response;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.Logger2;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.module.RuleSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login rules of a game, as the server last gave them (RuleSyncRequest) and the game keeps
 * them: which login entrances it shows and how, the options of each login type, and the rule set
 * of the accounts. validUntil -1 never expires; 0 has never been fetched.
 */
public class LoginConfigResponse extends BaseResponse implements Cloneable {
    public long validUntil;
    /** 1: cloud game mode */
    public int mode;
    public boolean forceSelectPlatform;
    public boolean agreementEnabled;
    public boolean autoLoginSwitch;
    public boolean enableShortcut;
    /** All entrances on one list page, none put first as the mobile login page. */
    public boolean singlePage;
    public int ruleText;
    public String encodedParams;
    public ArrayList<LoginEntrance> entrances = new ArrayList<LoginEntrance>();
    public ArrayList channels = new ArrayList();
    public ArrayList extraItems = new ArrayList();

    private String json = "{}";
    private RuleSet ruleSet;
    private final HashMap<Integer, LoginOptions> options = new HashMap<Integer, LoginOptions>();
    private final HashMap<Integer, Boolean> modes = new HashMap<Integer, Boolean>();
    private transient Context context;
    private transient String gameId;

    /** Whether a login mode (a login type's server mode) is on, and keeping it so for the game. */
    public static class ModeConfig {
        public final int type;
        public boolean enabled;

        ModeConfig(int type, boolean enabled) {
            this.type = type;
            this.enabled = enabled;
        }

        public void save(Activity activity, String gameId) {
            LoginConfigResponse config = load(activity, gameId);
            config.modes.put(type, enabled);
            saveLoginConfig(config);
        }
    }

    /** The login flags of the login page: bit 1 shows the login flag row. */
    public static class LoginFlags {
        public static boolean isEnabled(int loginFlags) {
            return (loginFlags & 1) != 0;
        }
    }

    public static class Mode {
        public static boolean isCloudMode(int mode) {
            return 1 == mode;
        }
    }

    /** The server types a login entrance offers: 0 is none. */
    public static class ServerTypes {
        public static boolean isEnabled(int serverType) {
            return serverType != 0;
        }
    }

    /** The game's login rules, as last saved; the defaults if none were. */
    public static LoginConfigResponse load(Context context, String gameId) {
        return parse(new StorageManager2(context, gameId).getPrefStore().getLoginConfig()).forGame(context, gameId);
    }

    /** Names the game these rules are for, where saveLoginConfig keeps them. */
    public LoginConfigResponse forGame(Context context, String gameId) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.gameId = gameId;
        return this;
    }

    /** Keeps this answer as the game's rules (what {@link #load} reads), e.g. after a rule sync. */
    public void save(Context context, String gameId) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.gameId = gameId;
        saveLoginConfig(this);
    }

    public static void saveLoginConfig(LoginConfigResponse config) {
        if (config.context != null) {
            config.writeModes();
            new StorageManager2(config.context, config.gameId).getPrefStore().saveLoginConfig(config.json);
        }
    }

    /** Reads the rules from the server's answer (or the saved copy of it). */
    public static LoginConfigResponse parse(String text) {
        LoginConfigResponse config = new LoginConfigResponse();
        try {
            JSONObject json = new JSONObject(TextUtils.isEmpty(text) ? "{}" : text);
            config.json = json.toString();
            config.validUntil = json.optLong("valid_until", 0);
            config.mode = json.optInt("mode");
            config.forceSelectPlatform = json.optBoolean("force_select_platform");
            config.agreementEnabled = json.optBoolean("agreement", true);
            config.autoLoginSwitch = json.optBoolean("auto_login", true);
            config.enableShortcut = json.optBoolean("shortcut");
            config.singlePage = json.optBoolean("single_page");
            config.ruleText = json.optInt("rule_text");
            JSONArray entrances = json.optJSONArray("entrances");
            for (int i = 0; entrances != null && i < entrances.length(); i++) {
                JSONObject entrance = entrances.getJSONObject(i);
                config.entrances.add(new LoginEntrance(entrance.getInt("type"), entrance.optBoolean("enabled", true),
                        entrance.optString("label", null), entrance.optBoolean("highlighted"), entrance.optString("badge", null),
                        entrance.optString("text_color", null), entrance.optString("image_url", null)));
            }
            JSONObject rules = json.optJSONObject("rules");
            if (rules != null) {
                config.ruleSet = new RuleSet();
                config.ruleSet.key = rules.optString("key");
                config.ruleSet.entries = new ArrayList();
                JSONArray entries = rules.optJSONArray("entries");
                for (int i = 0; entries != null && i < entries.length(); i++) {
                    config.ruleSet.entries.add(entries.getString(i));
                }
            }
            JSONObject modes = json.optJSONObject("modes");
            for (java.util.Iterator<String> keys = modes == null ? null : modes.keys(); keys != null && keys.hasNext(); ) {
                String key = keys.next();
                config.modes.put(Integer.valueOf(key), modes.getBoolean(key));
            }
        } catch (JSONException | NumberFormatException e) {
            Logger2.logException(e);
        }
        return config;
    }

    private void writeModes() {
        try {
            JSONObject saved = new JSONObject(json);
            JSONObject modesJson = new JSONObject();
            for (Integer type : modes.keySet()) {
                modesJson.put(String.valueOf(type), modes.get(type));
            }
            saved.put("modes", modesJson);
            json = saved.toString();
        } catch (JSONException e) {
            Logger2.logException(e);
        }
    }

    /** The options of a login type. */
    public LoginOptions getOptions(int type) {
        LoginOptions found = options.get(type);
        if (found == null) {
            found = new LoginOptions(type);
            options.put(type, found);
        }
        return found;
    }

    /** The entrance of a login type; a default one when the server named none. */
    public LoginEntrance getEntrance(int type) {
        for (LoginEntrance entrance : entrances) {
            if (entrance.type == type) {
                return entrance;
            }
        }
        LoginEntrance entrance = LoginEntrance.createDefault();
        entrance.type = type;
        return entrance;
    }

    /** Whether the rules offer the login type: an entrance of it that is enabled (a type they do not name is not). */
    public boolean isEntranceEnabled(Context context, int type) {
        for (LoginEntrance entrance : entrances) {
            if (entrance.type == type) {
                return entrance.enabled;
            }
        }
        return false;
    }

    public RuleSet getRuleSet() {
        return ruleSet;
    }

    public ModeConfig getModeConfig(int type) {
        Boolean enabled = modes.get(type);
        return new ModeConfig(type, enabled != null && enabled);
    }

    /** Drops the entrances of the given types (the platforms whose accounts the flow's account pick leaves out too). */
    public void applyPlatformFilter(List types) {
        if (types == null) {
            return;
        }
        ArrayList<LoginEntrance> kept = new ArrayList<LoginEntrance>();
        for (LoginEntrance entrance : entrances) {
            if (!types.contains(entrance.type)) {
                kept.add(entrance);
            }
        }
        entrances = kept;
    }

    /** The login page's entrances: the enabled ones, on one page. */
    public LoginEntrance.PresentPages buildPresentPages(FragmentActivity activity) {
        LoginEntrance.PresentPages pages = new LoginEntrance.PresentPages(singlePage);
        LoginEntrance.EntrancePage page = new LoginEntrance.EntrancePage();
        ArrayList<LoginEntrance> shown = new ArrayList<LoginEntrance>();
        for (LoginEntrance entrance : entrances) {
            if (entrance.enabled && entrance.isShown(activity)) {
                shown.add(entrance);
            }
        }
        page.setEntrances(shown);
        pages.pages.add(page);
        return pages;
    }

    /** The login types whose accounts the user may choose from. */
    public ArrayList getAccountList(Activity activity) {
        ArrayList types = new ArrayList();
        for (LoginEntrance entrance : entrances) {
            if (entrance.enabled) {
                types.add(entrance.type);
            }
        }
        return types;
    }

    /** The options of an account's login type (the related accounts' rows show its icon). */
    public LoginOptions getAccount(int type) {
        return getOptions(type);
    }

    @Override
    public LoginConfigResponse clone() {
        LoginConfigResponse copy = parse(json);
        copy.context = context;
        copy.gameId = gameId;
        copy.options.putAll(options);
        copy.modes.putAll(modes);
        return copy;
    }
}
