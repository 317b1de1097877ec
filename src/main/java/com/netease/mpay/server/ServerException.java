/*
 * Carries a server error code and message, plus an optional JSON payload and an arbitrary extra
 * attached through chaining setters that return the same instance. Two subclasses fix the code at
 * -1 for unknown errors and 1306 for rejections. Nested holders carry key/value pairs, account
 * details and migration info parsed from a response's "channel_migrate_info" object. Both parsers
 * return null rather than throwing when that object or its required ticket is missing or
 * malformed.
 */
package com.netease.mpay.server;

import android.text.TextUtils;

import com.netease.mpay.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerException extends Exception {
    protected int errorCode;
    protected String errorMessage;
    protected JSONObject jsonData;
    protected Object extra;

    public final static class UnknownServerException extends ServerException {
        public UnknownServerException() {
            super(-1, "");
        }

        public UnknownServerException(String errorMessage) {
            super(-1, errorMessage);
        }
    }

    public final static class ServerRejectException extends ServerException {
        public ServerRejectException(String errorMessage) {
            super(1306, errorMessage);
        }
    }

    public static class KeyValue {
        public String key;
        public String value;

        public KeyValue(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public static class AccountInfo {
        public String sessionToken;
        public String userName;
        public String accountId;
        public boolean isNewAccount;
        public String avatarUrl;

        public AccountInfo(String accountId, String sessionToken, String userName, boolean isNewAccount,String avatarUrl) {
            this.accountId = accountId;
            this.sessionToken = sessionToken;
            this.userName = userName;
            this.isNewAccount = isNewAccount;
            this.avatarUrl = avatarUrl;
        }
    }

    /**
     * The superclass's no-argument constructor runs implicitly, so getMessage() returns null; the
     * text is only available through getErrorMessage.
     */
    public ServerException(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.jsonData = null;
        this.extra = null;
    }

    public ServerException withExtra(Object extra) {
        this.extra = extra;
        return this;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public JSONObject getJsonData() {
        return this.jsonData;
    }

    public Object getExtra() {
        return extra;
    }

    public String getExtraString() {
        // Any extra that is not a String gives null; for example an Integer 5 stored with
        // withExtra returns null here.
        if (extra != null && extra instanceof String) {
            return (String)extra;
        }
        return null;
    }

    public ServerException withJsonData(JSONObject jsonData) {
        this.jsonData = jsonData;
        return this;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getExtraInt(int defaultValue) {
        // Only an Integer extra is unboxed; null or any other type yields defaultValue, so
        // withExtra("3") followed by getExtraInt(0) returns 0.
        if (extra != null && extra instanceof Integer) {
            return (int) extra;
        }
        return defaultValue;
    }

    public static class AccountMigrateInfo {
        public static AccountMigrateInfo parse(JSONObject responseJson) {
            // responseJson must not be null, since this call sits outside the try and its
            // exception would propagate.
            JSONObject migrateInfo = responseJson.optJSONObject("channel_migrate_info");
            if (null != migrateInfo) {
                try {
                    AccountMigrateInfo accountMigrateInfo = new AccountMigrateInfo();
                    accountMigrateInfo.openId = migrateInfo.optString("open_id", "");
                    accountMigrateInfo.extAccessToken = migrateInfo.optString("ext_access_token", "");
                    accountMigrateInfo.isChannelAccountExists = migrateInfo.optBoolean("is_channel_account_exists", false);
                    accountMigrateInfo.isNeteaseAccountExists = migrateInfo.optBoolean("is_netease_account_exists", false);
                    accountMigrateInfo.nickname = migrateInfo.optString("nickname");
                    // getString throws when "ticket" is absent; that is caught below, so the whole
                    // result becomes null even if the other fields parsed, and those fields
                    // default to "" or false.
                    accountMigrateInfo.ticket = migrateInfo.getString("ticket");

                    return accountMigrateInfo;
                } catch (Exception ignored) {
                }
            }
            return null;
        }

        public String openId;
        public String extAccessToken;
        public boolean isChannelAccountExists;
        public boolean isNeteaseAccountExists;
        public String nickname;
        public String ticket;
    }


    public static class ChannelMigrateInfo {
        public static ChannelMigrateInfo parse(JSONObject responseJson) {
            JSONObject migrateInfo = responseJson.optJSONObject("channel_migrate_info");
            if (null != migrateInfo) {
                try {
                    ChannelMigrateInfo channelMigrateInfo = new ChannelMigrateInfo();
                    JSONArray channelList = migrateInfo.optJSONArray("login_channel_list");
                    if (null != channelList) {
                        for (int i = 0; i < channelList.length(); ++i) {
                            // A non-object element throws here, which discards the whole result
                            // rather than skipping that one item.
                            JSONObject channelInfo = channelList.getJSONObject(i);
                            ChannelLoginItem channelLoginItem = new ChannelLoginItem();
                            channelLoginItem.nickname = channelInfo.optString("nickname");
                            channelLoginItem.loginChannel = channelInfo.optString("login_channel");
                            channelMigrateInfo.loginChannels.add(channelLoginItem);
                        }
                    }
                    channelMigrateInfo.mobileNickname = migrateInfo.optString("mobile_nickname");
                    channelMigrateInfo.ticket = migrateInfo.getString("ticket");

                    return channelMigrateInfo;
                } catch (Exception ignored) {
                }
            }
            return null;
        }

        /**
         * Valid only with a non-empty ticket and one or two channels; for example three channels,
         * or none, gives false.
         */
        public boolean isValid() {
            if (TextUtils.isEmpty(ticket)) {
                return false;
            }

            if (loginChannels.size() <= 0 || loginChannels.size() > 2) {
                return false;
            }

            return true;
        }

        /**
         * Declared as a raw List; parse fills it only with ChannelLoginItem entries.
         */
        public List loginChannels = new ArrayList<ChannelLoginItem>();

        public String mobileNickname = "";
        public String ticket = "";

        public static class ChannelLoginItem {

            public int getIconRes() {
                // Only the exact value "douyin" gets its own icon; any other channel, empty
                // included, falls back to the default icon.
                if ("douyin".equals(loginChannel)) {
                    return R.drawable.netease_mpay__img_src_icon_douyin_cloudgame;
                } else {
                    return R.drawable.netease_mpay__img_src_icon_netease;
                }
            }

            public String nickname = "";
            public String loginChannel = "";
        }
    }
}
