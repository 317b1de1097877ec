/*
 * Wraps one Integer value, which can be null because it is boxed.
 */
package com.netease.mpay.server.response;

public class IntegerResp extends BaseResponse {
    public Integer value;

    public IntegerResp(Integer value) {
        this.value = value;
    }
}
