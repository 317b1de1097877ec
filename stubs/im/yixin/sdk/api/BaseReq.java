// Stand-in for the Yixin open SDK (not served): see YXAPIFactory.
package im.yixin.sdk.api;

public abstract class BaseReq {
    public String transaction;
}
