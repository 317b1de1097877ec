/*
 * Stand-in for the cc recorder's native library (RecordLib), which is not part of this project. It does the
 * library's part as the Java side sees it: StartCapture drives a VideoTicker the way the library does through
 * JNI; the encoded video frames and the game voice that it is given go to the file that StartRecord names, the
 * H.264 stream (SPS/PPS first) to "path" and the PCM voice to "path".pcm; the end of a recording is reported as
 * JSON to EventCallback.gameRecordCallback. The JSON keys are the stand-in's own: StartCapture's captureType
 * (VideoTicker's source: 1 game texture, 2 screen, 3 Vulkan), width, height, sourceWidth, sourceHeight, fps,
 * bitrate, keyFrameInterval, hFlip, vFlip, rotation; StartRecord's path; Command's cmd ("forceIDR").
 * The microphone is not recorded.
 */
package com.netease.cc.recordlib;

import com.netease.cc.Constants;
import com.netease.cc.RecordConfig;
import com.netease.cc.capture.video.VideoTicker;
import com.netease.cc.utils.EventCallback;

import app.logging.Logger2;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordLib {
    private static final String TAG = "RecordLib";

    private static JSONObject config;
    private static VideoTicker ticker;
    private static byte[] spsPps;
    private static String recordPath;
    private static OutputStream video;
    private static OutputStream voice;
    private static int videoFrames;
    private static long voiceBytes;

    public static synchronized int Init(String configJson) {
        try {
            config = new JSONObject(configJson);
            return 0;
        } catch (JSONException e) {
            return -1;
        }
    }

    public static int Command(String command) {
        VideoTicker current;
        String cmd;
        synchronized (RecordLib.class) {
            current = ticker;
            cmd = config == null ? null : parse(command).optString("cmd");
        }
        if ("forceIDR".equals(cmd) && current != null) {
            return current.ForceIDR();
        }
        return -1;
    }

    /**
     * The object that json holds, or an empty one.
     */
    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            return new JSONObject();
        }
    }

    public static int StartCapture(String param, RecordConfig recordConfig) {
        JSONObject p;
        synchronized (RecordLib.class) {
            if (config == null) {
                return -1;
            }
            p = parse(param);
        }
        stopCapture();
        int width = p.optInt("width", 1280);
        int height = p.optInt("height", 720);
        VideoTicker next = new VideoTicker();
        int ret = next.Init(recordConfig, p.optInt("captureType"), p.optInt("sourceWidth", width),
                p.optInt("sourceHeight", height), width, height, p.optInt("fps", 30), p.optInt("bitrate", 4000000),
                p.optInt("keyFrameInterval", 1), 0L, -1, p.optInt("hFlip"), p.optInt("vFlip"), p.optInt("rotation"));
        if (ret != 0) {
            return ret;
        }
        synchronized (RecordLib.class) {
            ticker = next;
        }
        return next.Start();
    }

    private static void stopCapture() {
        VideoTicker current;
        synchronized (RecordLib.class) {
            current = ticker;
            ticker = null;
        }
        if (current != null) {
            current.Stop();
        }
    }

    public static synchronized int StartRecord(String json) {
        if (config == null) {
            return -1;
        }
        String path = parse(json).optString("path");
        if (path.isEmpty()) {
            return -1;
        }
        endRecord();
        try {
            video = new FileOutputStream(path);
            if (spsPps != null) {
                video.write(spsPps);
            }
        } catch (IOException e) {
            Logger2.error(TAG, "StartRecord " + e);
            return -1;
        }
        recordPath = path;
        videoFrames = 0;
        voiceBytes = 0;
        return 0;
    }

    /**
     * Ends the recording; a CAPTURE stop also stops the capture.
     */
    public static void StopRecord(int type) {
        if (type == Constants.GameRecordType.CAPTURE.getValue()) {
            stopCapture();
        }
        synchronized (RecordLib.class) {
            endRecord();
        }
    }

    private static void endRecord() {
        if (recordPath == null) {
            return;
        }
        close(video);
        close(voice);
        JSONObject event = new JSONObject();
        try {
            event.put("event", "recordStop");
            event.put("path", recordPath);
            event.put("videoFrames", videoFrames);
            event.put("voiceBytes", voiceBytes);
        } catch (JSONException ignored) {
            // the keys are not null
        }
        video = null;
        voice = null;
        recordPath = null;
        if (EventCallback.gameRecordCallback != null) {
            EventCallback.gameRecordCallback.JsonCallback(event.toString());
        }
    }

    private static void close(OutputStream out) {
        try {
            if (out != null) {
                out.close();
            }
        } catch (IOException e) {
            Logger2.error(TAG, "close " + e);
        }
    }

    public static void UnInitRecord() {
        stopCapture();
        synchronized (RecordLib.class) {
            endRecord();
            config = null;
            spsPps = null;
        }
    }

    /**
     * Reads length bytes from the start of the buffer, as native code reads a direct buffer.
     */
    private static byte[] bytes(ByteBuffer buffer, int offset, int length) {
        ByteBuffer view = buffer.duplicate();
        view.clear().position(offset);
        byte[] bytes = new byte[Math.min(length, view.remaining())];
        view.get(bytes);
        return bytes;
    }

    public static synchronized void PushGameVoice(ByteBuffer pcm, int length, int sampleRate, int channels, int dataWidth) {
        if (recordPath == null) {
            return;
        }
        try {
            if (voice == null) {
                voice = new FileOutputStream(recordPath + ".pcm");
            }
            byte[] bytes = bytes(pcm, 0, length);
            voice.write(bytes);
            voiceBytes += bytes.length;
        } catch (IOException e) {
            Logger2.error(TAG, "PushGameVoice " + e);
        }
    }

    public static synchronized int initVideoSpsPps(ByteBuffer buffer, int offset, int size) {
        spsPps = bytes(buffer, offset, size);
        return 0;
    }

    public static synchronized void addVideoFrame(ByteBuffer buffer, int offset, int size, long ptsMs, long dtsMs, boolean keyFrame) {
        if (video == null) {
            return;
        }
        try {
            video.write(bytes(buffer, offset, size));
            videoFrames++;
        } catch (IOException e) {
            Logger2.error(TAG, "addVideoFrame " + e);
        }
    }
}
