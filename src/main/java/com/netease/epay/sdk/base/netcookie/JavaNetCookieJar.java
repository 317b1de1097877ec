/*
 * OkHttp calls saveFromResponse after each response and loadForRequest before each request.
 * Cookies enter WebViewCookieStore as Set-Cookie header strings, and they come back as header
 * values that are split and parsed again.
 */
package com.netease.epay.sdk.base.netcookie;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * The SDK client's cookies, kept in the WebView's store so that pages and requests share them.
 */
public class JavaNetCookieJar implements CookieJar {
    private final WebViewCookieStore store = new WebViewCookieStore(null);

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        List<String> values = new ArrayList<>();
        for (Cookie cookie : cookies) {
            values.add(cookie.toString());
        }
        // Cookie.toString gives each cookie in Set-Cookie form with its attributes, so the store
        // can keep domain, path and expiry.
        store.setCookies(url.uri(), Collections.singletonMap("Set-Cookie", values));
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Cookie> loadForRequest(HttpUrl url) {
        Map<String, List<String>> headers = store.getCookies(url.uri());
        List<Cookie> cookies = new ArrayList<>();
        for (List<String> header : headers.values()) {
            for (String value : header) {
                // A header value can hold several name=value pairs joined by ";". Each pair is
                // parsed on its own against the request url, so it takes that url's host as its
                // domain, and a pair that doesn't parse is skipped.
                for (String pair : value.split(";")) {
                    Cookie cookie = Cookie.parse(url, pair.trim());
                    if (cookie != null) {
                        cookies.add(cookie);
                    }
                }
            }
        }
        return cookies;
    }
}
