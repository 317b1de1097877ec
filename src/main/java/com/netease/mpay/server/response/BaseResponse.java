/*
 * Abstract base with no fields or behavior beyond a protected constructor.
 */
package com.netease.mpay.server.response;

public abstract class BaseResponse {

    protected BaseResponse() {
    }
}
