/*
 * Declares the recording API that CCRecord implements. It covers init and uninit, capture and
 * record control, LUT texture processing, and game audio input given as a ByteBuffer or a byte
 * array, each with or without format details.
 */
package com.netease.cc;

import android.opengl.EGLContext;

import java.nio.ByteBuffer;

public interface ICCRecord {

    /**
     * Receives the output texture id and whether the LUT was applied.
     */
    interface LutFilterCallback {
        void onLutFilterApplied(int outputTextureId, boolean success);
    }
    /**
     * CCRecord stores the instance passed to ccGameRecordInit in EventCallback.gameRecordCallback.
     */
    public interface CCGameRecordCallback {
        void JsonCallback(String json);
    }

    int ccGameRecordExecuteCommand(String command);

    int ccGameRecordInit(String config, CCGameRecordCallback callback);

    void ccGameRecordProcessTextureWithLut(int inputTexture, int width, int height,
                                           String lutPath, EGLContext mainEGLContext,
                                           LutFilterCallback callback);

    /**
     * CCRecord's version passes zeros for the format values.
     */
    void ccGameRecordPushGameVoice(ByteBuffer pcmData, int length);

    void ccGameRecordReleaseLutResources();

    int ccGameRecordStartCapture(String param, RecordConfig config);

    int ccGameRecordStartRecord(String jsonParam);

    void ccGameRecordStop(Constants.GameRecordType type);

    void ccGameRecordUnInit();

    void ccGameRecordUpdateTextureWithLut();

    void ccGameRecordPushGameVoice(ByteBuffer pcmData, int length, int sampleRate, int channels, int dataWidth);
    void ccGameRecordPushGameVoice(byte[] pcmData, int length);
    void ccGameRecordPushGameVoice(byte[] pcmData, int length, int sampleRate, int channels, int dataWidth);
}
