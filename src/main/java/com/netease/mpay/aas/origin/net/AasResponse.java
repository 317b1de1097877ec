/*
 * Base for parsed service responses: status code plus body subcode.
 */
package com.netease.mpay.aas.origin.net;

import com.netease.mpay.server.response.BaseResponse;

public abstract class AasResponse extends BaseResponse {
    public int code;// 状态码
    public int subcode;// 子错误码 （body JSON中）

}
