/* Stand-in for the cloud-game message SDK's send result (outside code, see LPMessageSDK). */
package com.cloudgame.lpmessage;

public interface LPSendListener {
    void onResult(boolean result, String mid);
}
