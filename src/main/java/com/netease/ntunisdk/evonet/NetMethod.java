package com.netease.ntunisdk.evonet;

/** An HTTP method, by its name. */
public enum NetMethod {
    GET("GET"), POST("POST"), PUT("PUT"), DELETE("DELETE"), HEAD("HEAD");

    public final String value;

    NetMethod(String value) {
        this.value = value;
    }
}
