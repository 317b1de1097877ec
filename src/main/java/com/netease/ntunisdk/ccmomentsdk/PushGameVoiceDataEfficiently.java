package com.netease.ntunisdk.ccmomentsdk;

/**
 * Holds the method that pushGameVoiceDataEfficiently hands out, for the game to push voice chunks
 * through without extendFunc.
 */
class PushGameVoiceDataEfficiently {

    static void pushGameVoiceData(byte[] buffer, int size) {
        UniCcMomentImplV2.pushGameVoiceData(buffer, size);
    }
}
