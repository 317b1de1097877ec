package com.netease.mpay.server.common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** Encodes a stored parameter string for a request URL (UTF-8 form encoding); null stays null. */
public class ParamEncoder {
    public static String encode(String params) {
        if (params == null) {
            return null;
        }
        try {
            return URLEncoder.encode(params, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return params;
        }
    }
}
