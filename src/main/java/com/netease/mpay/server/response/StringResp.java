/*
 * Wraps one string value, which stays null until it is assigned.
 */
package com.netease.mpay.server.response;

public class StringResp extends BaseResponse {
    public String value;
}
