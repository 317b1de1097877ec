/*
 * Wraps one Boolean result, which can be null as well as true or false.
 */
package com.netease.mpay.server.response;

public class FlagResp extends BaseResponse {
    public Boolean success;

    public FlagResp(Boolean success) {
        this.success = success;
    }
}
