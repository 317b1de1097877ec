/*
 * Base for responses tagged with an int respType. Its only constructor is package-private, so only
 * subclasses in this package can extend it.
 */
package com.netease.mpay.server.response;

public abstract class TypedResp extends BaseResponse {
    public int respType;

    TypedResp(int respType){
        this.respType=respType;
    }
}
