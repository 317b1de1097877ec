// Stand-in for the Douyin game SDK (not served): the SDK never initialises here, so no authorization starts.
package com.bytedance.ttgame.tob.optional.aweme.api.responce;

public class AuthResponse {
    public int errorCode;
    public String errorMsg;
    public String authCode;
    public boolean cancelled;

    public boolean isSuccess() {
        return errorCode == 0 && !cancelled;
    }

    public boolean isCancel() {
        return cancelled;
    }
}
