package com.netease.ntunisdk.ccmomentsdk;

/**
 * Holds the method that ccPushRGBAEfficiently hands out, for the game to push RGBA frames through
 * without extendFunc.
 */
class PushGameRGBADataEfficiently {

    static int ccGamePushRGBAData(byte[] buffer, int size) {
        return UniCcMomentImplV2.pushGameRGBAData(buffer, size);
    }
}
