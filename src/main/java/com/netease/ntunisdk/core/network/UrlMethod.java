/*
 * The two methods a UrlRequest can use, GET or POST.
 */
package com.netease.ntunisdk.core.network;

public enum UrlMethod {
    GET, POST
}
