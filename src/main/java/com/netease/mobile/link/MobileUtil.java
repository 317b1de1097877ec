package com.netease.mobile.link;

public final class MobileUtil {
    /** 13812345678 as 138****5678; a short or masked number as it is. */
    public static String maskMobile(String mobile) {
        if (mobile == null || mobile.length() < 7 || mobile.contains("*")) {
            return mobile;
        }
        return mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
    }
}
