/*
 * Holds one string key and one string value, both set by the constructor and both possibly null.
 */
package com.netease.mpay.server.response;

public class PairResp extends BaseResponse {
    public String key;
    public String value;

    public PairResp(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
