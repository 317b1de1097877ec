/*
 * Lists the login pages the content view can show. Each page's index is its ordinal, and fromIndex
 * maps an index back to a type, with a fallback for bad input.
 */
package com.netease.mpay.view.content.login;

import com.netease.mpay.Logger2;

enum LoginType {
    LOGIN_WITH_USER,
    LOGIN_PREFER_MOBILE_FIRST_PAGE,
    LOGIN_PREFER_MOBILE2_FIRST_PAGE,
    LOGIN_MOBILE_CHANNEL,
    LOGIN_MOBILE2_CHANNEL,
    LOGIN_URS_CHANNEL,
    LOGIN_MORE_CHANNEL_FIRST_PAGE,
    LOGIN_MORE_CHANNEL_SECOND_PAGE,
    LOGIN_QRCODE_LOGIN,
    LOGIN_MOBILE_ONE_PASS,
    LOGIN_PREFER_MOBILE_ONE_PASS_FIRST_PAGE,
    LOGIN_DOUYIN,
    LOGIN_DOUYIN_CLOUD,
    LOGIN_DOUYIN_MINI,
    LOGIN_DOUYIN_MIGRATE,
    LOGIN_DOUYIN_CLOUD_MIGRATE,
    LOGIN_MOBILE2_VERIFY,
    LOGIN_OUT_AUTH_LOGIN_PAGE_MOCK;


    /**
     * Because the index is the ordinal, inserting or reordering constants shifts the page index of
     * every later one.
     */
    int getIndex() {
        return ordinal();
    }

    /**
     * Bad input is logged and mapped to LOGIN_MORE_CHANNEL_FIRST_PAGE. With 18 constants, both
     * fromIndex(18) and fromIndex(-1) fall back this way.
     */
    static LoginType fromIndex(int position) {
        LoginType result;
        try {
            LoginType[] values = LoginType.values();
            result = values[position];
        } catch (IndexOutOfBoundsException e) {
            Logger2.logException(e);
            result = LOGIN_MORE_CHANNEL_FIRST_PAGE;
        } catch (Exception e) {
            Logger2.logException(e);
            result = LOGIN_MORE_CHANNEL_FIRST_PAGE;
        }
        return result;
    }
}
