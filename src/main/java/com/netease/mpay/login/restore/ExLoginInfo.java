/*
 * Holds one login entry, built from an AccountRecord or from JSON. toJson writes the same keys
 * that fromJson reads, so an entry can round-trip through JSON when all its strings are set.
 * equals compares every field, and ExLoginData relies on it to detect list changes.
 */
package com.netease.mpay.login.restore;

import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.AccountUtils;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ExLoginInfo {
    public String uid;

    public int type;

    public String clientUsername;

    public long lastLoginTimestamp;

    public boolean inAccountDeletion;

    public String maskedMobile;

    public boolean loginBySms;

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // A null string field leaves its key out, because org.json's put removes a mapping
            // when given null. fromJson then stops at that missing key.
            json.put("uid", uid);
            json.put("type", type);
            json.put("clientUsername", clientUsername);
            json.put("lastLoginTimestamp", lastLoginTimestamp);
            json.put("isInAccountDeletion", inAccountDeletion);
            json.put("maskRelatedMobile", maskedMobile);
            json.put("login_by_sms", loginBySms);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public boolean equals(Object o) {
        // Compares all seven fields, and Objects.equals treats two null strings as equal.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ExLoginInfo that = (ExLoginInfo) o;
        return type == that.type &&
                lastLoginTimestamp == that.lastLoginTimestamp &&
                inAccountDeletion == that.inAccountDeletion &&
                loginBySms == that.loginBySms &&
                Objects.equals(uid, that.uid) &&
                Objects.equals(clientUsername, that.clientUsername) &&
                Objects.equals(maskedMobile, that.maskedMobile);
    }

    @Override
    public String toString() {
        // Built through toJson, so null string fields do not appear in the text.
        return "ExLoginInfo: " + toJson();
    }

    public ExLoginInfo(AccountRecord record) {
        uid = record.userId;
        type = record.loginType;
        clientUsername = record.userName;
        lastLoginTimestamp = record.lastLoginTime;
        inAccountDeletion = record.pendingDeletion;
        maskedMobile = record.maskedMobile;
        // loginBySms is derived by AccountUtils from the record rather than copied from a field.
        loginBySms = AccountUtils.isLoginBySms(record);
    }

    public ExLoginInfo() {

    }

    /**
     * Keys are read in order with the throwing getters. The first key that is missing or cannot be
     * converted ends parsing and leaves that field and every later one at its default. Example:
     * with no "clientUsername", uid and type are set, but lastLoginTimestamp stays 0 and both
     * booleans stay false.
     */
    public static ExLoginInfo fromJson(JSONObject json) {
        ExLoginInfo info = new ExLoginInfo();
        try {
            info.uid = json.getString("uid");
            info.type = json.getInt("type");
            info.clientUsername = json.getString("clientUsername");
            info.lastLoginTimestamp = json.getLong("lastLoginTimestamp");
            info.inAccountDeletion = json.getBoolean("isInAccountDeletion");
            info.maskedMobile = json.getString("maskRelatedMobile");
            info.loginBySms = json.getBoolean("login_by_sms");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }
}
