/*
 * Turns raw result strings into a map or into beans. parseParams hands the string straight to
 * KeyboardAdjuster, while the two JSON parsers copy a fixed set of keys into a UserInfoBean or a
 * GameInfoBean. Both JSON parsers log and return null when the text is not a JSON object, so
 * callers must check for null.
 */
package com.netease.mpay.bridge;

import com.netease.mpay.Logger2;
import com.netease.mpay.bridge.bean.GameInfoBean;
import com.netease.mpay.bridge.bean.UserInfoBean;
import com.netease.mpay.widget.KeyboardAdjuster;

import java.util.Map;

import org.json.JSONObject;

public abstract class BridgeParser {

    /**
     * Delegates entirely to KeyboardAdjuster.parseToMap: an Alipay result string read into its keys and values.
     */
    public static Map<String, String> parseParams(String paramsStr) {
        return KeyboardAdjuster.parseToMap(paramsStr);
    }

    public static UserInfoBean parseResult(String paramsStr) {
        try {
            // The JSONObject constructor throws on malformed or null text; the catch below turns
            // that into a logged null return instead of a bean.
            JSONObject jsonObject = new JSONObject(paramsStr);
            UserInfoBean userInfoBean = new UserInfoBean();
            // optString yields an empty string for a missing key, so an object without these keys
            // still gives a bean with empty fields rather than null. The pairing is fixed:
            // "resultStatus" fills the user id, "result" the access token, "memo" the refresh
            // token and "extendInfo" the session key.
            userInfoBean.setUserId(jsonObject.optString("resultStatus"));
            userInfoBean.setAccessToken(jsonObject.optString("result"));
            userInfoBean.setRefreshToken(jsonObject.optString("memo"));
            userInfoBean.setSessionKey(jsonObject.optString("extendInfo"));
            return userInfoBean;
        } catch (Exception e) {
            Logger2.logException(e);
        }
        return null;
    }
    public static GameInfoBean parseSessionInfo(String paramsStr) {
        try {
            JSONObject jsonObject = new JSONObject(paramsStr);
            GameInfoBean gameInfoBean = new GameInfoBean();
            // Same pattern: each key is copied as a string, empty when absent. For example
            // {"cookie":"c1"} gives order id "c1" and empty product, role, server id and extra.
            gameInfoBean.setOrderId(jsonObject.optString("cookie"));
            gameInfoBean.setProductId(jsonObject.optString("ip"));
            gameInfoBean.setRoleId(jsonObject.optString("sign"));
            gameInfoBean.setServerId(jsonObject.optString("token"));
            gameInfoBean.setExtra(jsonObject.optString("extra"));
            return gameInfoBean;
        } catch (Exception e) {
            Logger2.logException(e);
        }
        return null;
    }
}
