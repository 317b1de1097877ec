// Stand-in for the Douyin open SDK (not served): the Douyin app is never installed here, so no authorization starts.
package com.bytedance.sdk.open.aweme.common.model;

public abstract class BaseReq {
    public abstract int getType();
}
