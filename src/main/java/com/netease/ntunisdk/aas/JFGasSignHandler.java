package com.netease.ntunisdk.aas;

import java.util.HashMap;

/**
 * Signs the requests that ask for a GAS signature (the online-time report) with the game's key,
 * in place of the X-Client-Sign header.
 */
public interface JFGasSignHandler {
    void addSignHeaders(HashMap<String, String> headers, String method, String url, String body);
}
