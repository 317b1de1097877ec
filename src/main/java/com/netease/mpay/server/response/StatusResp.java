/*
 * Carries a success flag that starts false, plus a message and an integer code.
 */
package com.netease.mpay.server.response;

public class StatusResp extends BaseResponse {
    public boolean success = false;
    public String message;
    public int code;
}
