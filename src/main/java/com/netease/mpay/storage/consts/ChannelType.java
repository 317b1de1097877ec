/*
 * Classifies integer login types into overlapping channel groups and maps them to short name
 * strings. Each method is a stateless static check against literal values, and only
 * isNonGuestSupported also reads network state. Because the groups overlap, one type can satisfy
 * several predicates; for example, 7 counts as mobile, as URS-or-mobile and as local.
 */
package com.netease.mpay.storage.consts;

import com.netease.mpay.widget.net.NetworkManager;

public abstract class ChannelType {
    /**
     * True for any type other than 2 (named "guest" below), but only while NetworkManager reports
     * a network. The check runs on every call, so the answer can change between calls.
     */
    public static boolean isNonGuestSupported(int loginType) {
        return 2 != loginType && NetworkManager.isAvailable();
    }

    public static boolean isMobileType(int loginType) {
        return 7 == loginType || 14 == loginType;
    }

    /**
     * This is the same set as isSdkChannel, except that it includes 14 and excludes 2.
     */
    public static boolean isSupportedChannel(int loginType) {
        return 5 == loginType
                || 4 == loginType
                || 10 == loginType
                || 9 == loginType
                || 3 == loginType
                || 19 == loginType
                || 22 == loginType
                || 29 == loginType
                || -999 == loginType
                || 18 == loginType
                || 20 == loginType
                || 21 == loginType
                || 23 == loginType
                || 24 == loginType
                || 25 == loginType
                || 14 == loginType
                || 30 == loginType
                || 31 == loginType
                || 33 == loginType;
    }

    /**
     * Unlike isMobileType, this leaves out type 14.
     */
    public static boolean isUrsOrMobile(int loginType) {
        return 1 == loginType
                || 7 == loginType;
    }

    /**
     * Includes 5, which getChannelName calls "google", alongside 6, "external_user".
     */
    public static boolean isExternalType(int loginType) {
        return 5 == loginType
                || 6 == loginType;
    }

    public static boolean isBattleNetType(int loginType) {
        return 18 == loginType;
    }

    public static boolean isSdkChannel(int loginType) {
        return 5 == loginType
                || 4 == loginType
                || 10 == loginType
                || 9 == loginType
                || 3 == loginType
                || 19 == loginType
                || 22 == loginType
                || 29 == loginType
                || -999 == loginType
                || 18 == loginType
                || 20 == loginType
                || 21 == loginType
                || 23 == loginType
                || 24 == loginType
                || 2 == loginType
                || 25 == loginType
                || 30 == loginType
                || 31 == loginType
                || 33 == loginType;
    }

    /**
     * By getChannelName, these types are "weixin", "battle_net" and "douyin".
     */
    public static boolean isSpecialChannel(int loginType) {
        return 9 == loginType
                || 18 == loginType
                || 21 == loginType;
    }

    /**
     * Types 2, 1, 7 and 14 map to "guest", "urs", "mobile" and "mobile2".
     */
    public static boolean isLocalLogin(int loginType) {
        return 2 == loginType
                || 1 == loginType
                || 7 == loginType
                || 14 == loginType;
    }

    /**
     * Gives the name used for a type; a type with no case falls through to the number itself.
     */
    public static String getChannelName(int loginType) {
        switch (loginType) {
            case 1:
                return "urs";
            case 2:
                return "guest";
            case 7:
                return "mobile";
            case 3:
                return "weibo";
            case 4:
                return "facebook";
            case 5:
                return "google";
            case 10:
                return "qq";
            case 19:
                return "yixin";
            case 9:
                return "weixin";
            case 6:
                return "external_user";
            case 18:
                return "battle_net";
            case 17:
                return "qrcode";
            case 20:
                return "xian_liao";
            case 21:
                return "douyin";
            case 23:
                return "mo_wang";
            case 14:
                return "mobile2";
            case 30:
                return "douyin_cloud_game";
            case 31:
                return "douyin_mini_game";
            case 33:
                return "taptap";
            case 10001:
                return "more";
        }
        // An unmapped type comes back as its decimal text, so 22 gives "22" and -999 gives "-999".
        return String.valueOf(loginType);
    }
}
