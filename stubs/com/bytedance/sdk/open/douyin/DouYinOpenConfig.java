// Stand-in for the Douyin open SDK (not served): the Douyin app is never installed here, so no authorization starts.
package com.bytedance.sdk.open.douyin;

public class DouYinOpenConfig {
    public final String clientKey;

    public DouYinOpenConfig(String clientKey) {
        this.clientKey = clientKey;
    }
}
