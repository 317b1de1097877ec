// Stand-in for the Douyin game SDK (not served): the SDK never initialises here, so no authorization starts.
package com.bytedance.ttgame.tob.common.host.api.callback;

public interface InitCallback {
    void onSuccess();

    void onFailed(int errorCode, String message);
}
