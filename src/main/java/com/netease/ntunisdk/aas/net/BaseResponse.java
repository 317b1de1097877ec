package com.netease.ntunisdk.aas.net;

/**
 * Base of the AAS server's answers: code 200 is success, any other code is an error that subcode
 * details.
 */
public class BaseResponse {
    public int code;
    public int subcode;
}
