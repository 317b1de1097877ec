// Stand-in for the Yixin open SDK (not served): the Yixin app is never installed here, so no request is sent.
package im.yixin.sdk.api;

public abstract class BaseResp {
    public String transaction;
    public int errCode;

    public abstract int getType();
}
