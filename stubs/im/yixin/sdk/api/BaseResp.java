// Stand-in for the Yixin open SDK (not served): see YXAPIFactory.
package im.yixin.sdk.api;

public abstract class BaseResp {
    public String transaction;
    public int errCode;

    public abstract int getType();
}
