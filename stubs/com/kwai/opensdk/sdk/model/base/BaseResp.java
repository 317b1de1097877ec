/*
 * Stand-in for the Kwai (Kuaishou) open SDK, which is not part of this project and not served: see KwaiOpenAPI.
 */
package com.kwai.opensdk.sdk.model.base;

/** The Kuaishou app's answer: 100 is done, 1 is no answer to give. */
public class BaseResp {
    public int errorCode;
    public String errorMsg;
    public String transaction;
}
