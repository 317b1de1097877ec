/*
 * Static helpers for account strings and for UI text that names the game. Phone numbers are stored
 * as "code-number". parsePhone splits that form into a PhoneNumber, whose constructor blanks an
 * empty or "86" code. formatPhoneDisplay and joinPhone then rebuild the display and stored forms
 * without a prefix for such numbers. The title helpers read the stored game name (or a fallback
 * string resource) and the login config, then format resource text through PluginFacade.
 */
package com.netease.mpay;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.server.response.LoginConfigResponse;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.store.PrefStore;
import com.netease.mpay.widget.Base64Util;

public abstract class AccountUtils {

    /**
     * An account counts as an email only when it is non-empty and contains '@'; no other format
     * check is made.
     */
    public static boolean isEmail(String account) {
        return !TextUtils.isEmpty(account) && account.contains("@");
    }

    public static String formatPhoneDisplay(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return null;
        }

        PhoneNumber number = parsePhone(phone);
        // Example: "1-5551234" parses to code "1" and shows as "+1 5551234", while "86-5551234" or
        // a number with no dash shows only "5551234", because the code was blanked during parsing.
        return isDefaultCountry(number.countryCode) ? number.number : "+" + number.countryCode + " " + number.number;
    }

    public static String buildCountryCode(String countryCode) {
        // An empty code falls back to "86", so the result always starts with '+'; "" gives "+86".
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = "86";
        }
        return "+" + countryCode;
    }

    public static PhoneNumber parsePhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return new PhoneNumber("", "");
        }
        // Only numbers with a dash carry a code; Base64Util.substringBetween splits them around
        // the dash into code and number, and a number without a dash keeps its full text with an
        // empty code.
        if (phone.contains("-")) {
            String countryCode = Base64Util.substringBetween(phone, null, "-");
            String number = Base64Util.substringBetween(phone, "-", null);
            return new PhoneNumber(countryCode, number);
        } else {
            return new PhoneNumber("", phone);
        }
    }

    private static boolean isDefaultCountry(String countryCode) {
        return TextUtils.isEmpty(countryCode) || "86".equals(countryCode);
    }

    public static String joinPhone(String countryCode, String phone) {
        return new PhoneNumber(countryCode, phone).toFullString();
    }

    public static boolean isNotNullString(String str) {
        // Besides empty input, this also rejects the literal text "null".
        return (!TextUtils.isEmpty(str)) && !TextUtils.equals(str, "null");
    }

    /**
     * Type 1 keeps what substringBetween returns up to '@'; every other type returns the account
     * unchanged.
     */
    public static String formatAccount(String account, int accountType) {
        switch (accountType) {
            case 1:
                return Base64Util.substringBetween(account, null, "@");

            default:
                return account;
        }
    }

    public static String getGameString(Context context, String appid, int textId, int type) {
        LoginConfigResponse loginConfigResponse = LoginConfigResponse.load(context, appid);
        return PluginFacade.getFormattedText(context, textId,
                loginConfigResponse.getEntrance(type).getText(context));
    }

    public static String getGameTitle(Context context, String appid, int textId) {
        return buildGameTitle(context, appid, textId, 1);
    }

    public static String buildGameTitle(Context context, String appid, int textId, int type) {
        StorageManager2 storageManager2 = new StorageManager2(context, appid);
        PrefStore store = storageManager2.getPrefStore();
        String gameName = store.getAccountInfo().gameName;
        if (TextUtils.isEmpty(gameName)) {
            gameName = PluginFacade.getText(context, R.string.netease_mpay__game);
        }

        // Types 2 and 3 pass the game name twice, for templates with two placeholders, and type 1
        // passes it once; any other type returns the resource text unformatted.
        switch (type) {
            case 3:
                return PluginFacade.getFormattedText(context, textId, gameName,
                        gameName);
            case 2:
                return PluginFacade.getFormattedText(context, textId, gameName,
                        gameName);

            case 1:
                return PluginFacade.getFormattedText(context, textId, gameName);

            default:
                return PluginFacade.getText(context, textId);
        }
    }

    public static class PhoneNumber {
        public String countryCode;
        public String number;

        /**
         * Codes treated as default are stored as empty, so toFullString and formatPhoneDisplay see
         * "" and "86" alike.
         */
        private PhoneNumber(String countryCode, String number) {
            if (isDefaultCountry(countryCode)) {
                countryCode = "";
            }
            this.countryCode = countryCode;
            this.number = number;
        }

        private String toFullString() {
            // Default-country numbers are written without a code; any other number becomes
            // "code-number", the same form parsePhone reads back.
            return isDefaultCountry(countryCode) ? number : (countryCode + "-" + number);
        }
    }
}
