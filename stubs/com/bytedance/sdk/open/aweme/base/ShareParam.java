// Stand-in for the Douyin open SDK (not served): see DouYinOpenApiFactory.
package com.bytedance.sdk.open.aweme.base;

public class ShareParam {
    public TitleObject titleObject;
}
