// Stand-in for the Yixin open SDK (not served): the Yixin app is never installed here, so no request is sent.
package im.yixin.sdk.api;

public abstract class BaseReq {
    public String transaction;
}
