/* Stand-in for the cloud-game message SDK's handler of incoming messages (outside code, see LPMessageSDK). */
package com.cloudgame.lpmessage;

public interface LPMessageHandler {
    void onReceiveMessage(LPMessageInfo info);
}
