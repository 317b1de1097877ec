/* Stand-in for the cloud-game message SDK's incoming message (outside code, see LPMessageSDK). */
package com.cloudgame.lpmessage;

public class LPMessageInfo {
    private final String mid;
    private final String payload;

    LPMessageInfo(String mid, String payload) {
        this.mid = mid;
        this.payload = payload;
    }

    public String getMid() {
        return mid;
    }

    public String getPayload() {
        return payload;
    }
}
